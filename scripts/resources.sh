#!/usr/bin/env bash
# Unpacks the support libraries' AARs (their classes onto the class path, their res for aapt) and makes
# R and target/resources.ap_ with Debian's aapt, against the framework-res.apk given as $1.
set -euo pipefail
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
# R's ids are inlined into the classes: compile afresh each time
rm -rf $t/classes $t/test-classes
mkdir -p $t/classes $t/test-classes $t/generated-sources/r src/main/assets
res=()
pkgs=com.quaravex.android.utils
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
  case $(basename "$aar") in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$out"
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$pkgs"
