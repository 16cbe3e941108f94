#!/usr/bin/env bash
# Usage: android-res.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK EXTRA_APP_PACKAGES JETIFY_REGEX JETIFIER_CLASSPATH
# Jetifies support-library AARs, unzips every AAR onto the class path and runs aapt once for all R classes.
set -euo pipefail
base=$1 build=$2 fw=$3 extra=${4:-} jetify=${5:-} jcp=${6:-}
gen=$build/generated-sources/r
mkdir -p "$build/aars" "$build/aar-classes" "$build/classes" "$build/test-classes" "$build/jetified"
explode() { unzip -qo "$1" -d "$2"; }

# 1. jetify the AARs named by JETIFY_REGEX (once, cached under target/jetified)
IFS=: read -r -a main_aars < <(cat "$build/aar-main.path" 2>/dev/null; echo)
todo=() aars=()
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  if [ -n "$jetify" ] && [[ "$(basename "$aar" .aar)" =~ $jetify ]]; then
    out=$build/jetified/$(basename "$aar")
    [ -f "$out" ] || todo+=("$aar" "$out")
    aars+=("$out")
  else
    aars+=("$aar")
  fi
done
if [ ${#todo[@]} -gt 0 ]; then
  java -cp "$jcp" "$base/tools/Jetify.java" "${todo[@]}"
fi
printf '%s\n' "${aars[@]}" | paste -sd: - > "$build/aar-main-jetified.path"

res_args=() pkgs=()
[ -n "$extra" ] && pkgs+=("$extra")
for kind in main test; do
  dest=$build/aar-classes; list=$build/aar-main-jetified.path
  [ "$kind" = test ] && { dest=$build/test-classes; list=$build/aar-test.path; }
  IFS=: read -r -a kaars < <(cat "$list" 2>/dev/null; echo)
  for aar in "${kaars[@]}"; do
    [ -n "$aar" ] || continue
    d=$build/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$aar" -d "$d"
      # aapt2-only syntax in newer AARs: <id name="x"/> -> <item type="id" name="x"/>
      find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    [ -f "$d/classes.jar" ] && explode "$d/classes.jar" "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && explode "$j" "$dest"; done
    [ "$kind" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res"); pkgs+=("$pkg")
    fi
  done
done
cp -a "$build/aar-classes/." "$build/classes/"

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen"
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -J "$gen" \
  -F "$build/resources.ap_"
