#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources beside
# them), then makes R for pl.draralia.leaflets and every AAR package, and the resource apk that
# Robolectric reads, with Debian's aapt. Argument: framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
r_dir=${R_DIR:-$target/generated-sources/r}
ap_file=${AP_FILE:-$target/resources.ap_}
mkdir -p $target/classes $target/aar-unpacked "$r_dir" $target/test-classes/com/android/tools
res_args=()
packages=()
for aar in $target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $target/classes -x 'META-INF/*'
        done
        # aapt v1 takes ids only as <item type="id">.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$framework" -J "$r_dir" \
    ${extra:+--extra-packages "$extra"} -F "$ap_file"
[ -n "${AP_FILE:-}" ] || cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$ap_file
android_custom_package=pl.draralia.leaflets
PROPS
