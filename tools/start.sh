#!/usr/bin/env bash
# Starts the app as a person opening it would: the manifest's launcher activity in a Robolectric sandbox
# with the manifest's Application, then typed steps from standard input (src/test/java/com/zallaren/surevideo/AppDriver.java).
set -eu
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.security.properties=src/test/resources/host-security.properties \
  -cp "target/test-classes:target/classes:$(tr ':' '\n' < target/test-cp.txt | grep -v '\.aar$' | tr '\n' ':')" \
  com.zallaren.surevideo.AppDriver
