#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin at generate-sources).
# For each AAR that maven-dependency-plugin copied to target/aar/<artifactId>.aar, it unpacks it beside, puts its
# classes (classes.jar and libs/*.jar) into target/classes, so that javac and the tests see them, and
# compiles its res/ with Debian's aapt2 and adds its package to --extra-packages. aapt2 link then writes R.java
# for the app's package and each of those into target/generated-sources/r, and the resource package that
# Robolectric loads through com/android/tools/test_config.properties on the test class path. aapt2, not aapt:
# aapt requires attr as the first type (0x7f01) and aborts ("First type is not attr!") on a public attr
# elsewhere, while the code names attrs as 0x7f04xxxx.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# The app's R stands under these names too (imports in the first commit).
extra=(unnamed com.zendesk.sdk com.amazon.whisperlink.devicepicker.android.resources)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/res-flat"
rm -f "$target"/res-flat/*.zip
libs=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
    flat="$target/res-flat/$(basename "${aar%/}").zip"
    aapt2 compile --dir "${aar}res" -o "$flat"
    libs=("$flat" "${libs[@]}")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && extra+=("$package")
done

# Later overlays win: the AARs in reverse order, then the app's own res (as aapt's left-most -S won).
aapt2 compile --dir "$root/src/main/res" -o "$target/res-flat/app.zip"
inputs=()
for flat in "${libs[@]}" "$target/res-flat/app.zip"; do
  if [ ${#inputs[@]} -eq 0 ]; then inputs=("$flat"); else inputs+=(-R "$flat"); fi
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt2 link --auto-add-overlay --no-version-vectors "${assets[@]}" \
  --manifest "$root/src/main/AndroidManifest.xml" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_" "${inputs[@]}"

# Library scan: the JNI shim that stands in for the native media library (stubs/native), built with the
# machine's gcc into the class path, where unnamed.NativeLibLoader loads it.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/classes/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/classes/native/libdtmedia.so" "$root/stubs/native/dtmedia.c"
# TagEditor loads its libraries by name from java.library.path (target/native, set in surefire's argLine and
# the start command): the shim stands in for tageditor_cp, and the two libraries it loads first are empty.
mkdir -p "$target/native"
cp "$target/classes/native/libdtmedia.so" "$target/native/libtageditor_cp.so"
for lib in gnustl_shared taglib_cp; do
  echo 'int dtmedia_placeholder;' | gcc -shared -fPIC -x c -o "$target/native/lib$lib.so" -
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valreVel.cloudPlayer
PROPS
