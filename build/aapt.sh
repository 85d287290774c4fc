#!/bin/bash
# Unpacks the AARs that Maven copied into $1/aar (classes into target/classes, or target/test-classes for the
# test-only androidx ones) and runs aapt over the app's res and theirs: R classes and the resource APK for Robolectric.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=() packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  classes=$target/classes
  [[ $(basename "$aar") == androidx.* ]] && classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  [[ $classes == "$target/test-classes" ]] && continue
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/app.ap_"
