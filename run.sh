#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window (default device), with the score
# server stand-in (stubs/ScoreServer.java) on this machine in place of the score server.
set -e
cd "$(dirname "$0")"
port=${SCORE_SERVER_PORT:-8099}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/ScoreServer.java "$port" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main Hero_SE1
