#!/usr/bin/env bash
# The start: serves the sample feed folder stubs/feed on 127.0.0.1:80 (its parades dated today),
# then runs the app in Robolectric from the launcher, or from the activity named as the argument
# (MainActivity, RouteActivity, ...). It prints the texts on the screen and writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile
rm -rf target/feed && cp -r stubs/feed target/feed
sed -i "s#TODAY#$(date +%m/%d/%Y)#g" target/feed/parades.json
python3 -m http.server 80 --bind 127.0.0.1 --directory target/feed > target/feed.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q exec:exec@start -Dstart.activity="${1:-}"
