#!/bin/bash
# Unpacks every AAR (classes and libs onto target/classes), then runs aapt once over the app's and
# the AARs' resources: R sources into target/r, the resource apk into target/resources.ap_.
set -e
BD="$1"; AARS="$2"; ROOT="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$BD/aars" "$BD/classes" "$BD/r"
RES_ARGS=(); PKGS=()
IFS=':' read -ra LIST <<< "$AARS"
for aar in "${LIST[@]}"; do
    [ -f "$aar" ] || continue
    dir="$BD/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$BD/classes" -x 'META-INF/*'
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$BD/classes" -x 'META-INF/*'; done
        if [ -d "$dir/res" ]; then
            # aapt1 reads neither <id name=...> nor a format on redefined android: attributes.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
                -e 's/(<attr )format="[^"]*" (name="android:)/\1\2/g' \
                -e 's/android:lStar/android:fontVariationSettings/g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=':'; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
    -A "$ROOT/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$BD/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$BD/resources.ap_"
# android:lStar (API 31) is not in framework-res: core's colour lists read it under its own name.
find "$BD/r" -name R.java -exec sed -i 's/ColorStateListItem_android_fontVariationSettings/ColorStateListItem_android_lStar/' {} +
