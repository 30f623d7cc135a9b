#!/bin/bash
# Generates R.java (app + every AAR package) and a binary resource apk for Robolectric, with Debian's aapt v1.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aars/main; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $GEN && mkdir -p $GEN $T/test-classes/com/android/tools
# aapt v1 does not know aapt2's <id name="x"/> shorthand
sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item name="\1" type="id"/>#g' $A/*/res/values*/*.xml
# API 29 framework-res has no android:lStar (API 31): drop it from androidx.core's ColorStateListItem styleable
sed -i '/<attr name="android:lStar"\/>/d' $A/*/res/values/values.xml
res=(); pkgs=()
for d in $A/*/; do
  [ -f $d/AndroidManifest.xml ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -I $FW -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J $GEN -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.school.events
P
