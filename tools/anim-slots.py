#!/usr/bin/env python3
"""Debian's aapt puts attr at resource type 1, but the code holds anim ids of type 1
(com.velvitia.base.util.ResourceIds.AnimRes). res/values/public.xml reserves those ids as public
attrs named after the anims; this rewrites each such attr entry in the .ap_'s resources.arsc into
a plain entry holding the anim's file, so the id loads that animation.
Usage: anim-slots.py <file.ap_>"""
import struct, sys, zipfile

SPEC_PUBLIC = 0x40000000
FLAG_COMPLEX = 0x0001


def strings(data, at):
    """Returns the strings of the string pool chunk at offset at."""
    _, hsize, _, count, _, flags, start, _ = struct.unpack_from('<HHIIIIII', data, at)
    utf8 = flags & 0x100
    out = []
    for i in range(count):
        p = at + start + struct.unpack_from('<I', data, at + hsize + 4 * i)[0]
        if utf8:
            p += 2 if data[p] & 0x80 else 1
            n = data[p]
            if n & 0x80:
                n = ((n & 0x7f) << 8) | data[p + 1]
                p += 1
            out.append(data[p + 1:p + 1 + n].decode('utf-8'))
        else:
            n = struct.unpack_from('<H', data, p)[0]
            if n & 0x8000:
                n = ((n & 0x7fff) << 16) | struct.unpack_from('<H', data, p + 2)[0]
                p += 2
            out.append(data[p + 2:p + 2 + 2 * n].decode('utf-16-le'))
    return out


def patch(arsc):
    data = bytearray(arsc)
    pool = struct.unpack_from('<H', data, 2)[0]
    pkg = pool + struct.unpack_from('<I', data, pool + 4)[0]
    _, phsize, _, _ = struct.unpack_from('<HHII', data, pkg)
    type_off, _, key_off = struct.unpack_from('<III', data, pkg + 12 + 256)
    type_names = strings(data, pkg + type_off)
    key_names = strings(data, pkg + key_off)
    public, anims, attr_chunks = set(), {}, []
    p = pkg + phsize
    end = pkg + struct.unpack_from('<I', data, pkg + 4)[0]
    while p < end:
        ctype, chsize, csize = struct.unpack_from('<HHI', data, p)
        name = type_names[data[p + 8] - 1] if ctype in (0x0201, 0x0202) else None
        if ctype == 0x0202 and name == 'attr':
            count = struct.unpack_from('<I', data, p + 12)[0]
            for e in range(count):
                if struct.unpack_from('<I', data, p + chsize + 4 * e)[0] & SPEC_PUBLIC:
                    public.add(e)
        elif ctype == 0x0201 and name in ('attr', 'anim'):
            count, entries = struct.unpack_from('<II', data, p + 12)
            for e in range(count):
                off = struct.unpack_from('<I', data, p + chsize + 4 * e)[0]
                if off == 0xffffffff:
                    continue
                at = p + entries + off
                _, flags, key = struct.unpack_from('<HHI', data, at)
                if name == 'anim' and not flags & FLAG_COMPLEX:
                    anims[key_names[key]] = bytes(data[at + 8:at + 16])
                elif name == 'attr':
                    attr_chunks.append((e, at, key_names[key]))
        p += csize
    for e, at, key in attr_chunks:
        if e in public and key in anims:
            struct.pack_into('<HH', data, at, 8, 0)
            data[at + 8:at + 16] = anims[key]
    return bytes(data)


def main(path):
    with zipfile.ZipFile(path) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
    items = [(i, patch(body) if i.filename == 'resources.arsc' else body) for i, body in items]
    with zipfile.ZipFile(path, 'w') as z:
        for info, body in items:
            z.writestr(info, body)


main(sys.argv[1])
