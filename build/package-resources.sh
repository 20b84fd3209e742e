#!/usr/bin/env bash
# Compiles the app's resources with those of the AARs it uses (Debian's aapt v1):
# writes R.java for the app and for every AAR package, and the resource APK (with the
# assets inside) that Robolectric loads. Called by Maven: package-resources.sh <target dir>
set -euo pipefail
target=$1
aars=$target/aar/main
bash build/unpack-aars.sh "$aars"
# aapt v1 does not know the <id name="x"/> tag of newer AARs.
find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
res_args=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
