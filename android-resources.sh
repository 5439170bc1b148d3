#!/usr/bin/env bash
# Called by the Maven build (initialize phase): unpacks the AARs that Maven copied, puts their
# classes on the class path, and runs Debian's aapt to make R (for the app, jporolibs and every
# library package) and the resources apk that Robolectric reads.
# Usage: android-resources.sh <build dir> <R source dir> <framework-res.apk>
set -e
B=$1; R=$2; FRAMEWORK=$3
mkdir -p "$B/classes" "$B/test-classes" "$R"
RES=""; PKGS="com.cylerix.jporolibs"
for f in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    out="$B/classes"
    case "$d" in */androidx.test*) out="$B/test-classes";; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.core repeats the support library's resources (with other attribute formats): its R
  # is made from those.
  case "$p" in androidx.core) ;; *) if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi;; esac
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
aapt package -f -m --auto-add-overlay -J "$R" -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -0 "" -A src/main/assets -I "$FRAMEWORK" --extra-packages "$PKGS" -F "$B/resources.ap_"
