#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the androidx .aar files into target/classes,
# and runs aapt to make R and the compiled resources that Robolectric loads.
set -euo pipefail
repo=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/res $t/aar/x
pkgs=() ; resdirs=()
for a in $t/aar/*.aar $t/aar/*.jar; do
  [ -f "$a" ] || continue
  n=$(basename "$a"); n=${n%.*}
  case "$a" in
    *.jar) unzip -qo "$a" -d $t/classes -x 'META-INF/*' ;;
    *.aar)
      d=$t/aar/x/$n; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
      if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi ;;
  esac
done
mkdir -p $t/aar/monitor
unzip -qo "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d $t/aar/monitor 2>/dev/null || true
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/res/resources.ap_
