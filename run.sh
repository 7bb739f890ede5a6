#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window (default device).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main Hero_SE1
