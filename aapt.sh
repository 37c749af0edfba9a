#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar-files, puts their classes on the class paths, runs aapt to make R for the
# app and for every library with resources, and writes the config Robolectric reads.
set -e
framework_res="$1"
target=target
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
packages=()
res_args=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar-files/$name.aar")
    classes="$target/classes"
    [ "$name" = monitor ] && classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            abs=$(realpath "$jar")
            (cd "$classes" && jar xf "$abs")
        fi
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for res in $(ls -d "$target"/aar/*/res 2>/dev/null | sort); do
    res_args+=(-S "$res")
done
extra=$(IFS=:; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
        -S src/main/res "${res_args[@]}" -J "$target/generated-sources/r" \
        --extra-packages "$extra" -F "$target/resources.ap_" 2>&1); then
    echo "aapt failed:"; echo "$out"; exit 1
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralmedex
PROPS
