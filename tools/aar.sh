#!/bin/bash
# Unpacks each AAR that maven-dependency-plugin copied, then runs Debian's aapt over
# src/main/res and every AAR's res: R.java for the app and each library, and the
# resources apk that Robolectric reads.
set -euo pipefail
AAR_DIR=$1 R_DIR=$2 RES_APK=$3
res_args=(-S src/main/res) pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    (cd "$d" && jar xf ./*.aar)
    # aapt 1 can't read these aapt2 forms: <id name=..>, format on android: attrs, forward "@id/"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -J "$R_DIR" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$RES_APK"
