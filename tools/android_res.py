#!/usr/bin/env python3
"""Run by Maven (generate-sources). Unpacks the AARs copied to target/aars (classes into target/classes, test-only ones
into target/test-classes) and links every resource with Debian's aapt into target/resources.ap_, writing an R class
for each library package (target/generated-sources/r). The app's R is the committed R.java: a values/public.xml made
from it keeps its ids."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
APP_R = 'src/main/java/com/zenlevio/longevity/R.java'
LSTAR = 0x01010647  # android:lStar, unknown to aapt 10's framework-res
for d in (f'{T}/aar', f'{T}/res', f'{T}/generated-sources/r'):
    shutil.rmtree(d, ignore_errors=True)

main = sorted(os.listdir(f'{T}/aars/main'))
aars = [(f'{T}/aars/main/{a}', 'classes') for a in main]
aars += [(f'{T}/aars/all/{a}', 'test-classes') for a in sorted(os.listdir(f'{T}/aars/all')) if a not in main]
res, packages = [], []
for aar, classes in aars:
    d = f'{T}/aar/{os.path.basename(aar)[:-4]}'
    zipfile.ZipFile(aar).extractall(d)
    for jar in glob.glob(f'{d}/classes.jar') + glob.glob(f'{d}/libs/*.jar'):
        zipfile.ZipFile(jar).extractall(f'{T}/{classes}')
    for xml in glob.glob(f'{d}/res/values*/*.xml'):
        text = open(xml, encoding='utf-8').read()
        fixed = re.sub(r'<id (name="[^"]*")\s*/>', r'<item type="id" \1/>', text).replace('<attr name="android:lStar"/>', '')
        if fixed != text:
            open(xml, 'w', encoding='utf-8').write(fixed)
    if os.path.isdir(f'{d}/res'):
        res.append(f'{d}/res')
    if os.path.exists(f'{d}/R.txt') and os.path.getsize(f'{d}/R.txt'):
        packages.append(re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1))

shutil.copytree('src/main/res', f'{T}/res')
os.makedirs(f'{T}/generated-sources/r')
public, kind = [], None
for line in open(APP_R):
    m = re.search(r'class (\w+) \{', line)
    kind = m.group(1) if m and m.group(1) != 'R' else kind
    m = re.search(r'int (\w+) = (\d+);', line)
    if m:
        name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
        public.append(f'    <public type="{kind}" name="{name}" id="0x{int(m.group(2)):08x}"/>\n')
with open(f'{T}/res/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(public) + '</resources>\n')

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', f'{T}/generated-sources/r',
       '-F', f'{T}/resources.ap_', '--extra-packages', ':'.join(sorted(set(packages)))]
cmd += ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
for r in [f'{T}/res'] + res:
    cmd += ['-S', r]
if subprocess.run(cmd).returncode:
    sys.exit('aapt failed')
os.remove(f'{T}/generated-sources/r/{APP_R[len("src/main/java/"):]}')


def add_lstar(m):
    """Puts android:lStar back into ColorStateListItem (sorted) with its index fields renumbered."""
    values = [int(v, 16) for v in re.findall(r'0x[0-9a-f]+', m.group(1))]
    named = {n: values[int(i)] for n, i in re.findall(r'int ColorStateListItem_(\w+) = (\d+);', m.group(0))}
    named['android_lStar'] = LSTAR
    order = sorted(named, key=named.get)
    fields = ''.join(f'        public static final int ColorStateListItem_{n} = {i};\n' for i, n in enumerate(order))
    array = ', '.join(f'0x{named[n]:08x}' for n in order)
    return f'public static final int[] ColorStateListItem = {{ {array} }};\n{fields}        '


for java in glob.glob(f'{T}/generated-sources/r/**/R.java', recursive=True):
    text = open(java).read()
    text = re.sub(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};.*?(?=public static final int\[\] '
                  r'(?!ColorStateListItem))', add_lstar, text, flags=re.S)
    open(java, 'w').write(text)
