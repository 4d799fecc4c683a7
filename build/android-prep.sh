#!/usr/bin/env bash
# Android resource/AAR preparation for a Maven build (run by maven-antrun-plugin in generate-sources).
#
#   android-prep.sh <basedir> <build-dir> <r-package>
#
# 0. the compiled source set <build-dir>/src-main: every file of src/main/java that build/held-out.txt
#    does not name (the first commit's files that do not compile yet), plus stubs/ (the stand-ins),
#    linked in place so that compiler messages point at the real files.
# 1. every AAR copied by maven-dependency-plugin to <build-dir>/aars/{main,test}/*.aar is unzipped to
#    <build-dir>/aars/exploded/<name>/ ; its classes.jar and libs/*.jar are unzipped into
#    <build-dir>/classes (main AARs) or <build-dir>/test-classes (test-only AARs), which are on
#    every class path Maven builds (kotlinc, javac, surefire).
# 2. res/values/public.xml pinning R.id values is generated from ViewIds.java (if present).
# 3. aapt (v1, Debian package "aapt" + "android-framework-res") compiles the app resources merged
#    with every AAR's res/ into an R.java per package and a resource package resources.ap_ that
#    Robolectric loads (binary resources mode), and writes the Robolectric test_config.properties.
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
PKG=$3

FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep: needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
  exit 1
fi
command -v unzip >/dev/null || { echo "android-prep: needs unzip" >&2; exit 1; }

AARS=$OUT/aars
EXPLODED=$AARS/exploded
GEN=$OUT/generated-sources/aapt
GENRES=$OUT/generated-res/pinned
APK_DIR=$OUT/android
TESTCFG=$OUT/test-classes/com/android/tools/test_config.properties
mkdir -p "$EXPLODED" "$OUT/classes" "$OUT/test-classes" "$APK_DIR" "$GENRES/values" "$(dirname "$TESTCFG")"
rm -rf "$GEN" && mkdir -p "$GEN"

# ---------------------------------------------------------------- 0. source set
SRC=$OUT/src-main
rm -rf "$SRC" && mkdir -p "$SRC"
HELD=$BASE/build/held-out.txt
link_tree() {  # $1 = source root; links each file not held out into $SRC
  local root=$1 rel
  [ -d "$root" ] || return 0
  (cd "$root" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | sort |
    { if [ "$root" = "$BASE/src/main/java" ] && [ -f "$HELD" ]; then
        grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's|^src/main/java/||' -e '/^$/d' "$HELD")
      else cat; fi; } |
    while read -r rel; do
      mkdir -p "$SRC/$(dirname "$rel")"
      ln -s "$root/$rel" "$SRC/$rel"
    done
}
link_tree "$BASE/src/main/java"
link_tree "$BASE/stubs"

# ---------------------------------------------------------------- 1. AARs
explode() {  # $1 = aar file, $2 = class output dir
  local aar=$1 classes_out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  # library classes (and any jar under libs/) into the class output dir
  local j
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$classes_out" -x 'META-INF/MANIFEST.MF' >/dev/null
  done
}

main_dirs=()
for aar in "$AARS"/main/*.aar; do
  [ -f "$aar" ] || continue
  explode "$aar" "$OUT/classes"
  main_dirs+=("$EXPLODED/$(basename "$aar" .aar)")
done
for aar in "$AARS"/test/*.aar; do
  [ -f "$aar" ] || continue
  explode "$aar" "$OUT/test-classes"
done
# androidx.test:monitor 1.8 ships a .kotlin_module in a format Kotlin 1.7 cannot parse
# (InvalidProtocolBufferException in kotlin:test-compile); Java callers do not need it.
rm -f "$OUT"/test-classes/META-INF/*.kotlin_module

# ---------------------------------------------------------------- 2. pinned ids from ViewIds.java
# Every "NAME = 2131361792;" style int constant in ViewIds.java becomes
# <public type="id" name="NAME" id="0x7f0a0000"/> plus an <item type="id"/> so the id exists even if
# no layout or library declares it.
rm -f "$GENRES/values/"*.xml
VIEWIDS=$(find "$BASE/src/main/java" -name ViewIds.java | head -n 1)
if [ -n "$VIEWIDS" ]; then
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -oE '\b[A-Za-z_][A-Za-z0-9_]*[[:space:]]*=[[:space:]]*[0-9]{10}\b' "$VIEWIDS" |
      sed -E 's/[[:space:]]*=[[:space:]]*/ /' |
      while read -r name value; do
        printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' "$name" "$name" "$value"
      done
    echo '</resources>'
  } > "$GENRES/values/public.xml"
fi

# ---------------------------------------------------------------- 3. aapt
res_args=()
[ -f "$GENRES/values/public.xml" ] && res_args+=(-S "$GENRES")
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")
extra_pkgs=()
for d in "${main_dirs[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && extra_pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --output-text-symbols "$APK_DIR" \
  --extra-packages "$extra" \
  -F "$APK_DIR/resources.ap_"
set +x

# ---------------------------------------------------------------- Robolectric (binary resources)
cat > "$TESTCFG" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK_DIR/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prep: $(ls "$GEN"/*/ -d 2>/dev/null | wc -l) R roots, $(find "$GEN" -name R.java | wc -l) R.java files, apk $(stat -c %s "$APK_DIR/resources.ap_") bytes"
