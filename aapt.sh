#!/usr/bin/env bash
# Run by Maven: puts the AARs' classes on the class path; aapt writes R and target/app.ap_.
set -euo pipefail
T=$PWD/target
x() { unzip -qo "$1" -d "$2"; }
res=() pkgs=com.epoint.arcface
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") d=${aar%.aar} out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  rm -rf "$d" && mkdir -p "$d" && x "$aar" "$d"
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$out"
  [ "$scope" = test ] && continue
  [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt 1 does not know the <id name="x"/> shorthand
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_" --extra-packages "$pkgs"
