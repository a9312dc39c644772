#!/usr/bin/env bash
# Compiles src/main/res with the res of every AAR dependency using Debian's aapt (v1) against
# framework-res (API 29), making R.java for the app package and for each library package, and
# target/resources.ap_ that Robolectric loads. Usage: aapt.sh TARGET_DIR SRC_MAIN_DIR
set -euo pipefail
target=$1
main=$2
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/aapt"
mkdir -p "$aars" "$target/generated-sources/aapt"
resdirs=()
packages=()
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$aars/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$f")
  case "$name" in androidx.test*|org.robolectric*) continue ;; esac
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows neither aapt2's forms nor resources newer than framework-res (API 29).
    rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v3[0-9]*-*
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
    find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#"@id/#"@+id/#g' -e 's#\s+android:lStar="[^"]*"##g'
    resdirs+=(-S "$dir/res")
  fi
done
# The book library module of the program (fi.selbenix.booklibraryui) has its R made here too.
packages+=(fi.selbenix.booklibraryui)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${resdirs[@]}" \
  "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
