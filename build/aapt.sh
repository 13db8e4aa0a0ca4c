#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res beside them) and
# runs Debian's aapt: R classes of the app and of each library, and the resources apk that Robolectric
# reads through com/android/tools/test_config.properties.
# Usage: aapt.sh <basedir> <target dir> <framework-res.apk>
set -e
B=$1; T=$2; FW=$3; GEN=$T/generated-sources/r
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"
pkgs=''; res=''
for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  case $f in
    */test-aars/*) (cd "$T/test-classes" && jar xf "$d/classes.jar"); continue;;
  esac
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is a source file of the project.
  [ "$p" != androidx.cardview ] && pkgs="$pkgs:$p"
  if [ -d "$d/res" ]; then
    # aapt 10 refuses <id name="x"/> in values; it takes <item type="id" name="x"/>.
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $res \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=jp.ne.melriro.mobile\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
