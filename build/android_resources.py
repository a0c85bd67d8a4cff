#!/usr/bin/env python3
"""Android resources and AAR classes for a Maven build without the Android SDK.

Run by exec-maven-plugin at generate-sources, from the project root, with the framework-res.apk to
link against. It reads target/aar-paths.txt (written by maven-dependency-plugin) and:
  1. unpacks each AAR: its classes.jar and libs/*.jar into target/classes (Maven puts no AAR on a
     class path), its res/ into target/aar/<name>/res, rewritten where Debian's aapt v1 can't read it;
  2. links src/main/res and the AARs' res with aapt into target/resources.ap_ and the app's R;
  3. writes an R class for each library package from its own R.txt with the linked ids;
  4. compiles the R classes into target/classes;
  5. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = sys.argv[1]
APP_PACKAGE = 'com.quavebex.dominos'
TARGET = os.path.abspath('target')
CLASSES = os.path.join(TARGET, 'classes')
AAR_DIR = os.path.join(TARGET, 'aar')
GEN = os.path.join(TARGET, 'generated-r')


def unpack(aar):
    name = os.path.basename(aar)[:-len('.aar')]
    out = os.path.join(AAR_DIR, name)
    if os.path.isdir(out):
        shutil.rmtree(out)
    os.makedirs(out)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for entry in j.namelist():
                    if not entry.startswith('META-INF/') or entry.startswith('META-INF/services/') or entry.endswith('.kotlin_module'):
                        j.extract(entry, CLASSES)
    package = None
    manifest = os.path.join(out, 'AndroidManifest.xml')
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
        package = m.group(1) if m else None
    return out, package


def qualifier_too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) >= 30


def rewrite_res(res):
    """Rewrites what aapt v1 rejects in modern AAR resources, in place."""
    for folder in os.listdir(res):
        if qualifier_too_new(folder):
            shutil.rmtree(os.path.join(res, folder))
    macros = {}
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    inline_count = 0
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        folder = os.path.basename(os.path.dirname(path))
        text = open(path, encoding='utf-8').read()
        orig = text
        if macros:
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
        if folder.startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', fix_styleable, text, flags=re.S)
        else:
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'android:lStar="[^"]*"', '', text)
            if '<aapt:attr' in text:
                text, inline_count = extract_inline(res, path, text, inline_count)
        if text != orig:
            open(path, 'w', encoding='utf-8').write(text)


def fix_styleable(match):
    block = match.group(0)
    seen = set()

    def attr(m):
        tag = m.group(0)
        name = re.search(r'name="([^"]+)"', tag).group(1)
        if name == 'android:lStar':
            name = 'lStar'
            tag = tag.replace('android:lStar', 'lStar')
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):
            tag = re.sub(r'\s+format="[^"]*"', '', tag)
        return tag

    return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', attr, block, flags=re.S)


def extract_inline(res, path, text, count):
    """Moves each <aapt:attr name="x"><tag .../></aapt:attr> into a drawable file of its own."""
    base = os.path.splitext(os.path.basename(path))[0]
    folder = os.path.basename(os.path.dirname(path))
    qualifier = folder[folder.index('-'):] if '-' in folder else ''

    def repl(m):
        nonlocal count
        attr, body = m.group(1), m.group(2).strip()
        count += 1
        name = '%s__inline_%d' % (base, count)
        kind = 'drawable' if not body.startswith('<objectAnimator') and not body.startswith('<set') \
            else ('animator' if 'Animator' in body or body.startswith('<set') else 'drawable')
        out_dir = os.path.join(res, kind + qualifier)
        os.makedirs(out_dir, exist_ok=True)
        ns = ' xmlns:android="http://schemas.android.com/apk/res/android"'
        body = re.sub(r'^(<[A-Za-z-]+)', lambda t: t.group(1) + ns, body, count=1) if 'xmlns:android' not in body.split('>')[0] else body
        open(os.path.join(out_dir, name + '.xml'), 'w', encoding='utf-8').write(
            '<?xml version="1.0" encoding="utf-8"?>\n' + body + '\n')
        return ' %s="@%s/%s"' % (attr, kind, name)

    # innermost first, so nested inline resources become files of their own too
    pattern = re.compile(r'\s*<aapt:attr name="([^"]+)">\s*((?:(?!<aapt:attr).)*?)\s*</aapt:attr>', re.S)
    while True:
        new = pattern.sub(lambda m: '\x00' + repl(m) + '\x00', text, count=1)
        if new == text:
            break
        # the attribute moves onto the parent element's start tag
        new = re.sub(r'(<[A-Za-z][^<>\x00]*?)(/?>)(\s*)\x00 ([^\x00]*)\x00', r'\1 \4\2\3', new, count=1, flags=re.S)
        text = new
    return text, count


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, values, path):
    lines = ['package %s;' % package, '', 'public final class R {']
    by_type = {}
    for (rtype, name), (jtype, _) in names.items():
        by_type.setdefault(rtype, []).append((name, jtype))
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        for name, jtype in sorted(by_type[rtype]):
            value = values.get((rtype, name), (jtype, '{}' if jtype == 'int[]' else '0'))[1]
            if jtype == 'int[]':
                lines.append('    public static int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    aars = [p for p in open(os.path.join(TARGET, 'aar-paths.txt')).read().strip().split(os.pathsep) if p]
    libs = []
    for aar in aars:
        out, package = unpack(aar)
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            rewrite_res(res)
        libs.append((out, package))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', GEN,
           '--output-text-symbols', TARGET, '-F', os.path.join(TARGET, 'resources.ap_'), '-S', 'src/main/res']
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, 'res')):
            cmd += ['-S', os.path.join(out, 'res')]
    subprocess.run(cmd, check=True)
    values = read_symbols(os.path.join(TARGET, 'R.txt'))
    packages = {}
    for out, package in libs:
        rtxt = os.path.join(out, 'R.txt')
        if package and package != APP_PACKAGE and os.path.exists(rtxt) and os.path.getsize(rtxt):
            packages.setdefault(package, {}).update(read_symbols(rtxt))
    for package, names in packages.items():
        write_r(package, names, values, os.path.join(GEN, *package.split('.'), 'R.java'))
    sources = glob.glob(os.path.join(GEN, '**', '*.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', CLASSES] + sources, check=True)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
