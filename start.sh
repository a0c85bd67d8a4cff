#!/usr/bin/env bash
# Starts the app under Robolectric with the backend stand-in and shows what the screen shows:
# its visible texts, and target/screen.png where Robolectric's native graphics render (x86_64).
set -euo pipefail
cd "$(dirname "$0")"
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
rm -f target/screen.txt target/screen.png
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dgraphics.mode=$mode
cat target/screen.txt
if [ -f target/screen.png ]; then echo "Screen saved to target/screen.png"; else echo "No PNG: native graphics do not render on $(uname -m)."; fi
