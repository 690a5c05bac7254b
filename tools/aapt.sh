#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): puts the AARs' classes where javac and
# surefire see them, and runs Debian's aapt once over the app's and the AARs' resources,
# writing every R package the code imports and target/resources.ap_ for Robolectric.
set -euo pipefail
base=${1:-.}
target=${2:-$base/target}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for dir in aar aar-test; do
  for file in "$target/$dir"/*.aar; do
    [ -e "$file" ] || continue
    out=${file%.aar}
    [ -d "$out" ] && [ "$out" -nt "$file" ] || { rm -rf "$out"; unzip -qo "$file" -d "$out"; }
  done
done
res=()
pkgs=(com.albeno.security.pro.selmevio com.albeno.av com.android.commonlib com.sellelia.aar.applock
      com.selritec.cache com.ui.lib com.apusapps.turbocleaner com.lib.ads com.lib.batterysaver com.nox)
for aar in "$target"/aar/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && pkgs+=("$pkg")
done
for aar in "$target"/aar-test/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/test-classes"
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.albeno.security.pro
EOT
