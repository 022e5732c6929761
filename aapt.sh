#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after copy-dependencies put every AAR in target/aar/.
set -euo pipefail
T=target; RES=(-S src/main/res); PKGS=com.nordelor.mi.music.player
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d"/res ] || continue
  RES+=(-S "$d"/res)
  PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.nordelor.mi.music.player
PROPS
