#!/bin/bash
# Build step run by Maven in generate-sources: R classes and the resource apk
# from one aapt run over the app's and every unpacked AAR's res/, the AARs'
# classes into the output folder, and the camera SDK stand-in's native library.
set -e
target="$1"
root="$(cd "$(dirname "$0")" && pwd)"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/native"
res=() pkgs=()
for file in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$file" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done
for aar in "$target"/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qqo "$jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
  done
  if [ -d "$aar/res" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
if [ -d "$root/stubs/native" ]; then
  inc="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")/include"
  for src in "$root"/stubs/native/*.c; do
    gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o "$target/native/lib$(basename "$src" .c).so" "$src"
  done
fi
