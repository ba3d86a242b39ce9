#!/usr/bin/env bash
# Opens the Android libraries (.aar), compiles the resources with Debian's aapt (R ids pinned to the
# committed R.java), and makes the portal stand-in's key store and hosts file for the tests.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/res" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt"

# Each aar's classes go into target/classes, so javac and the tests find them on the classpath.
RES_ARGS=() PACKAGES=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# public.xml pins every resource that R.java names and res/ defines (ids always) to R.java's value.
cp -r src/main/res "$T/res"
python3 - "$T/res" > "$T/res/values/public.xml" <<'PY'
import os, re, sys
res = sys.argv[1]
defined = {}  # (type, name as R.java writes it) -> name in res
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            defined[kind, name.split(".")[0]] = name.split(".")[0]
            continue
        text = open(os.path.join(res, folder, name), encoding="utf-8").read()
        for tag, attrs in re.findall(r"<([\w-]+)\s+([^>]*)>", text):
            m, t = re.search(r'name="([^"]+)"', attrs), re.search(r'type="([^"]+)"', attrs)
            kind2 = t.group(1) if tag == "item" and t else tag.replace("-array", "")
            if m:
                defined[kind2, m.group(1).replace(".", "_")] = m.group(1)
java = open("src/main/java/edu/solronex/usfconnect/R.java", encoding="utf-8").read()
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for kind, body in re.findall(r"class (\w+) \{(.*?)\n    \}", java, re.S):
    for name, value in re.findall(r"int (\w+) = (\d+);", body):
        if kind in ("attr", "styleable"):
            continue
        if kind == "id" and (kind, name) not in defined:
            print(f'    <item type="id" name="{name}"/>')
        elif kind != "id" and (kind, name) not in defined:
            continue
        print(f'    <public type="{kind}" name="{defined.get((kind, name), name)}" id="0x{int(value):08x}"/>')
print("</resources>")
PY

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res" "${RES_ARGS[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
# The app's own R is the committed one.
rm "$T/generated-sources/aapt/edu/solronex/usfconnect/R.java"

# The portal stand-in's TLS key store and the hosts file that sends its names to this machine.
[ -f "$T/portal.jks" ] || keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias portal \
    -dname CN=portal.example -ext SAN=dns:www.university.example,dns:www.campus.example,dns:portal.example \
    -keystore "$T/portal.jks" -storepass portal123 -keypass portal123 2>/dev/null
echo "127.0.0.1 www.university.example www.campus.example portal.example" > "$T/hosts"
