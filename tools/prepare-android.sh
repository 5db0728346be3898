#!/usr/bin/env bash
# Run by Maven at generate-sources, after copy-dependencies has put the AARs in target/aar.
# Puts each AAR's classes on the class paths (main: target/classes; test only: target/test-classes),
# then makes R.java and the resources APK with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf "$t/aar/x" "$t/aar/res" && mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/aar/res" "$t/generated-sources/r"
sources=(-S src/main/res) packages=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) x="$t/aar/x/$name"
  if [ -e "$t/aar/main/$name.aar" ]; then classes="$t/classes"; else classes="$t/test-classes"; fi
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt v1 reads neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31).
    cp -r "$x/res" "$t/aar/res/$name"
    find "$t/aar/res/$name" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar"/d' -e 's/android:lStar="[^"]*"//g' {} +
    sources+=(-S "$t/aar/res/$name")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${sources[@]}" -J "$t/generated-sources/r" \
  -F "$t/resources.apk" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.galririx.colortris
PROPS
