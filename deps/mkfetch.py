#!/usr/bin/env python3
"""Writes deps/fetch/pom.xml: every artifact of resolved.txt as a flat list (no transitive ones), typed jar or aar
from its own POM's <packaging>. A KMP root whose -android or -jvm sibling is listed is left out."""
import os, re
here = os.path.dirname(os.path.abspath(__file__))
m2 = os.path.expanduser('~/.m2/repository')
rows = [l.strip().split(':') for l in open(os.path.join(here, 'resolved.txt')) if l.strip()]
names = {g + ':' + a for g, a, v in rows}
deps = []
for g, a, v in rows:
    if g + ':' + a + '-android' in names or g + ':' + a + '-jvm' in names:
        continue
    pom = os.path.join(m2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')
    packaging = 'jar'
    if os.path.exists(pom):
        m = re.search(r'<packaging>(\w+)</packaging>', open(pom, errors='replace').read())
        packaging = m.group(1) if m else 'jar'
    if packaging == 'pom':
        continue
    t = 'aar' if packaging == 'aar' else 'jar'
    deps.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>'
                '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n')
os.makedirs(os.path.join(here, 'fetch'), exist_ok=True)
open(os.path.join(here, 'fetch', 'pom.xml'), 'w').write(f'''<?xml version="1.0" encoding="UTF-8"?>
<!-- Written by mkfetch.py: the flat list of artifacts that prep.sh downloads and unpacks. -->
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>net.lorrodor</groupId>
  <artifactId>cyneria-fetch</artifactId>
  <version>1</version>
  <packaging>pom</packaging>
  <dependencies>
{''.join(deps)}  </dependencies>
</project>
''')
print(len(deps), 'artifacts to fetch')
