#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes), compiles the app's
# resources with theirs through Debian's aapt, writes R for the library packages, and tells
# Robolectric where the resources apk and the manifest are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$target/classes/com/android/tools" "$gen"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}/
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 knows only <item type="id" name="x"/>, not <id name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"
# The app's own R is the committed one.
rm -rf "$gen/find"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS
