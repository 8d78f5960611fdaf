#!/usr/bin/env python3
"""Writes pom.xml's pins (<!-- pins -->) and flat dependency list (<!-- deps -->) from tools/deps.roots.

Versions as Gradle picks them for androidx: the highest requested wins; an androidx POM's dependencyManagement (its
published constraints) is a request; an androidx group (androidx.test aside) gets one version where that one is served.
Main modules are resolved first and test modules cannot raise them (Maven has one version for both class paths).
POMs come from ~/.m2, fetched there by mvn when missing. Re-run after editing the roots.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET
from collections import defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
EXCL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'


def vkey(v):
    return [(1, int(t)) if t.isdigit() else (0, t.lower()) for t in re.findall(r'\d+|[a-zA-Z]+', v)] + [(0.5, '')]


def path(g, a, v):
    return f'{REPO}/{g.replace(".", "/")}/{a}/{v}/{a}-{v}.pom'


def fetch(gavs, must=True):
    gavs = sorted({x for x in gavs if not os.path.exists(path(*x))})
    if not gavs:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type>{EXCL}</dependency>' for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(f'{d}/pom.xml', 'w') as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>t'
                    f'</groupId><artifactId>t</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], stdout=subprocess.DEVNULL,
                       stderr=subprocess.DEVNULL)
    for g, a, v in gavs:
        if not os.path.exists(path(g, a, v)):
            subprocess.run(['mvn', '-B', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                           stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if must and not os.path.exists(path(g, a, v)):
            sys.exit(f'not served: {g}:{a}:{v}')


class Pom:
    cache = {}

    @classmethod
    def get(cls, g, a, v):
        if (g, a, v) not in cls.cache:
            fetch([(g, a, v)])
            x = ET.parse(path(g, a, v)).getroot()
            for e in x.iter():
                e.tag = e.tag.split('}')[-1]
            cls.cache[g, a, v] = Pom(x)
        return cls.cache[g, a, v]

    def __init__(self, x):
        t = lambda e, n, d=None: (e.findtext(n) or d)
        par = x.find('parent')
        self.parent = Pom.get(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version')) if par is not None else None
        self.g = t(x, 'groupId') or self.parent.g
        self.v = t(x, 'version') or self.parent.v
        self.packaging = t(x, 'packaging', 'jar')
        self.props = dict(self.parent.props) if self.parent else {}
        for p in x.findall('properties/*'):
            self.props[p.tag] = (p.text or '').strip()
        self.props.update({'project.groupId': self.g, 'project.version': self.v, 'pom.version': self.v,
                           'version': self.v})
        dep = lambda d: {n: self.sub(t(d, n)) for n in ('groupId', 'artifactId', 'version', 'type', 'classifier',
                                                           'scope', 'optional')}
        self.managed = {}
        for d in map(dep, x.findall('dependencyManagement/dependencies/dependency')):
            if d['scope'] == 'import':
                self.managed.update(Pom.get(d['groupId'], d['artifactId'], d['version']).managed)
            else:
                self.managed[d['groupId'], d['artifactId']] = d['version']
        if self.parent:
            self.managed = {**self.parent.managed, **self.managed}
        self.deps = [dep(d) for d in x.findall('dependencies/dependency')]
        if self.parent:
            self.deps += self.parent.deps
        for d in self.deps:
            d['version'] = d['version'] or self.managed.get((d['groupId'], d['artifactId']))

    def sub(self, s):
        for _ in range(5):
            s = s and re.sub(r'\$\{([^}]+)\}', lambda m: self.props.get(m.group(1), m.group(0)), s.strip())
        return s


def plain(v):
    return re.sub(r'[\[\]()]', '', v).split(',')[0]


def aligned(g):
    return g.startswith('androidx.') and not g.startswith('androidx.test')


def resolve(roots, pins):
    """Scope of every module reached from roots; versions: pins, else the highest requested (see above)."""
    seen = defaultdict(set)
    for _, ga, v in roots:
        seen[ga].add(v)
    sel = lambda ga: pins.get(ga) or max(seen[ga], key=vkey)
    while True:
        before = {k: set(s) for k, s in seen.items()}
        scope, constraints = {}, defaultdict(set)
        level = [(s, ga) for s, ga, _ in roots]
        while level:
            fetch([(*ga, sel(ga)) for s, ga in level if s != 'provided'])
            nxt = []
            for s, ga in level:
                if scope.get(ga) in ('compile', s) or (s == 'test' and ga in scope):
                    continue
                scope[ga] = s
                if s == 'provided':
                    continue
                pom = Pom.get(*ga, sel(ga))
                if ga[0].startswith('androidx.'):
                    for mga, mv in pom.managed.items():
                        constraints[mga].add(plain(mv))
                for d in pom.deps:
                    if d['optional'] == 'true' or d['scope'] in ('test', 'provided', 'system'):
                        continue
                    dga = (d['groupId'], d['artifactId'])
                    seen[dga].add(plain(d['version']))
                    nxt.append((s, dga))
            level = nxt
        groups = defaultdict(set)
        for ga in scope:
            seen[ga] |= constraints.get(ga, set())
            if aligned(ga[0]):
                groups[ga[0]].add(sel(ga))
        for ga in scope:
            top = max(groups.get(ga[0], {'0'}), key=vkey)
            if aligned(ga[0]) and ga not in pins and vkey(top) > vkey(sel(ga)):
                fetch([(*ga, top)], must=False)
                if os.path.exists(path(*ga, top)):
                    seen[ga].add(top)
        if seen == before:
            return scope, {ga: sel(ga) for ga in scope}


def main():
    roots, pins = [], {}
    for line in open(f'{ROOT}/tools/deps.roots'):
        if line.strip() and not line.startswith('#'):
            scope, gav = line.split()
            g, a, v = gav.split(':')
            (pins.__setitem__((g, a), v) if scope == 'pin' else roots.append((scope, (g, a), v)))
    # main code is compiled against the main closure alone: test modules cannot raise its versions
    _, main_sel = resolve([r for r in roots if r[0] != 'test'], pins)
    scope, sel = resolve(roots, {**main_sel, **pins})
    out, groups = [], defaultdict(set)
    for ga in sorted(scope):
        v, s = sel[ga], scope[ga]
        typ = 'jar' if s == 'provided' else Pom.get(*ga, v).packaging
        typ = {'bundle': 'jar', 'maven-plugin': 'jar'}.get(typ, typ)
        if ga[0].startswith('androidx.'):
            groups[ga[0]].add(v)
        out.append(f'<dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId>'
                   + ('' if ga in pins else f'<version>{v}</version>')
                   + ('' if typ == 'jar' else f'<type>{typ}</type>')
                   + ('' if s == 'compile' else f'<scope>{s}</scope>') + EXCL + '</dependency>')
    for g, vs in groups.items():
        if len(vs) > 1:
            print(f'note: {g} has {sorted(vs, key=vkey)}', file=sys.stderr)
    managed = [f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>'
               for (g, a), v in sorted(pins.items())]
    pom = open(f'{ROOT}/pom.xml').read()
    for mark, lines, ind in (('pins', managed, 12), ('deps', out, 8)):
        body = ''.join(f'\n{" " * ind}{o}' for o in lines)
        pom = re.sub(rf'(<!-- {mark} -->).*?(\s*<!-- /{mark} -->)', lambda m: m.group(1) + body + m.group(2), pom,
                     flags=re.S)
    open(f'{ROOT}/pom.xml', 'w').write(pom)
    print(f'{len(out)} dependencies written')


main()
