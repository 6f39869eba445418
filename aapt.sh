#!/bin/sh
# Run by the build (process-sources): unpacks each AAR, links the app's and the libraries'
# resources with aapt into target/app.apk, and compiles every R class into target/classes.
set -e
cd target
rm -rf aarx gen && mkdir -p aarx gen classes
pk=; rs=
for a in aar/*.aar; do
  d=aarx/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    [ ! -f "$d/res/values/values.xml" ] || sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    rs="$rs -S $d/res"
  fi
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $rs \
  --extra-packages "${pk#:}" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
