#!/usr/bin/env bash
# Backend replacement, standalone: compiles stubs/server (JDK + Gson + Java-WebSocket only) into
# $BUILD/server-classes and runs it on 127.0.0.1:PORT (default: a free port; the base URL is printed).
# SMS codes: stdout and $BUILD/server/sms.log.   Usage: stubs/server/run.sh [port]
set -e
cd "$(dirname "$0")/../.."
BUILD=${BUILD:-target}
M2=${M2:-$HOME/.m2/repository}
CP="$M2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar:$M2/org/java-websocket/Java-WebSocket/1.5.3/Java-WebSocket-1.5.3.jar:$M2/org/slf4j/slf4j-api/1.7.25/slf4j-api-1.7.25.jar"
[ -f "${CP%%:*}" ] || mvn -q -B dependency:resolve >/dev/null
mkdir -p "$BUILD/server-classes"
javac -nowarn -encoding UTF-8 --release 17 -cp "$CP" -d "$BUILD/server-classes" $(find stubs/server -name '*.java' -not -path '*/test/*')
exec java -cp "$BUILD/server-classes:$CP" backend.Backend "$@"
