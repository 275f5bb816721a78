#!/usr/bin/env bash
# Fetches the libraries (deps/fetch/pom.xml, written by deps/resolve.py + deps/mkfetch.py), unpacks each AAR's
# classes.jar and libs/*.jar into target/classpath, makes R.java and target/resources.apk with Debian's aapt
# (app and library resources), writes Robolectric's test_config.properties and lists the jars in pom.xml.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/deps
mvn -B -q -f deps/fetch/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -DoutputDirectory="$PWD/$T/deps"
rm -rf $T/classpath $T/aar-res $T/generated-sources/aapt
mkdir -p $T/classpath $T/aar-res $T/generated-sources/aapt $T/test-config/com/android/tools
packages=()
for f in $T/deps/*; do
  name=$(basename "${f%.*}")
  case "$f" in
    *.jar) cp "$f" $T/classpath/ ;;
    *.aar)
      d=$T/aar-res/$name; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      [ -f "$d/classes.jar" ] && mv "$d/classes.jar" "$T/classpath/$name.jar"
      for l in "$d"/libs/*.jar; do [ -f "$l" ] && mv "$l" "$T/classpath/$name-$(basename "$l")"; done
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      if [ -d "$d/res" ]; then
        # Debian's aapt 1 reads neither aapt2's <id name=".."/> nor android:lStar (API 31).
        find "$d/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e '/android:lStar/d' {} +
      fi ;;
  esac
done
resdirs=()
for r in $T/aar-res/*/res; do [ -d "$r" ] && resdirs+=(-S "$r"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^net.lorrodor.cyneria$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/aapt -F $T/resources.apk
cat > $T/test-config/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=net.lorrodor.cyneria
CONF
python3 - <<'PY'
import os, re
jars = sorted(os.listdir('target/classpath'))
deps = ''.join(f'    <dependency><groupId>local</groupId><artifactId>{j[:-4]}</artifactId><version>1</version>'
               f'<scope>system</scope><systemPath>${{project.basedir}}/target/classpath/{j}</systemPath></dependency>\n' for j in jars)
pom = open('pom.xml').read()
new = re.sub(r'<!--GENERATED-DEPS-->.*<!--/GENERATED-DEPS-->', lambda m: '<!--GENERATED-DEPS-->\n' + deps + '    <!--/GENERATED-DEPS-->', pom, flags=re.S)
if new != pom:
    open('pom.xml', 'w').write(new)
PY
