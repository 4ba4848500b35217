#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and runs Debian's
# aapt over the app's and the AARs' resources: R.java for every package, and the resource apk
# that Robolectric reads. Called by the pom (generate-sources) as:
#   resources.sh <basedir> <target> <aar.ordered>
set -euo pipefail
base=$1 target=$2 ordered=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] ||
  { echo "aapt or $fw missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
aar=$target/aar
for kind in main test; do
  mkdir -p "$aar/$kind" "$target/$([ $kind = main ] && echo classes || echo test-classes)"
  for f in "$aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d"; unzip -qo "$f" -d "$d"; touch "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 reads neither <id name=../>, android: attrs redeclared with a format,
      # forward @id/ references in layouts, nor the API 31 attribute lStar.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name=([^/]*)/>#<item type="id" name=\1/>#g' \
        -e 's#<attr format="[^"]*" name="android:([^"]*)"/>#<attr name="android:\1"/>#g' \
        -e 's#<attr name="android:lStar"/>##g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    out=$target/classes; [ $kind = test ] && out=$target/test-classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$out"
    done
  done
done
res=(-S "$base/src/main/res")
pkgs=com.evberen.ottsdk
IFS=: read -ra list <<<"$ordered"
for f in "${list[@]}"; do
  d=${f%.aar}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
