#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (androidx.test:monitor's on the test class path only), and
# makes R, the support libraries' R classes and the resource APK that Robolectric reads, in one
# run of Debian's aapt.
set -euo pipefail
target=$1 framework=$2
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for f in "$target"/aar-files/*.aar; do
    d=$aars/$(basename "$f" .aar)
    [ -d "$d" ] || python3 -m zipfile -e "$f" "$d"
    [ -f "$d/classes.jar" ] || continue
    case $(basename "$d") in
        monitor) python3 -m zipfile -e "$d/classes.jar" "$target/test-classes" ;;
        *) python3 -m zipfile -e "$d/classes.jar" "$target/classes" ;;
    esac
done
res=() packages=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 16 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
