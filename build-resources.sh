#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that Maven copied to target/aar, compiles the app's
# and the libraries' resources with Debian's aapt into target/resources.ap_ and the R classes, and
# puts the AARs' classes where the compiler and the tests find them.
# Usage: build-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
target=target
unpacked=$target/aar-unpacked
generated=$target/generated-sources/r

# A stale unpacked AAR breaks aapt, so every build starts from the archives.
rm -rf "$unpacked" "$generated"
mkdir -p "$unpacked/main" "$unpacked/test" "$generated" "$target/classes" "$target/test-classes"

unpack() { # unpack KIND CLASSES_DIR
    local aar name
    for aar in "$target/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$unpacked/$1/$name"
        for jar in "$unpacked/$1/$name/classes.jar" "$unpacked/$1/$name"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        done
    done
    return 0
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# What aapt v1 rejects in these AARs: <id name=".."/> in values, android: attributes declared
# again with a format, and ids that layouts use before declaring them.
for values in "$unpacked"/main/*/res/values/*.xml; do
    sed -i -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' "$values"
done
for layout in "$unpacked"/main/*/res/layout*/*.xml; do
    [ -e "$layout" ] && sed -i 's#"@id/#"@+id/#g' "$layout"
done

# core 1.7 and newer use android:lStar (API 31), which the API 29 framework lacks: a tiny package
# "android" declares it at its real id.
lstar=$target/lstar
mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk" 2>/dev/null

args=()
packages=()
for dir in "$unpacked"/main/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" -I "$lstar/lstar.apk" \
    -S src/main/res "${args[@]}" --extra-packages "$extra" \
    -J "$generated" -F "$target/resources.ap_" 2>&1 | grep -v 'is beyond type entryCount' || true
[ -s "$target/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# src/main/java holds these two R classes with their own ids already.
rm -f "$generated/in/taldeza/dlineaccounting/R.java" "$generated/androidx/recyclerview/R.java"

# Robolectric finds the build through this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=in.taldeza.dlineaccounting
PROPS
