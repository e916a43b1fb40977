#!/usr/bin/env bash
# Starts SOTA on the Eclipse platform that `mvn package` assembled in target/platform.
# The display is taken from $DISPLAY. The program's working directory is workspace/ (its
# sota.log and <name>.project files land there); workspace/ is also the platform's -data folder,
# so Help > Manual finds manual/manual.html beside it. Extra arguments go to the platform
# (for example -clearPersistedState).
set -e
root=$(cd "$(dirname "$0")" && pwd)
platform="$root/target/platform"
plugins="$platform/plugins"
if [ ! -f "$plugins/SOTA-1.0.0.jar" ]; then
  echo "run.sh: $plugins holds no SOTA bundle; build it first with: mvn package" >&2
  exit 1
fi

# config.ini lists every bundle in plugins/ but the framework and the launcher.
mkdir -p "$platform/configuration" "$root/workspace"
bundles=""
for jar in "$plugins"/*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$platform/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=SOTA.application
eclipse.product=SOTA.product
INI

cd "$root/workspace"
exec java -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)" \
  -install "file:$platform/" -configuration "file:$platform/configuration/" \
  -data "$root/workspace" -consoleLog -application SOTA.application "$@"
