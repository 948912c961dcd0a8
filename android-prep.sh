#!/usr/bin/env bash
# Android build steps Maven can't do by itself:
#  1. unpack every AAR fetched by maven-dependency-plugin (target/aars/{main,test}/*.aar),
#     and put its classes.jar contents on the class path (target/classes or target/test-classes)
#  2. aapt (v1, Debian) : merged R.java for the app + every library package, and a compiled
#     resource package target/app.ap_ that Robolectric loads (via test_config.properties)
#  3. BuildConfig.java
# usage: android-prep.sh <target dir> <app package> <debug true|false>
set -euo pipefail
T=$1; PKG=$2; DEBUG=$3
B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
EX=$T/aars/x; GEN=$T/generated-sources/android
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$EX"

resargs=(); libpkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    n=$(basename "$aar" .aar); d=$EX/$n
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
      if [ -f "$d/classes.jar" ]; then (cd "$dest" && jar xf "$d/classes.jar"); fi
      # aapt v1 fixes on the unpacked copy: it knows only the API 29 framework (drop android:lStar,
      # API 31) and not aapt2's <id name=".."/> shorthand
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
          -e '/name="android:lStar"/d' -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
      fi
      touch "$d/.done"
    fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      libpkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      [ -d "$d/res" ] && resargs+=(-S "$d/res")
    fi
  done
done

appres=(); [ -d "$B/src/main/res" ] && appres=(-S "$B/src/main/res")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${appres[@]}" "${resargs[@]}" \
  -I "$FW" -J "$GEN" -F "$T/app.ap_" \
  --extra-packages "$(IFS=:; echo "${libpkgs[*]}")"

mkdir -p "$GEN/${PKG//.//}"
cat > "$GEN/${PKG//.//}/BuildConfig.java" <<J
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = $DEBUG;
  public static final String APPLICATION_ID = "$PKG";
}
J

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$PKG
P
