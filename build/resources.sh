#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin at generate-sources).
# For each AAR that maven-dependency-plugin copied to target/aar/<artifactId>.aar, it unpacks it beside, puts its
# classes (classes.jar and libs/*.jar) into target/classes, so that javac and the tests see them, and
# hands its res/ to Debian's aapt with its package in --extra-packages. aapt then writes R.java for the
# app's package and each of those into target/generated-sources/r, and the resource package that
# Robolectric loads through com/android/tools/test_config.properties on the test class path.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# The app's R stands under these names too (imports in the first commit).
extra=(unnamed com.zendesk.sdk)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  [ -d "${aar}res" ] && res+=(-S "${aar}res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && extra+=("$package")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Library scan: the JNI shim that stands in for the native media library (stubs/native), built with the
# machine's gcc into the class path, where unnamed.NativeLibLoader loads it.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/classes/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/classes/native/libdtmedia.so" "$root/stubs/native/dtmedia.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valreVel.cloudPlayer
PROPS
