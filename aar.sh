# Run by Maven: the AARs' classes go on the class path; aapt makes R and the resource APK for Robolectric.
set -e
cd target
pk=es.pridalix.mobile res=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  [ ! -d $d/res ] || { res="$res -S $d/res"; grep -rlZ '<id name=' $d/res | xargs -0r sed -i 's/<id name=/<item type="id" name=/'; }
  pk=$pk:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
mkdir -p gen test-classes/com/android/tools
aapt p -f -m --auto-add-overlay --extra-packages $pk -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -A ../src/main/assets -S ../src/main/res $res -J gen -F app.apk
printf 'android_merged_manifest=%s/../src/main/AndroidManifest.xml\nandroid_resource_apk=%s/app.apk\n' $PWD $PWD > test-classes/com/android/tools/test_config.properties
