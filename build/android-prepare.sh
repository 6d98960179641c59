#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# (build-classpath, phase initialize) has written the resolved AAR files to
# target/aar/main-aars.txt and target/aar/test-aars.txt (':'-separated paths).
#  0. links the sources to compile (src/main/java and stubs/, less build/excludes.txt) into target/src;
#  1. unzips each AAR and puts its classes.jar (+ libs/*.jar) on the class path by extracting
#     it into target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. compiles app + library resources with aapt into target/resources.ap_ and generates
#     R.java for the app package and for every library package (target/generated-sources/r);
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Re-runs only the steps whose inputs changed, so a second build is quick.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
AAR=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=com.video.charming
R=$T/generated-sources/r
AP=$T/resources.ap_

if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prepare: aapt or $FW missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# --- 0. the compiled sources: src/main/java and stubs/ as links, less build/excludes.txt ---------
# (files that don't compile yet, one path a line; # starts a comment)
rm -rf "$T/src"; mkdir -p "$T/src"
for root in "$BASE/src/main/java" "$BASE/stubs"; do
  [ -d "$root" ] && cp -rs "$root/." "$T/src/"
done
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/excludes.txt" 2>/dev/null | while read -r f; do
  [ -n "$f" ] || continue
  f=${f#src/main/java/}; f=${f#stubs/}
  rm -f "$T/src/$f"
  # and the classes an earlier build made of it, so nothing compiles against them
  d=$(dirname "$f"); n=$(basename "${f%.*}")
  for c in "$T/classes" "$T/kotlin-classes"; do
    rm -f "$c/$d/$n.class" "$c/$d/$n"\$*.class "$c/$d/${n}Kt.class"
  done
done

# --- 1. unzip AARs, extract their classes ----------------------------------
# AARs are built for aapt2; rewrite the three aapt2-only constructs aapt 1 rejects:
#   <id name="x"/>                            -> <item type="id" name="x"/>
#   <attr name="android:x" format="float"/>   -> <attr name="android:x"/>  (in a declare-styleable,
#                                               aapt 1 reads the format as a redefinition)
#   ="@id/x" in layouts etc. (forward reference) -> ="@+id/x"
aapt1_compat() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
    s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
    s{(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")}{$1$2}g;
    s{(<attr\s+name="android:[^"]*")\s+format="[^"]*"}{$1}g;'
}
unpack() { # $1 = .aar  -> prints the unpacked dir
  local aar=$1 d
  d=$AAR/x/$(basename "$aar" .aar)-$(printf '%s' "$aar" | md5sum | cut -c1-8)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    aapt1_compat "$d"
    touch "$d/.done"
  fi
  printf '%s\n' "$d"
}
extract_classes() { # $1 = unpacked dir, $2 = class output dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" || [ $? -eq 1 ]   # 1 = warnings only (e.g. an empty classes.jar)
  done
}
strip_jar_meta() { # manifests, signatures and module descriptors of the extracted jars
  rm -f "$1"/META-INF/MANIFEST.MF "$1"/META-INF/*.SF "$1"/META-INF/*.RSA "$1"/META-INF/*.DSA "$1"/module-info.class
  rm -rf "$1"/META-INF/versions/*/module-info.class
}
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

mapfile -t MAIN_AARS < <(read_list "$AAR/main-aars.txt")
mapfile -t TEST_AARS < <(read_list "$AAR/test-aars.txt")
MAIN_DIRS=(); for a in "${MAIN_AARS[@]}"; do MAIN_DIRS+=("$(unpack "$a")"); done
TEST_DIRS=(); for a in "${TEST_AARS[@]}"; do TEST_DIRS+=("$(unpack "$a")"); done

# Extract the classes when the set of AARs changed, or on the first build / after mvn clean /
# after target/classes was deleted (the state file lives inside the class directory). Start from
# an empty directory so that no class of a removed or older library version lingers; the app's
# own classes are compiled after this step anyway.
state=$(cat "$AAR/main-aars.txt" "$AAR/test-aars.txt" 2>/dev/null | md5sum | cut -c1-32)
if [ "$(cat "$T/classes/.aar-state" 2>/dev/null)" != "$state" ] || \
   [ "$(cat "$T/test-classes/.aar-state" 2>/dev/null)" != "$state" ]; then
  rm -rf "$T/classes" "$T/test-classes"
  mkdir -p "$T/classes" "$T/test-classes"
  for d in "${MAIN_DIRS[@]}"; do extract_classes "$d" "$T/classes"; done
  for d in "${TEST_DIRS[@]}"; do extract_classes "$d" "$T/test-classes"; done
  strip_jar_meta "$T/classes"; strip_jar_meta "$T/test-classes"
  printf '%s' "$state" > "$T/classes/.aar-state"
  printf '%s' "$state" > "$T/test-classes/.aar-state"
fi

# --- 2. aapt: resources.ap_ + R.java ----------------------------------------
# App R (all resources, as the Android Gradle plugin makes it) from aapt; one R per library
# package holding only that library's symbols (its R.txt), with the app's ids, from GenR.java.
# Libraries without an R.txt get aapt's full R via --extra-packages.
res_args=(-S "$BASE/src/main/res")
genr_args=()
extra_pkgs=()
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] || continue
  if [ -s "$d/R.txt" ]; then genr_args+=("$p=$d/R.txt")
  elif [ -d "$d/res" ]; then extra_pkgs+=("$p"); fi
done
extra_args=()
[ ${#extra_pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

if [ ! -f "$AP" ] || [ ! -d "$R" ] || [ "$AAR/main-aars.txt" -nt "$AP" ] || \
   [ -n "$(find "$BASE/src/main/res" "$MANIFEST" "$BASE/build" ${asset_args[1]:+"${asset_args[1]}"} -newer "$AP" -print -quit)" ]; then
  rm -rf "$R"; mkdir -p "$R"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FW" -J "$R" --output-text-symbols "$T" "${extra_args[@]}" \
    -F "$AP.tmp"
  java "$BASE/build/GenR.java" "$T/R.txt" "$R" "${genr_args[@]}"
  mv "$AP.tmp" "$AP"
fi

# --- 3. Robolectric build-system properties ---------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_custom_package=$APP_PKG
PROPS
