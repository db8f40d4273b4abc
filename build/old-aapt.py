#!/usr/bin/env python3
"""Rewrites an AAR's values.xml into what Debian's older aapt reads: <id name=.../> as
<item type="id" .../>, a framework attribute without the format it may not set again,
and an attribute named twice in one declare-styleable once."""
import re, sys
path = sys.argv[1]
s = open(path, encoding='utf-8').read()
s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
def dedupe(m):
    seen = set()
    def attr(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return a.group(0)
    return re.sub(r'<attr name="[^"]+"(?:\s*/>|[^>]*>.*?</attr>)', attr, m.group(0), flags=re.S)
s = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, s, flags=re.S)
open(path, 'w', encoding='utf-8').write(s)
