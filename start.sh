#!/usr/bin/env bash
# Starts the app as a device would, with Robolectric as its host: the Parse server stand-in up,
# EmojiTapApplication created, MainActivity (the launcher) launched and left to start what it
# starts. Saves a picture of the screen as target/start-screen.png and prints the texts it shows.
# test.sh installs what is missing and starts and stops the server stand-in around the run.
cd "$(dirname "$0")"
exec ./test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
