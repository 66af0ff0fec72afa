#!/bin/bash
# Unpacks the AARs' classes; aapt links all resources.
set -e
cd target && rm -rf aarx r && mkdir -p aarx r classes
res=() pk=()
for a in dependency/*.aar; do
  d=aarx/$(basename $a) && unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res+=(-S $d/res) && find $d/res -name 'values*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/;/android:lStar/d' {} +
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages $(IFS=:; echo "${pk[*]}")
javac -d classes $(find r -name R.java)
