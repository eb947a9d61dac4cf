#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs and the apklib that maven-dependency-plugin
# copied into target/aar and target/aar-test, puts their classes.jar on the class paths, and runs
# Debian's aapt over the app's and the libraries' res/ to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
for f in $t/aar/*.aar $t/aar/*.apklib $t/aar-test/*.aar; do
  d=${f%.*}_${f##*.}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case $f in
    $t/aar-test/*) out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ $out = $t/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
