#!/usr/bin/env bash
# The second mode: compiles every file (mvn -Pall) and prints the errors left per file, without failing.
cd "$(dirname "$0")/.."
mvn -q -B -Pall compile 2>&1 | sed -n 's|^\[ERROR\] .*/src/main/java/\([^:]*\.java\):\[.*|\1|p' | sort | uniq -c | sort -rn > target/errors.txt
cat target/errors.txt
echo "second mode: $(wc -l < target/errors.txt) files with errors, $(awk '{s+=$1} END {print s+0}' target/errors.txt) errors"
