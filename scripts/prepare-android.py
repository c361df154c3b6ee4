#!/usr/bin/env python3
"""Build step that Maven runs before javac (generate-sources).

Maven resolves the AARs but puts none of them on a class path, and Debian's aapt 1 can't read
some forms in their res. This script:
  1. unpacks each AAR in target/aars: its classes (and libs/*.jar) into target/classes, its res
     into target/aar-res/<name>, rewritten into forms that aapt 1 takes;
  2. writes values/public.xml, so that each resource named in the first commit's R files keeps
     its id;
  3. runs aapt: R.java for the app and for each AAR package into target/generated-sources/r
     (compiled here into target/classes), and the resource apk target/resources.ap_;
  4. puts android:lStar back into the ColorStateListItem styleable of each R (androidx.core reads
     it);
  5. writes com/android/tools/test_config.properties, through which Robolectric finds the
     manifest and the resource apk.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
# Maven passes its build directory (target/ unless -Dbuild.dir names another).
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
AAR_DIR = os.path.join(TARGET, "aar")
AAR_RES = os.path.join(TARGET, "aar-res")
APP_RES = os.path.join(TARGET, "app-res")
GEN = os.path.join(TARGET, "generated-sources", "r")
CLASSES = os.path.join(TARGET, "classes")
TEST_CLASSES = os.path.join(TARGET, "test-classes")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
RES = os.path.join(ROOT, "src", "main", "res")
APK = os.path.join(TARGET, "resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
JAVA = os.path.join(ROOT, "src", "main", "java")
# The first commit's R files: the app's R (with its types) and the library R$type files.
R_FILES = [os.path.join(JAVA, "com", "eldenor", "semiknow", "R.java")] + [
    os.path.join(d, f) for d, _, fs in os.walk(JAVA) for f in fs if f.startswith("R$") and f.endswith(".java")]
L_STAR = 0x01010647


def unpack_aars():
    packages = []
    os.makedirs(CLASSES, exist_ok=True)
    for name in sorted(os.listdir(AARS)):
        if not name.endswith(".aar"):
            continue
        src = os.path.join(AARS, name)
        base = name[:-4]
        out = os.path.join(AAR_DIR, base)
        stamp = os.path.join(out, ".stamp")
        digest = hashlib.sha1(open(src, "rb").read()).hexdigest()
        if not (os.path.exists(stamp) and open(stamp).read() == digest
                and os.path.exists(os.path.join(CLASSES, ".aar-" + base))):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(out)
            jars = [os.path.join(out, "classes.jar")]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith(".class") and not member.startswith("META-INF/"):
                                z.extract(member, CLASSES)
            open(os.path.join(CLASSES, ".aar-" + base), "w").close()
            open(stamp, "w").write(digest)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            packages.append((base, package, res))
    return packages


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">\s*(-?[\d.]+%)\s*</dimen>",
                  r'<item type="fraction" name="\1">\2</item>', text)

    def styleable(m):
        body = m.group(2)
        seen = set()

        def once(a):
            key = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if key in seen or key == "android:lStar":
                return ""
            seen.add(key)
            if key.startswith("android:"):
                return re.sub(r'\s+format="[^"]*"', "", a.group(0))
            return a.group(0)
        body = re.sub(r'<attr\b[^>]*/>', once, body)
        return m.group(1) + body + m.group(3)
    text = re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)
    return text


def copy_res(src, dst, macros):
    shutil.rmtree(dst, ignore_errors=True)
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            out = os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = rewrite_values(text)
                text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            for name, value in macros.items():
                text = text.replace(name, value)
            open(out, "w", encoding="utf-8").write(text)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            if not folder.startswith("values"):
                continue
            for f in os.listdir(os.path.join(res, folder)):
                if f.endswith(".xml"):
                    text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                    for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text):
                        macros["@macro/" + m.group(1)] = m.group(2).strip()
                    # a percent dimen becomes a fraction, and so do the references to it
                    for m in re.finditer(r"<dimen name=\"([^\"]+)\">\s*-?[\d.]+%\s*</dimen>", text):
                        macros["@dimen/" + m.group(1) + "<"] = "@fraction/" + m.group(1) + "<"
                        macros["@dimen/" + m.group(1) + '"'] = "@fraction/" + m.group(1) + '"'

    return macros


VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
               "bool": "bool", "integer": "integer", "array": "array", "string-array": "array",
               "integer-array": "array", "plurals": "plurals", "fraction": "fraction",
               "drawable": "drawable"}


def defined_resources(res_dirs):
    """Returns {type: set(names)} of what these res folders define."""
    found = {}

    def add(t, n):
        found.setdefault(t, set()).add(n.replace(".", "_"))
    for res in res_dirs:
        for folder in os.listdir(res):
            t = folder.split("-")[0]
            for f in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, f)
                if t == "values":
                    if not f.endswith(".xml") or f == "public.xml":
                        continue
                    text = open(path, encoding="utf-8").read()
                    for m in re.finditer(r"<(\w[\w-]*)\s+([^>]*?)name=\"([^\"]+)\"", text):
                        tag, attrs, name = m.group(1), m.group(2), m.group(3)
                        if tag == "item":
                            tm = re.search(r'type="([^"]+)"', m.group(0))
                            if tm:
                                add(tm.group(1), name)
                        elif tag == "declare-styleable":
                            continue
                        elif tag == "attr":
                            if not name.startswith("android:"):
                                add("attr", name)
                        elif tag in VALUE_TYPES:
                            add(VALUE_TYPES[tag], name)
                else:
                    add(t, f.split(".")[0])
                    if f.endswith(".xml"):
                        text = open(path, encoding="utf-8", errors="replace").read()
                        for m in re.finditer(r'"@\+id/([\w.]+)"', text):
                            add("id", m.group(1))
    return found


def first_commit_ids():
    ids = {}
    for path in R_FILES:
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read()
        fixed = re.search(r"R\$(\w+)\.java$", path)
        current = fixed.group(1) if fixed else None
        for line in text.splitlines():
            m = re.search(r"class (\w+)\s*\{", line)
            if m and not fixed and m.group(1) != "R":
                current = m.group(1)
            m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
            if m and current:
                ids.setdefault((current, m.group(1)), int(m.group(2), 0))
    return ids


def write_public(res_dirs, out_dir):
    defined = defined_resources(res_dirs)
    by_id = {}
    entries = []
    for (t, name), value in sorted(first_commit_ids().items(), key=lambda kv: kv[1]):
        # aapt 1 insists that attr is the first type (0x7f01....), where the first commit's R
        # has anim; so anim and attr ids are left to aapt.
        if t in ("anim", "attr") or name not in defined.get(t, ()) or value in by_id:
            continue
        by_id[value] = name
        entries.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, name, value))
    os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
    with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.write("\n".join(entries))
        f.write("\n</resources>\n")


def patch_lstar(gen):
    for d, _, files in os.walk(gen):
        for f in files:
            if f != "R.java":
                continue
            path = os.path.join(d, f)
            text = open(path, encoding="utf-8").read()
            m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)", text)
            if not m or "ColorStateListItem_android_lStar" in text:
                continue
            values = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
            index = sum(1 for v in values if v < L_STAR)
            values.insert(index, L_STAR)
            text = text[:m.start(2)] + "\n            " + ", ".join("0x%08x" % v for v in values) + "\n        " + text[m.end(2):]

            def shift(n):
                i = int(n.group(2))
                return n.group(1) + str(i + 1 if i >= index else i) + ";"
            text = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);", shift, text)
            text = text.replace("public static final int ColorStateListItem_",
                                "public static final int ColorStateListItem_android_lStar = %d;\n"
                                "        public static final int ColorStateListItem_" % index, 1)
            open(path, "w", encoding="utf-8").write(text)


def inputs_digest():
    h = hashlib.sha1()
    for top in [RES, MANIFEST, os.path.join(ROOT, "src", "main", "assets"), os.path.abspath(__file__)] + R_FILES:
        paths = [top] if os.path.isfile(top) else sorted(
            os.path.join(d, f) for d, _, fs in os.walk(top) for f in fs)
        for path in paths:
            st = os.stat(path)
            h.update(("%s %d %d\n" % (path, st.st_size, st.st_mtime_ns)).encode())
    h.update(" ".join(sorted(os.listdir(AARS))).encode())
    return h.hexdigest()


def main():
    stamp = os.path.join(TARGET, "resources.stamp")
    digest = inputs_digest()
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(APK) \
            and os.path.exists(os.path.join(TEST_CLASSES, "com", "android", "tools", "test_config.properties")):
        return
    packages = unpack_aars()
    macros = collect_macros([res for _, _, res in packages])
    res_dirs = []
    for base, _, res in packages:
        dst = os.path.join(AAR_RES, base)
        copy_res(res, dst, macros)
        res_dirs.append(dst)
    shutil.rmtree(APP_RES, ignore_errors=True)
    if os.path.isdir(RES):
        shutil.copytree(RES, APP_RES)
    else:
        os.makedirs(APP_RES)
    write_public([APP_RES] + res_dirs, APP_RES)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    extra = sorted({p for _, p, _ in packages} - {"com.eldenor.semiknow"})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "-F", APK,
           "--extra-packages", ":".join(extra), "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    patch_lstar(GEN)
    # The generated R classes are compiled here, into the class path of javac's main run: a
    # compiler exclude of the first commit's hand-written R.java would drop the generated one too.
    sources = [os.path.join(d, f) for d, _, fs in os.walk(GEN) for f in fs if f.endswith(".java")]
    result = subprocess.run(["javac", "-nowarn", "--release", "17", "-encoding", "UTF-8", "-d", CLASSES] + sources,
                            capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("javac of the generated R failed")
    # The app's classes hold R's ids as constants: make javac compile them all again.
    shutil.rmtree(os.path.join(TARGET, "maven-status", "maven-compiler-plugin"), ignore_errors=True)
    config = os.path.join(TEST_CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % APK)
        f.write("android_custom_package=com.eldenor.semiknow\n")
    open(stamp, "w").write(digest)


if __name__ == "__main__":
    main()
