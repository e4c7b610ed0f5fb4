#!/bin/bash
# Unpacks the AAR dependencies that Maven copied, puts their classes on the class path and runs
# Debian's aapt over the app's and the libraries' resources: it writes R for the app and for every
# library package, and the resource apk that Robolectric loads. Called by pom.xml with the build folder.
set -euo pipefail
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
classes="$out/classes"; testclasses="$out/test-classes"; gen="$out/generated-sources/r"
mkdir -p "$classes" "$testclasses" "$gen"

unpack() { # unpack <aar folder> <classes folder>: each AAR into <aar folder>/<name>/, its jars into the classes
	for aar in "$1"/*.aar; do
		dir="${aar%.aar}"
		rm -rf "$dir"; mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
		done
	done
}
unpack "$out/aar/main" "$classes"
unpack "$out/aar/test" "$testclasses"

resdirs=(-S "$base/src/main/res")
packages=()
for dir in "$out"/aar/main/*/; do
	if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
	if [ -f "$dir/AndroidManifest.xml" ]; then
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		if [ -n "$pkg" ]; then packages+=("$pkg"); fi
	fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"

mkdir -p "$testclasses/com/android/tools"
echo "android_resource_apk=$out/resources.ap_" > "$testclasses/com/android/tools/test_config.properties"
