#!/usr/bin/env bash
# Starts the app as a device would, with Robolectric as its host: the Parse server stand-in up,
# EmojiTapApplication created, MainActivity (the launcher) launched and left to start what it
# starts. Saves a picture of the screen as target/start-screen.png and prints the texts it shows.
set -euo pipefail
cd "$(dirname "$0")"
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
bash stubs/parse-server/start.sh
trap 'bash stubs/parse-server/stop.sh' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
