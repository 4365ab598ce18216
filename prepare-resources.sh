#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aars, puts its classes into the class output, has
# Debian's aapt build R (app and libraries) and the resource apk, and tells Robolectric where they are.
set -e
T=$2
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S="-S src/main/res"
P=""
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'; fi
  if [ -d "$d/res/values" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I "$1" \
  --extra-packages "${P#:}" -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
# Folder entries for the assets, so that Robolectric lists asset folders as a device does.
jar uf $T/resources.ap_ -C src/main assets
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" minovan.textstickers.personalstickers \
  > $T/test-classes/com/android/tools/test_config.properties
