#!/usr/bin/env bash
# Packs the manifest, res/ and the assets (with caorle.sqlite made from src/main/sql/caorle.sql)
# with Debian's aapt, and writes the test_config.properties through which Robolectric finds them.
# It also takes classes.jar out of the androidx.test:monitor AAR for the test class path.
# The committed R.java stays the R the code compiles against: aapt writes no R here.
set -euo pipefail
main="$(cd "$(dirname "$0")/../src/main" && pwd)"
target="$1"
assets="$target/assets"

rm -rf "$assets"
mkdir -p "$assets" "$target/test-classes/com/android/tools"
(cd "$target/monitor" && jar xf monitor.aar classes.jar)
cp "$main"/assets/* "$assets/"
sqlite3 "$assets/caorle.sqlite" < "$main/sql/caorle.sql"

aapt package -f --auto-add-overlay \
	-M "$main/AndroidManifest.xml" \
	-S "$main/res" \
	-A "$assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.si.aroundcaorle1
PROPS
