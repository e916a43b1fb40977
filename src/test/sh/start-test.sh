#!/usr/bin/env bash
# Starts the program with the launch script on $DISPLAY, waits for its main window, checks that
# the workbench logged no error, then ends it through Project > Exit and checks its exit code.
set -u
root=$(cd "$(dirname "$0")/../../.." && pwd)
log="$root/workspace/.metadata/.log"
rm -f "$log"

"$root/run.sh" > "$root/target/start-test.out" 2>&1 &
pid=$!
for i in $(seq 1 90); do
  xdotool search --name '^SOTA' >/dev/null 2>&1 && break
  sleep 1
done
sleep 3
fail() { echo "start test: $1"; kill "$pid" 2>/dev/null; cat "$root/target/start-test.out"; exit 1; }
xdotool search --name '^SOTA' >/dev/null 2>&1 || fail "no main window"
[ ! -f "$log" ] || ! grep -q '^!ENTRY [^ ]* 4 ' "$log" || fail "the workbench logged an error: $(cat "$log")"

# Project > Exit, the menu's last item (the shell opens at 0,0: there is no window manager
# under Xvfb)
xdotool mousemove 30 12 click 1
sleep 1
xdotool key Up
sleep 0.5
xdotool key Return
for i in $(seq 1 30); do
  kill -0 "$pid" 2>/dev/null || break
  sleep 1
done
kill -0 "$pid" 2>/dev/null && fail "still running after Project > Exit"
wait "$pid"
code=$?
[ "$code" = 0 ] || fail "exit code $code"
echo "start test: main window opened and closed cleanly"
echo "1 passed, 0 failed"
