#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class
# path, so this unpacks each library's classes.jar into target/classes (test AARs into
# target/test-classes), copies an apklib's Java sources to a generated source root, and runs aapt
# over the app's res and every library's res to make R.java and the resource APK Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/generated-sources/apklib" "$t/libres"
res_args=() packages=()
for lib in "$t"/aars/main/*.aar "$t"/aars/main/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib"); dir="$t/libres/${name%.*}"
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && unzip -q -o "$lib" 'AndroidManifest.xml' 'res/*' 'classes.jar' 'libs/*' 'src/*' 2>/dev/null || true)
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && unzip -q -o "$jar" -x 'META-INF/*' 2>/dev/null || true)
  done
  [ -d "$dir/src" ] && cp -r "$dir/src/." "$t/generated-sources/apklib/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for lib in "$t"/aars/test/*.aar; do
  [ -e "$lib" ] || continue
  tmp=$(mktemp -d); (cd "$tmp" && unzip -q -o "$lib" classes.jar 2>/dev/null || true)
  [ -f "$tmp/classes.jar" ] && (cd "$t/test-classes" && unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  rm -rf "$tmp"
done
packages+=(com.qht.qht com.wellebex.quotewidget)
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_" -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" --extra-packages "$extra"
