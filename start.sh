#!/usr/bin/env bash
# Starts the program: the stub server, then the app in Robolectric until the SDK's init is done.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
    com.zallazo.hwsdk.StartApp
