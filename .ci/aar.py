#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, puts their jars' classes on the class path and, for the main ones,
generates R with Debian's aapt (API 29), mending what it cannot read.
Usage: aar.py main|test  (run from the project root by the pom)."""
import glob, os, re, shutil, subprocess, sys, zipfile

main = sys.argv[1] == 'main'
aars, classes = ('target/aars', 'target/classes') if main else ('target/test-aars', 'target/test-classes')
unpacked = aars + '-unpacked'
shutil.rmtree(unpacked, ignore_errors=True)
res_dirs, packages = [], []
for aar in sorted(glob.glob(aars + '/*.aar')):
    d = os.path.join(unpacked, os.path.basename(aar)[:-4])
    zipfile.ZipFile(aar).extractall(d)
    for jar in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    if os.path.isdir(d + '/res'):
        res_dirs.append(d + '/res')
    if os.path.exists(d + '/R.txt') and os.path.getsize(d + '/R.txt'):
        packages.append(re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1))
if not main:
    sys.exit(0)
for f in glob.glob(unpacked + '/*/res/values*/*.xml'):
    s = open(f, encoding='utf-8').read()
    t = re.sub(r'<id name=', '<item type="id" name=', s)
    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
shutil.rmtree('target/generated-sources/r', ignore_errors=True)
os.makedirs('target/generated-sources/r')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml']
if os.path.isdir('src/main/res'):
    res_dirs.insert(0, 'src/main/res')  # first, so that the app's resources win
for r in res_dirs:
    cmd += ['-S', r]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', 'target/generated-sources/r',
        '-F', 'target/resources.ap_', '--custom-package', 'yo.app', '--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)
for f in glob.glob('target/generated-sources/r/**/R.java', recursive=True):
    s = open(f).read()
    t = re.sub(r'(\n(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);)',
               r'\1\n\2public static \3int ColorStateListItem_android_lStar = \4;', s)
    if t != s:
        open(f, 'w').write(t)
