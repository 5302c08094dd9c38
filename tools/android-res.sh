#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied
# into target/aars, puts their classes where javac and surefire see them, and runs Debian's aapt
# over the app's res/ and theirs to write R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # androidx.test:monitor is Robolectric's: keep it off the app's own classes.
    case "$name" in androidx.test.*) out="$T/aar-test-classes" ;; *) out="$T/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixtelor
PROPS
