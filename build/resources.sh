#!/usr/bin/env bash
# Builds R for the app's packages and the resource apk that Robolectric reads.
# Each AAR in target/aar gives its classes.jar to target/classes and its res/ to aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/aar-x $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=$(grep -v '^#' build/r-packages.txt | paste -sd:)
for a in $t/aar/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar); d=$t/aar-x/$n
  if [ "${n%-*}" = material ]; then
    # Only its colour utilities (Hct, the schemes...): Debian's aapt can't read its res, and
    # stubs/ stands for the widgets of it that the code uses.
    if [ ! -f "$t/classes/.aark-$n" ]; then
      mkdir -p "$d"; unzip -qo "$a" classes.jar -d "$d"
      unzip -qo "$d/classes.jar" 'com/google/android/material/color/utilities/*' -d $t/classes
      touch "$t/classes/.aark-$n"
    fi
    continue
  fi
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/res/values/values.xml" ] && python3 build/old-aapt.py "$d/res/values/values.xml"
  fi
  # A mark in target/classes: its classes come back whenever target/classes is emptied.
  # Kotlin finds a library's top-level functions (androidx.core.view.children...) through its
  # META-INF/*.kotlin_module, so those come along.
  if [ ! -f "$t/classes/.aark-$n" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
    touch "$t/classes/.aark-$n"
  fi
  # Kotlin finds an AAR's top-level functions (core-ktx's doOnEnd, children...) through its module file.
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
[ -d src/main/assets ] && res+=(-A src/main/assets)
rm -f $t/resources.ap_
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -I $fw -F $t/resources.ap_ --extra-packages "$pkgs" > $t/aapt.log 2>&1 || { cat $t/aapt.log >&2; exit 1; }
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.android.launcher
P
