#!/usr/bin/env python3
"""Resolves deps/pom.xml the way Gradle would: every g:a gets the highest version seen in the graph.
Runs dependency:tree (collects POMs only), pins each g:a (jar and aar keys) in the PINS block, and repeats
until nothing changes. Writes deps/resolved.txt (g:a:v per line)."""
import os, re, subprocess, sys
here = os.path.dirname(os.path.abspath(__file__))
pom = os.path.join(here, 'pom.xml')
force = {}
for line in open(os.path.join(here, 'force.txt')):
    line = line.strip()
    if line and not line.startswith('#'):
        g, a, v = line.split(':')
        force[g + ':' + a] = v

def key(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ''))
        else:
            m = re.match(r'([a-zA-Z]+)(\d*)', p)
            rank = {'alpha': -3, 'beta': -2, 'rc': -1}.get(m.group(1).lower() if m else '', 0) if m else 0
            out.append((1 if rank == 0 else 0, rank, int(m.group(2)) if m and m.group(2) else 0))
    return out + [(1, 0, 0)]

def write_pins(pins):
    text = open(pom).read()
    body = ''.join(
        f'    <dependency><groupId>{ga.split(":")[0]}</groupId><artifactId>{ga.split(":")[1]}</artifactId><version>{v}</version>{t}</dependency>\n'
        for ga, v in sorted(pins.items()) for t in ('', '<type>aar</type>'))
    text = re.sub(r'<!--PINS-->.*<!--/PINS-->', '<!--PINS-->\n' + body + '<!--/PINS-->', text, flags=re.S)
    open(pom, 'w').write(text)

direct = re.sub(r'<!--PINS-->.*<!--/PINS-->', '', open(pom).read(), flags=re.S)
pins = {g + ':' + a: v for g, a, v in re.findall(
    r'<groupId>(.*?)</groupId><artifactId>(.*?)</artifactId><version>(.*?)</version>', direct)}
pins.update(force)
out = os.path.join(here, 'tree.txt')
for rnd in range(30):
    write_pins(pins)
    r = subprocess.run(['mvn', '-B', '-f', pom, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                        '-Dverbose', '-DoutputFile=' + out], capture_output=True, text=True)
    seen = {}
    if r.returncode != 0:
        m = re.search(r'version conflict among \[(.*?)\]\]?', r.stdout)
        n = re.search(r'No versions available for ([\w.\-]+):([\w.\-]+):\w+:\[([\w.\-]+)\]', r.stdout)
        if m:
            for g, a, v in re.findall(r'([\w.\-]+):([\w.\-]+):(?:\w+:)?\[?([\w.\-]+)\]?', m.group(1)):
                seen.setdefault(g + ':' + a, set()).add(v)
        elif n:  # the exact version is not served: take the group's highest pinned version
            g, a, v = n.groups()
            same = [pv for ga, pv in pins.items() if ga.startswith(g + ':')]
            if not same or g + ':' + a in pins:
                sys.exit(r.stdout[-4000:])
            seen[g + ':' + a] = {max(same, key=key)}
        else:
            sys.exit(r.stdout[-4000:])
    else:
        for line in open(out):
            for g, a, rest in re.findall(r'([\w.\-]+):([\w.\-]+):(?:jar|aar|pom|bundle):([^\s)]+)', line):
                fields = rest.split(':')
                v = fields[-2] if len(fields) >= 2 else fields[0]
                seen.setdefault(g + ':' + a, set()).add(v)
            for g, a, v in re.findall(r'([\w.\-]+):([\w.\-]+):(?:jar|aar):[^\s]*? - omitted for conflict with ([\w.\-]+)', line):
                seen.setdefault(g + ':' + a, set()).add(v)
            for g, a, v in re.findall(r'([\w.\-]+):([\w.\-]+):(?:jar|aar|bundle):.*?managed from \[?([\w.\-]+)\]?[;)]', line):
                seen.setdefault(g + ':' + a, set()).add(v)
    new = dict(pins)
    for ga, vs in seen.items():
        if ga in force:
            continue
        best = max(vs, key=key)
        if ga not in new or key(best) > key(new[ga]):
            new[ga] = best
    if new == pins and r.returncode == 0:
        break
    print(f'round {rnd}: {len(new)} pins, {sum(1 for k in new if new.get(k) != pins.get(k))} changed', flush=True)
    pins = new
else:
    sys.exit('no fixed point')
names = set()
for line in open(out):
    for g, a in re.findall(r'([\w.\-]+):([\w.\-]+):(?:jar|aar|pom|bundle):', line):
        names.add(g + ':' + a)
names.discard('net.lorrodor:cyneria-deps')
with open(os.path.join(here, 'resolved.txt'), 'w') as f:
    for ga in sorted(names):
        f.write(f'{ga}:{pins[ga]}\n')
print(len(names), 'artifacts')
