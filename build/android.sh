#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <build dir>/aar (classes.jar onto the class paths by way of
# the output folder, as Maven puts no AAR on a class path), then makes R for the app and for each
# AAR with Debian's aapt, and the resource package (.ap_) that Robolectric reads through
# com/android/tools/test_config.properties.
# Usage: build/android.sh <build dir>
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"
for aar in "$out"/aar/*.aar "$out"/test-aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
done
for jar in "$out"/aar/*/classes.jar; do
  unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (core-ktx's View.isVisible) through its module file.
  unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" 2>/dev/null || true
done
# flexible-adapter 5.1.0, as served, is compiled for Java 21 (class file 65) though it uses nothing
# newer than Java 17: mark its classes as Java 17 ones so that the tests' Java 17 loads them.
python3 - "$out/classes" <<'PY'
import os, sys
for root, _, files in os.walk(sys.argv[1]):
    for name in files:
        if name.endswith('.class'):
            path = os.path.join(root, name)
            with open(path, 'r+b') as f:
                head = f.read(8)
                if int.from_bytes(head[6:8], 'big') > 61:
                    f.seek(6)
                    f.write((61).to_bytes(2, 'big'))
PY
res=() packages=()
for aar in "$out"/aar/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$gen" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.renridex.pop
PROPS
