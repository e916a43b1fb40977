#!/bin/sh
# Runs the example; SOTA starts it from this folder, the project's execution directory, where
# the instrumented program reads ASCLogger.ini and writes <test>.log. SOTA passes its argument
# line as one argument: it is split into words here.
cd "$(dirname "$0")"
exec java -cp classes:../target/classes shop.Main $*
