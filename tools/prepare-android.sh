#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin
# copied to target/aar (classes onto the class path, res/ to link), runs Debian's aapt to make R and
# the resource package Robolectric loads, writes Robolectric's test_config.properties, and builds the
# JNI library native-lib for this machine.
# Usage: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dir/classes"
        rm -rf "$dir/classes/META-INF"
        cp -r "$dir/classes/." "$out/classes/"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
python3 "$base/tools/anim-slots.py" "$out/app.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.evmelio.face.mixo
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if compgen -G "$base/src/main/c/*.c" >/dev/null; then
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$out/native/libnative-lib.so" "$base"/src/main/c/*.c
fi
