#!/usr/bin/env bash
# Android build steps Maven has no plugin for here (run by exec-maven-plugin in generate-sources):
# AAR classes onto the class path, SmartRefreshLayout jetified, R classes and the resource APK from
# Debian's aapt, Robolectric's test_config.properties, and the stand-in native libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_ID=com.callario.yutupro
R_PACKAGE=com.callario.xtugo
mkdir -p $T/classes $T/aar-classes $T/test-classes/com/android/tools $T/aar-res $T/generated-sources/r $T/native

# 1. AARs: jetify the ones still naming android.support, then unpack classes and res
if [ ! -f $T/aars/.unpacked ] || [ pom.xml -nt $T/aars/.unpacked ]; then
  rm -rf $T/aar-res/* $T/aars/jetified && mkdir -p $T/aars/jetified
  for aar in $T/aars/refresh-*.aar; do
    java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/aars/jetified/$(basename "$aar")"
    mv "$T/aars/jetified/$(basename "$aar")" "$aar"
  done
  : > $T/aars/packages
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar-res/$name
    mkdir -p "$dir" && unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d $T/aar-classes
    done
    if [ -s "$dir/R.txt" ]; then
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> $T/aars/packages
    fi
  done
  for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    tmp=$(mktemp -d) && unzip -q -o "$aar" classes.jar -d "$tmp" && unzip -qq -o "$tmp/classes.jar" -x 'META-INF/*' -d $T/test-aar-classes && rm -rf "$tmp"
  done
  touch $T/aars/.unpacked
fi
cp -r $T/aar-classes/. $T/classes/
mkdir -p $T/test-aar-classes && cp -r $T/test-aar-classes/. $T/test-classes/

# 2. Resources, packaged under the application id (as a Gradle build does, so getIdentifier with
#    getPackageName() finds them), with R for the app package, com.facebook and every library package
extra="$R_PACKAGE:com.facebook"
while read -r p; do [ -n "$p" ] && extra="$extra:$p"; done < $T/aars/packages
sed "s/package=\"$R_PACKAGE\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
res_args=(-S src/main/res)
for r in $T/aar-res/*/res; do [ -d "$r" ] && res_args+=(-S "$r"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml \
  "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$R_PACKAGE
PROPS

# 3. Stand-in native libraries: empty ones satisfy System.loadLibrary
echo > $T/native/empty.c
for lib in ffmpeg c++_shared hi_camplayer_mediacodec; do
  gcc -shared -fPIC -o $T/native/lib$lib.so $T/native/empty.c
done
# JNI stand-ins with real symbols: stubs/native/<lib>.c becomes lib<lib>.so
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
