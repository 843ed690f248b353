#!/bin/bash
# Builds the plug-in and the stand-ins, assembles the workbench runtime (Maven's bundles and a
# config.ini in stubs/runtime/target) and starts the program in the HiReg perspective, working in
# the project root, where Resources/HiReg/ChipHome lives:  stubs/run.sh
# Settings (environment): DEVICE (current device of stubs/platform/devices.properties),
# BOARD_PORT (the simulated board's port on 127.0.0.1), DISPLAY.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
RT=$ROOT/stubs/runtime/target
BUNDLES=$RT/bundles

mvn -q -Dmaven.test.skip=true package
mvn -q -f stubs/runtime/pom.xml package

# org.eclipse.e4.ui.css.core requires a bundle org.apache.batik.css: Maven's batik jars are no
# bundles, so one is composed from them, exporting every package it holds.
BATIK=$RT/org.apache.batik.css_1.17.0.jar
PARTS="batik-css batik-util batik-constants batik-i18n batik-shared-resources xmlgraphics-commons xml-apis-ext commons-logging"
rm -rf "$RT/batik" && mkdir -p "$RT/batik"
for p in $PARTS; do (cd "$RT/batik" && unzip -qo "$BUNDLES/$p"-[0-9]*.jar); done
rm -rf "$RT/batik/META-INF"
{
	echo "Manifest-Version: 1.0"
	echo "Bundle-ManifestVersion: 2"
	echo "Bundle-SymbolicName: org.apache.batik.css"
	echo "Bundle-Version: 1.17.0"
	echo "DynamicImport-Package: *"
	(cd "$RT/batik" && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / .) |
		awk '{ v = ($0 ~ /^org\.w3c\.css\.sac/) ? "1.3.0" : "1.17.0"; printf "%s %s;version=\"%s\"", (NR == 1 ? "Export-Package:" : ",\n"), $0, v } END { print "" }'
} > "$RT/batik.mf"
jar cfm "$BATIK" "$RT/batik.mf" -C "$RT/batik" .

# Every bundle as reference:file:, the framework and the non-bundle jars left out.
start_of() {
	case $(basename "$1") in
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) echo "@2:start" ;;
		org.obvelin.platform-*) echo "@3:start" ;;
		org.eclipse.core.runtime-*|log4j-api-*|log4j-core-*) echo "@start" ;;
	esac
}
list=
for jar in "$BUNDLES"/*.jar "$BATIK" stubs/ktable/target/de.kupzog.ktable-*.jar \
		stubs/platform/target/org.obvelin.platform-*.jar plugin/target/org.obvelin.tools.register-*.jar; do
	case $(basename "$jar") in org.eclipse.osgi-*|osgi.annotation-*) continue ;; esac
	unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
	list="$list${list:+,}reference:file:$(cd "$(dirname "$jar")" && pwd)/$(basename "$jar")$(start_of "$jar")"
done
CONF=$RT/configuration
rm -rf "$CONF" && mkdir -p "$CONF"
cat > "$CONF/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.product=org.obvelin.platform.product
INI

# ---- Simulated board (issue "Connections and a simulated board"): started first once built. ----
BOARD_PORT=${BOARD_PORT:-7788}
if [ -d stubs/board/target/classes ]; then
	java -cp stubs/board/target/classes org.obvelin.board.SimulatedBoard "$BOARD_PORT" stubs/board/seed.txt &
	BOARD_PID=$!
	trap 'kill $BOARD_PID 2>/dev/null' EXIT
fi

# The shipped connections point at the board's default port; BOARD_PORT moves them with it.
sed "s/,7788\$/,$BOARD_PORT/" stubs/platform/connections.properties > "$RT/connections.properties"

java -Dobvelin.devices="$ROOT/stubs/platform/devices.properties" ${DEVICE:+-Dobvelin.device=$DEVICE} \
	-Dobvelin.connections="$RT/connections.properties" \
	-Dlog4j2.level=INFO \
	-jar "$BUNDLES"/org.eclipse.osgi-*.jar -configuration "$CONF" -data "$RT/workspace" -consoleLog
