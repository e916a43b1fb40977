#!/bin/sh
# Runs the example; SOTA starts it from this folder, the project's execution directory, where
# the instrumented program reads ASCLogger.ini and writes <test>.log. Arguments are passed on.
cd "$(dirname "$0")"
exec java -cp classes:../target/classes shop.Main "$@"
