#!/usr/bin/env bash
# Builds the plugin, sets up MariaDB and starts the stand-in server on the plugin jar in run/.
# Host actions come from standard input (see README.md); arguments go to java, before the class path.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package </dev/null >&2
bash database.sh </dev/null >&2
mkdir -p run
cd run
exec java "$@" -cp '../stubs/target/stubs.jar:../stubs/target/lib/*' standin.StandInServer ../plugin/target/OnSign.jar
