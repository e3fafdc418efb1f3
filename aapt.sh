#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and their
# resources are linked with the app's by aapt into target/resources.ap_, with an R class for each
# library package in target/gen. The app's own R is src/main/java/com/example/jstvonline/R.java.
set -euo pipefail
mkdir -p target/classes target/gen
res=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm target/gen/com/example/jstvonline/R.java
