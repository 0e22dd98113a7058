#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by maven-antrun in generate-sources):
# unpack the AARs listed in target/aars.txt, jetify the support-library ones, put their classes into
# target/classes, link all resources with Debian's aapt into R.java and target/resources.ap_, and
# write Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
APP_PACKAGE=com.elvelia.bottle
EXTRA_APP_PACKAGES=(com.elvelia.live)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
AARS=$T/aars
mkdir -p "$AARS" "$T/classes/META-INF" "$T/generated-sources/aapt" "$T/jetified"
STAMP=$T/classes/META-INF/android-prep.stamp

IFS=':' read -r -a aar_files <<< "$(cat "$T/aars.txt")"
res_dirs=()
packages=()
for aar in "${aar_files[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ] || [ ! -f "$STAMP" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    src=$aar
    case "$aar" in
      */androidx/*|*/com/google/android/material/*) ;;
      *)
        unzip -qo "$aar" classes.jar -d "$dir" || [ $? -eq 11 ]
        if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -c 'android/support/' >/dev/null; then
          java -cp "$JETIFIER_CP" scripts/Jetify.java "$aar" "$T/jetified/$name.aar" >/dev/null
          src=$T/jetified/$name.aar
        fi;;
    esac
    unzip -qo "$src" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" || [ $? -eq 11 ]
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ]; then
      # forms that Debian's aapt (v1) rejects
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  elif [ -d "$dir/res" ]; then
    res_dirs+=(-S "$dir/res")
  fi
done
touch "$STAMP"

MANIFEST=src/main/AndroidManifest.xml
APK=$T/resources.ap_
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
newer=$(find src/main/res src/main/assets "$MANIFEST" "$T/aars.txt" scripts/android-prep.sh -newer "$APK" 2>/dev/null | head -1 || true)
if [ ! -f "$APK" ] || [ -n "$newer" ]; then
  extra=$(IFS=:; echo "${EXTRA_APP_PACKAGES[*]}:${packages[*]}")
  rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" -J "$T/generated-sources/aapt" \
    --extra-packages "$extra" -F "$APK" >&2
else
  echo "resources up to date"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
