#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of the AARs the app uses: writes R.java for the
# app and each library package, the packaged resources for Robolectric, and puts the AARs' classes on the
# class paths. Arguments: the project's folder and the build folder.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=()
packages=()
for scope in main test; do
	for aar in "$out/aars/$scope"/*.aar; do
		[ -e "$aar" ] || continue
		dir="$out/aar/$(basename "$aar" .aar)"
		unzip -qo "$aar" -d "$dir"
		classes=$out/classes
		[ "$scope" = test ] && classes=$out/test-classes
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
		if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
	-I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=roid.spikesroid.sonyy_wifi_remote
PROPS
