#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class path, res/ to aapt), then has aapt write
# the R classes, the resource APK and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
aars=$target/aar
if [ ! -d "$aars" ]; then
    mkdir -p "$aars.tmp" "$target/classes"
    n=0
    for aar in $(tr ':' ' ' < "$target/aars.txt"); do
        n=$((n + 1))
        unzip -q -o "$aar" -d "$aars.tmp/$n"
        if [ -f "$aars.tmp/$n/classes.jar" ]; then
            unzip -q -o "$aars.tmp/$n/classes.jar" -d "$target/classes" -x 'META-INF/*'
        fi
    done
    mv "$aars.tmp" "$aars"
fi
res_args=()
packages=()
for dir in "$aars"/*; do
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.miterex.whotouchedmyphone
PROPS
