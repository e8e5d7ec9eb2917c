#!/bin/sh
# The start: serves the status server's stand-in (stubs/status, through python3's http.server) on
# this machine, runs MainActivity under Robolectric against it (StartApp), then stops the stand-in.
port=8765
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/status >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstatus.url="http://127.0.0.1:$port/android/app/YOUR_STATUS_KEY"
