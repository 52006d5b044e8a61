#!/usr/bin/env bash
# Unpacks each AAR (target/aar-files) and puts its classes.jar and libs/*.jar into target/classes; makes R (app, com.fenratia.gkiduibase, com.talrelin.areapickview and each AAR's package) and the
# resource apk that Robolectric reads, with Debian's aapt; writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aapt
rm -rf "$out/gen"; mkdir -p "$out/gen" "$out/config/com/android/tools" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$target/classes" || true; fi  # warns on an empty jar (bugly)
    done
  fi
done
res=(-S "$base/src/main/res")
pkgs=com.fenratia.gkiduibase:com.talrelin.areapickview
for dir in "$target"/aars/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/gen" -F "$out/resources.ap_"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.fenratia.gkid
android_merged_assets=$base/src/main/assets
PROPS
