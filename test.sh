#!/usr/bin/env bash
# Builds the app and runs every test. Installs what a fresh Debian machine lacks (aapt and the
# framework resources it links against; the Parse server stand-in installs its own), starts the
# Parse server stand-in on 127.0.0.1 for the run and stops it afterwards.
# Extra arguments go to Maven, e.g. ./test.sh -Dtest=StoreActivityTest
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
mvn -B test "$@"
