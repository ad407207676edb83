#!/bin/sh
# Makes the AARs that maven-dependency-plugin copied to BUILD/aar/{compile,test} usable:
#  - classes.jar (+ libs/*.jar) of compile AARs -> BUILD/classes, of test AARs -> BUILD/test-classes
#  - app res + each compile AAR's res -> aapt -> BUILD/generated-sources/r (R.java for the app
#    and for every AAR package, same ids) and BUILD/resources.ap_ (the resource APK)
#  - BUILD/test-classes/com/android/tools/test_config.properties, read by Robolectric
# Usage: sh android-res.sh BASEDIR BUILDDIR   (absolute paths; run by exec-maven-plugin)
# Needs: unzip, aapt, /usr/share/android-framework-res/framework-res.apk (Debian packages)
set -eu
base=$1 out=$2
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res="" pkgs=""
for aar in "$out"/aar/compile/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  pkgs="$pkgs $(pkg_of "$dir/AndroidManifest.xml")"
done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" classes.jar -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$out/test-classes"
done

assets=""
if [ -d "$base/src/main/assets" ]; then assets="-A $base/src/main/assets"; fi
rm -rf "$gen" && mkdir -p "$gen"
# shellcheck disable=SC2086  # $res and $assets are lists of options
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)" \
  -J "$gen" -F "$out/resources.ap_"
# The app keeps its own Manifest.java (the C2D_MESSAGE permission); aapt's copy would clash with it.
find "$gen" -name Manifest.java -delete

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(pkg_of "$manifest")
PROPS
