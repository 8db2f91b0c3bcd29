#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies onto the class path and makes R
# and the resource package (app.ap_) with aapt, then points Robolectric at them.
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-libs" "$B/aar" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES=(); PKGS=()
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$B/aar/$n"
  case "$n" in androidx.test.*) dest="$B/test-libs";; *) dest="$B/classes";; esac
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    touch "$d/.unpacked"
  fi
  if [ "$dest" = "$B/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" \
  "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" -F "$B/app.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$B/app.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.brivanix.antivitus.antivitusapplication
EOT
