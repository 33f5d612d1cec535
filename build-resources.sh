#!/bin/bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt over the app's and the AARs'
# resources: it writes R.java (the app's, com.brightcove.ssai's and each AAR's) and the resource package
# that Robolectric loads. Run by Maven in the generate-sources phase.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=(com.brightcove.ssai)
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case " androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate com.brightcove.iab " in
      *" $pkg "*) ;; *) pkgs+=("$pkg") ;;
    esac
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
