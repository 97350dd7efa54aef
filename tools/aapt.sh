#!/usr/bin/env bash
# Run by Maven in generate-sources, after dependency:copy-dependencies has put the AARs in
# target/aars/main (runtime) and target/aars/all (test). Unpacks each AAR, puts the classes of the
# main ones into target/classes and of the test-only ones into target/test-classes, makes R for the
# project and the AARs with Debian's aapt, and writes the file through which Robolectric finds them.
set -euo pipefail
t=target
res=() pkgs=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar/$name"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  out="$t/test-classes"
  if [ -e "$t/aars/main/$name.aar" ]; then
    out="$t/classes"
    if [ -d "$d/res" ]; then
      # aapt 1 knows no <id name="x"/> of AAPT2's values files
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  fi
  mkdir -p "$out"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
done
rm -f "$t"/classes/META-INF/MANIFEST.MF "$t"/test-classes/META-INF/MANIFEST.MF
mkdir -p "$t/generated-sources/r" "$t/android" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/android/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.torrora.android.sdk
EOF
