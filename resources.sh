#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the compile class path, and links the app's resources with theirs through aapt into
# target/resources.ap_ (the resource apk that Robolectric loads) and the libraries' R classes.
# The app's own R is src/main/java/com/evlemex/parades/R.java, pinned by res/values/public.xml.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res_dirs=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # androidx.test:monitor comes with Robolectric: its classes go to the tests only.
  classes="$t/classes"
  case "$name" in monitor-*|espresso-*) classes="$t/test-classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$classes"
  fi
  case "$name" in monitor-*|espresso-*) continue ;; esac
  # aapt v1 takes no <id name=".."/> element, and values-v31 needs a newer framework than Debian's.
  rm -rf "$dir/res/values-v31"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$framework_res" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF" "$t/generated-sources/r/com/evlemex/parades/R.java"
