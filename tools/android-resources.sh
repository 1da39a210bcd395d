#!/usr/bin/env bash
# Build step (Maven generate-sources): puts the AARs' classes on the class path, links the app's
# resources with the AARs' ones through Debian's aapt, adds the fonts the code loads, writes R for the app, its two login
# libraries and every AAR package, and tells Robolectric where the linked APK is.
# Usage: tools/android-resources.sh <framework-res.apk>   (run from the project's root)
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
AARS=$T/aar
GEN=$T/generated-sources/r
OUT=$T/android
mkdir -p "$AARS" "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # <aar> <classes dir>: unzips an AAR once, copies its classes.jar and libs/*.jar into <classes dir>
    local aar=$1 dest=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$AARS/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then # aapt2-only syntax that aapt v1 can't read
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr $1#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    echo "$dir"
}

runtime=$(tr ':' '\n' < $T/aar-runtime.txt | grep . || true)
test_only=$(tr ':' '\n' < $T/aar-test.txt | grep . | grep -vxF -f <(echo "$runtime") || true)

res_args=(-S src/main/res)
lib_dirs=()
for aar in $runtime; do
    dir=$(unpack "$aar" $T/classes)
    lib_dirs+=("$dir")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
for aar in $test_only; do unpack "$aar" $T/test-classes > /dev/null; done

# Assets: the project's own, and the fonts the code loads, copied from Debian's fonts-roboto / fonts-lato.
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets/fonts/Roboto" "$OUT/assets/fonts/Lato"
cp -r src/main/assets/. "$OUT/assets/"
ROBOTO=/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF LATO=/usr/share/fonts/truetype/lato
for f in Bold Black Regular Light Thin; do cp "$ROBOTO/Roboto-$f.ttf" "$OUT/assets/fonts/"; done
for f in Bold Black Regular; do cp "$LATO/Lato-$f.ttf" "$OUT/assets/fonts/"; done
cp "$ROBOTO/Roboto-Regular.ttf" "$ROBOTO/Roboto-Medium.ttf" "$OUT/assets/fonts/Roboto/"
cp "$LATO/Lato-Regular.ttf" "$OUT/assets/fonts/Lato/"

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" -A "$OUT/assets" \
    --extra-packages com.personal.loginmobileuser:ar.com.zalvafen.login \
    -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# R for each AAR package: the AAR's R.txt names, with the final ids of the app's R.txt.
for dir in "${lib_dirs[@]}"; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -f "$GEN/${pkg//.//}/R.java" ] && continue
    mkdir -p "$GEN/${pkg//.//}"
    awk -v pkg="$pkg" '
        FNR == NR { want[$2 " " $3] = 1; next }
        ($2 " " $3) in want {
            line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line)
            body[$2] = body[$2] "        public static final " $1 " " $3 " = " line ";\n"
        }
        END {
            printf "package %s;\n\npublic final class R {\n", pkg
            for (t in body) printf "    public static final class %s {\n%s    }\n", t, body[t]
            print "}"
        }' "$dir/R.txt" "$OUT/R.txt" > "$GEN/${pkg//.//}/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$OUT/resources.ap_
android_merged_assets=$PWD/$OUT/assets
android_custom_package=com.sylatix.clubpersonal
EOF
