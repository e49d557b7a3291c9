#!/usr/bin/env bash
# Puts the classes of the AARs in target/aars on the class path, then makes R and the resource
# APK (target/resources.ap_) with aapt, and tells Robolectric where they are.
set -euo pipefail
fw=$1
t=${2:-$PWD/target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
args=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    out=$t/classes
    case "$aar" in */androidx.test.*) out=$t/test-classes ;; esac
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
        done
        touch "$d/.done"
    fi
    [ "$out" = "$t/classes" ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${args[@]}" -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=sg.mitazo.auctions
PROPS
