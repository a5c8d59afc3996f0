#!/usr/bin/env bash
# Prepares Android pieces that Maven cannot: puts AAR classes on the class path and runs aapt.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# (target/aar/main: compile+runtime scope, target/aar/test: test scope).
# Needs Debian packages aapt and android-framework-res, and unzip.
# Args: <basedir> <build dir> <extra R packages, colon separated> <AAR R packages to skip, colon separated>
#       <paths under src/main/java kept out of the build, space separated>
set -euo pipefail
BASE="$1"; BUILD="$2"; EXTRA_PKGS="${3:-}"; SKIP_PKGS=":${4:-}:"  # 4th arg: AAR R packages the sources already carry
EXCLUDES="${5:-}"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. The sources that build: src/main/java less the excludes, for both kotlinc and javac.
rm -rf "$BUILD/src-main"; cp -r "$BASE/src/main/java" "$BUILD/src-main"
for e in $EXCLUDES; do rm -rf "$BUILD/src-main/$e"; done

MAIN_AARS="$BUILD/aar/main"; TEST_AARS="$BUILD/aar/test"
mkdir -p "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r"

# 1. AAR classes: compile/runtime-scope AARs into target/classes (on compile + test class path),
#    test-only AARs (androidx.test:monitor from Robolectric) into target/test-classes.
# each AAR file is exploded once into target/aar/x/<name>/
explode() { # aar-file -> prints its folder
  local out="$BUILD/aar/x/$(basename "$1" .aar)"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"; unzip -qo "$1" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$out" 2>/dev/null || true
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    # framework-res.apk is API 29: drop references to android: attrs it lacks (lStar is API 31;
    # an alias field is added to R.java below)
    [ -d "$out/res" ] && find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
  fi
  echo "$out"
}
unpack_jars() { # dir  dest
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"; return 0
}
MAIN_DIRS=()
for a in "$MAIN_AARS"/*.aar; do
  [ -f "$a" ] || continue
  d=$(explode "$a"); MAIN_DIRS+=("$d"); unpack_jars "$d" "$BUILD/classes"
done
for a in "$TEST_AARS"/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$MAIN_AARS/$(basename "$a")" ] && continue
  d=$(explode "$a"); unpack_jars "$d" "$BUILD/test-classes"
done

# 2. aapt: the project's res first (left-most -S wins), then every AAR's res as overlay, and the assets.
RES_ARGS=(-S "$BASE/src/main/res")
PKGS="$EXTRA_PKGS"
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/res" ] || [ -s "$d/R.txt" ] || continue   # AAR code refers to its own R
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [[ "$SKIP_PKGS" != *":$pkg:"* ]] && PKGS="${PKGS:+$PKGS:}$pkg"
done
ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$BUILD/generated-sources/r" \
  ${PKGS:+--extra-packages "$PKGS"} \
  -F "$BUILD/resources.ap_"

# R.styleable.ColorStateListItem_android_lStar is read by androidx.core: alias it to the app attr.
grep -rl 'ColorStateListItem_lStar' "$BUILD/generated-sources/r" | xargs -r sed -i -E \
  's#^([[:space:]]*public static final int ColorStateListItem_lStar *= *([0-9]+);)#\1\n    public static final int ColorStateListItem_android_lStar = \2;#'

# 3. Tell Robolectric (binary resources mode) where the resources are.
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
