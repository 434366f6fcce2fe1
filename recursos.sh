#!/bin/sh
# Called by Maven (generate-sources) after the AARs are copied to target/aar: unzips them, puts
# their classes in target/classes, and runs Debian's aapt to make R and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res="-S src/main/res"
paquetes=""
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        # aapt1 rejects <id name="x"/> in values files.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        paquetes="$paquetes:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${paquetes#:}" -J "$T/generated-sources/r" -F "$T/recursos.apk"
echo "android_resource_apk=$T/recursos.apk" > "$T/test-classes/com/android/tools/test_config.properties"
