#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Needs Debian's aapt and android-framework-res.
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#     and puts their classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test);
#  2. unpacks the apklib sources (wishlist) for build-helper to add as a source root;
#  3. runs aapt (v1) on src/main/res plus every AAR's res/: R.java for the app package and, with
#     the same ids, for every AAR package (--extra-packages); and a resource APK for Robolectric.
# Usage: android-prepare.sh <basedir> <build dir> [extra:packages]
#   the optional third argument names more packages that get an R class (colon-separated),
#   e.g. a library kept as source in the project that reads its own R.
set -euo pipefail
BASE="$1"
OUT="$2"
MORE_PACKAGES="${3:-}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$OUT/generated-sources/r"
APK="$OUT/robolectric/resources.ap_"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

shopt -s nullglob
unpack_aars() {   # $1 = dir of .aar files, $2 = unpack root, $3 = class output dir
    mkdir -p "$2" "$3"
    for f in "$1"/*.aar; do
        name=$(basename "$f" .aar)
        rm -rf "$2/$name"
        mkdir -p "$2/$name"
        unzip -q -o "$f" -d "$2/$name"
        for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$3" -x 'META-INF/*' 2>&1 | { grep -v 'excluded filename not matched' || true; }
            fi
        done
    done
}
unpack_aars "$OUT/aar-files/main" "$OUT/aars" "$OUT/classes"
unpack_aars "$OUT/aar-files/test" "$OUT/test-aars" "$OUT/test-classes"

for f in "$OUT"/aar-files/apklib/*.apklib; do
    name=$(basename "$f" .apklib)
    rm -rf "$OUT/apklibs/$name"
    mkdir -p "$OUT/apklibs/$name"
    unzip -q -o "$f" 'src/*' -d "$OUT/apklibs/$name"
done

rm -rf "$GEN"
mkdir -p "$GEN" "$(dirname "$APK")"
res_args=(-S "$BASE/src/main/res")     # first -S wins on a clash: the app overrides libraries
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
extra=()
for aar in "$OUT"/aars/*/; do
    aar="${aar%/}"
    if [ -d "$aar/res" ] && [ -n "$(find "$aar/res" -type f -print -quit)" ]; then
        res_args+=(-S "$aar/res")
    fi
    if [ -d "$aar/assets" ] && [ -n "$(find "$aar/assets" -type f -print -quit)" ]; then
        asset_args+=(-A "$aar/assets")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    # a library whose R the project keeps in its sources (ids pinned by res/values/public.xml) gets none
    if [ -n "$pkg" ] && [ ! -f "$BASE/src/main/java/${pkg//.//}/R.java" ]; then extra+=("$pkg"); fi
done
if [ -n "$MORE_PACKAGES" ]; then
    IFS=: read -r -a more <<< "$MORE_PACKAGES"
    extra+=("${more[@]}")
fi
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi

set -x
aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    -I "$FRAMEWORK" \
    "${res_args[@]}" \
    ${asset_args[@]+"${asset_args[@]}"} \
    -J "$GEN" \
    ${extra_arg[@]+"${extra_arg[@]}"} \
    -F "$APK"
