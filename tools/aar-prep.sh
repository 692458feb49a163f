#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (after dependency:copy-dependencies put the .aar files
# in target/aar-files; with -Paapt-android-all-14 dependency:copy also put android-all 14 in target/aapt).
# 1. unpacks every AAR, 2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes so both
# kotlinc and javac (and surefire) see them, 3. makes the AAR res/ digestible for aapt v1,
# 4. links app + library resources with aapt v1 -> target/aapt/resources.ap_ + R.java for the app
# package and every library package, 5. compiles the R classes into target/classes,
# 6. builds the JNI stand-in stubs/analitics.c into target/native.
# usage: aar-prep.sh BASEDIR BUILD_DIR JAVA_HOME APP_PACKAGE FRAMEWORK FRAMEWORK_API
#   FRAMEWORK: what aapt -I gets; FRAMEWORK_API: its API level (34 for android-all 14, 29 for Debian's
#   /usr/share/android-framework-res/framework-res.apk)
set -euo pipefail
base=$1; target=$2; jhome=$3; pkg=$4; framework=$5; fwapi=$6
aarfiles=$target/aar-files; aar=$target/aar; classes=$target/classes
gen=$target/generated-sources/r; apkdir=$target/aapt
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "aapt framework $framework missing (apt-get install -y android-framework-res)" >&2; exit 1; }
rm -rf "$aar" "$gen"; mkdir -p "$aar" "$gen" "$classes" "$apkdir"

# 1+2: unpack AARs, merge their classes into target/classes
for f in "$aarfiles"/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$aar/$n"; unzip -q -o "$f" -d "$aar/$n"
  for j in "$aar/$n/classes.jar" "$aar/$n"/libs/*.jar; do
    [ -f "$j" ] || continue
    { unzip -qq -o "$j" -d "$classes" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; } 2>&1 | { grep -v '^caution' || true; }
  done
done

# 3: aapt2-isms -> aapt v1 (<id>, <macro>, % dimens, android:attr format redefinitions, @id forward refs)
aapt dump resources "$framework" 2>/dev/null | grep -oE 'spec resource 0x[0-9a-f]+ android:[a-z]+/[A-Za-z0-9_.]+' \
  | awk '{print $4}' | sort -u > "$target/framework-names.txt"
python3 "$base/tools/prep_res.py" "$aar" "$target/framework-names.txt" "$fwapi"

# 4: link. App res first (wins over libraries), then each library's res; R for every package
S=(); P=()
for d in "$aar"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  S+=(-S "$d/res"); P+=("$p")
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "${S[@]}" -A "$base/src/main/assets" \
  -J "$gen" --custom-package "$pkg" --extra-packages "$extra" \
  -F "$apkdir/resources.ap_"

# 4b: styleable attrs the framework lacks (android:lStar with API 29) were removed before linking;
# library bytecode still reads R.styleable.<S>_android_<attr>: alias it to the app-namespace <S>_<attr>
while read -r st at; do
  grep -rl --include=R.java "int ${st}_${at} = " "$gen" | xargs -r sed -i -E \
    "s/^( *)public static final int ${st}_${at} = ([0-9]+);/&\n\1public static final int ${st}_android_${at} = \2;/"
done < "$aar/removed-styleable-attrs.txt"

# 5: compile all R.java (comments stripped first: 115 MB -> 24 MB of source, javac ~7 s)
python3 - "$gen" <<'PY'
import os, re, sys
for dp, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        p = os.path.join(dp, f); s = open(p).read()
        s = re.sub(r'/\*.*?\*/', '', s, flags=re.S); s = re.sub(r'\n\s*\n', '\n', s)
        open(p, 'w').write(s)
PY
"$jhome/bin/javac" -J-Xmx2g -nowarn -encoding UTF-8 -d "$classes" $(find "$gen" -name R.java)

# 6: the JNI stand-in for the native library "analitics" (stubs/analitics.c)
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libanalitics.so" "$base/stubs/analitics.c"
echo "aar-prep: ${#P[@]} library resource packages, $(find "$gen" -name R.java | wc -l) R classes, resources.ap_ $(stat -c %s "$apkdir/resources.ap_") bytes"
