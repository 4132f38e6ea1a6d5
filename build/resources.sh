# Run by Maven at generate-sources (pom.xml), from the project folder, with the local Maven repository as $1.
# Unpacks each AAR, jetifies the two built against the old support library, puts their classes into
# target/classes (those of test libraries into target/test-libs), and makes R and the resource table (target/resources.ap_) with Debian's aapt.
t=target
mkdir -p $t/classes $t/test-libs $t/test-classes/com/android/tools $t/generated-sources/r
jetifier=$(find "$1/com/android/tools/build/jetifier" "$1/org/ow2/asm" "$1/org/jdom/jdom2/2.0.6" "$1/com/google/code/gson/gson/2.8.0" \
    "$1/org/jetbrains/kotlin/kotlin-stdlib/1.3.71" -name '*-[0-9b]*.jar' | grep -v '/asm[^/]*/[0-79]' | tr '\n' :)
cd $t/aar
for old in pagerslidingtabstrip picasso; do
    f=$(ls $old-*.aar | grep -v jetified)
    [ -f "jetified-$f" ] || printf '%s\n' \
        "import com.android.tools.build.jetifier.processor.*;" \
        "Processor.Companion.createProcessor3(com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, true, null).transform(java.util.Set.of(new FileMapping(new File(\"$f\"), new File(\"jetified-$f\"))), false);" \
        "/exit" | jshell --class-path "$jetifier" /dev/stdin
done
res=""; packages="androidx.media:org.osmdroid.library"
for a in *.aar; do
    [ -f "jetified-$a" ] && continue
    d=${a%.aar}
    if [ ! -d "$d" ]; then mkdir "$d"; (cd "$d" && unzip -qo "../$a"); fi
    [ -f "$d/classes.jar" ] && (cd ../classes && unzip -qo "../aar/$d/classes.jar" -x 'META-INF/*')
    [ -d "$d/res" ] && res="$res -S $t/aar/$d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
cd ../aar-test
for a in *.aar; do
    if [ ! -f "../aar/$a" ]; then
        unzip -qo -p "$a" classes.jar > "../$a.jar" && (cd ../test-libs && unzip -qo "../$a.jar" -x 'META-INF/*')
    fi
done
cd ../..
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F $t/resources.ap_
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$t/resources.ap_" \
    "android_custom_package=com.application.serviciiclient" > $t/test-classes/com/android/tools/test_config.properties
