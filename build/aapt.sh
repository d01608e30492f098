#!/usr/bin/env bash
# Unpacks the library AARs (classes into target/classes, test-only ones into target/test-classes) and runs Debian's aapt to make R
# for the app and for each library that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes"
RES=()
PKGS=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand
        find "$dir/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        RES+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Test-only AARs (Robolectric's androidx.test) go on the test class path
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -q -o -j "$aar" classes.jar -d "$T/aar-unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$T/aar-unpacked/test-$(basename "$aar" .aar)/classes.jar" -d "$T/test-classes"
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES[@]}" -I "$FRAMEWORK" --extra-packages "$EXTRA" -F "$T/resources.ap_"
