#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) as:
#   bash src/build/aapt.sh <basedir> <build directory>
# Needs: the AARs and the apklib copied by maven-dependency-plugin into <build>/aar/main and <build>/aar/test,
#        Debian's aapt and android-framework-res.
# Does:  1. unpacks every AAR and apklib into <build>/aar-exploded/{main,test}/<name>/
#        2. puts the classes of main AARs (classes.jar, libs/*.jar) into <build>/classes,
#           and of test AARs into <build>/test-classes, so javac and surefire see them;
#           an apklib's src/ goes to <build>/generated-sources/apklib, compiled with the app
#        3. runs aapt once: R.java for the app and for each library that has resources
#           (--extra-packages) into <build>/generated-sources/r, and the resource
#           APK <build>/resources.ap_ that Robolectric's binary resources load.
set -euo pipefail

BASE=$1
BUILD=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$BUILD/generated-sources/r
LIBSRC=$BUILD/generated-sources/apklib
EXPLODED=$BUILD/aar-exploded

extract() { # archive destination
    local archive=$1 dest=$2
    mkdir -p "$dest"
    if command -v unzip >/dev/null; then
        unzip -q -o "$archive" -d "$dest"
    else
        (cd "$dest" && jar xf "$archive")
    fi
}

# Up to date: nothing (app res, manifest, assets, AARs, this script) newer than the last APK.
# (After removing an AAR dependency run `mvn clean`: its classes stay in target/classes.)
if [ -f "$BUILD/resources.ap_" ] && [ -d "$GEN/com" ] &&
   [ -z "$(find "$APP_RES" "$MANIFEST" "$BUILD/aar" "$0" $( [ -d "$ASSETS" ] && echo "$ASSETS") \
           -newer "$BUILD/resources.ap_" -print -quit)" ]; then
    echo "aapt.sh: resources up to date"
    exit 0
fi

rm -rf "$EXPLODED" "$GEN" "$LIBSRC"
mkdir -p "$GEN" "$LIBSRC" "$BUILD/classes" "$BUILD/test-classes"

for scope in main test; do
    if [ "$scope" = main ]; then out=$BUILD/classes; else out=$BUILD/test-classes; fi
    for aar in "$BUILD"/aar/$scope/*.aar "$BUILD"/aar/$scope/*.apklib; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar"); dir=$EXPLODED/$scope/${name%.*}
        extract "$aar" "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # skip a missing or empty jar (crashreport 4.0.4's classes.jar is a 22-byte empty zip)
            if [ -e "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ]; then
                extract "$jar" "$out"
            fi
        done
        if [ -d "$dir/src" ]; then
            cp -r "$dir/src/." "$LIBSRC/"
        fi
    done
    rm -f "$out/META-INF/MANIFEST.MF"
done

# Resource directories: the app's first, then each main library's res/, and the package
# of every library with resources, for --extra-packages (its classes use <package>.R).
res_args=(-S "$APP_RES")
packages=()
for dir in "$EXPLODED"/main/*; do
    if [ ! -d "$dir/res" ] || [ -z "$(ls -A "$dir/res")" ]; then
        continue
    fi
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}"
     -I "$FRAMEWORK_RES"
     -J "$GEN" -F "$BUILD/resources.ap_"
     --extra-packages "$extra")
echo "${cmd[*]}" > "$BUILD/aapt-command.txt"
"${cmd[@]}"
