#!/usr/bin/env python3
"""Writes the fMP4 init sections (init.mp4) that the stand-in HLS variants name in EXT-X-MAP: the
boxes a player reads before decoding (track sizes, audio format), with empty sample tables and no
codec configuration. Run from this folder: python3 make_init.py"""
import struct

def box(kind, *payload):
    data = b''.join(payload)
    return struct.pack('>I', 8 + len(data)) + kind + data

def full(kind, version, flags, *payload):
    return box(kind, struct.pack('>I', (version << 24) | flags), *payload)

MATRIX = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)

def tkhd(track_id, volume, width, height):
    return full(b'tkhd', 0, 3, struct.pack('>IIIII', 0, 0, track_id, 0, 0), bytes(8),
                struct.pack('>hhHH', 0, 0, volume, 0), MATRIX, struct.pack('>II', width << 16, height << 16))

def trak(track_id, handler, timescale, tkhd_box, media_header, entry):
    dinf = box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1), full(b'url ', 0, 1)))
    stbl = box(b'stbl', full(b'stsd', 0, 0, struct.pack('>I', 1), entry),
               full(b'stts', 0, 0, struct.pack('>I', 0)), full(b'stsc', 0, 0, struct.pack('>I', 0)),
               full(b'stsz', 0, 0, struct.pack('>II', 0, 0)), full(b'stco', 0, 0, struct.pack('>I', 0)))
    name = b'VideoHandler\0' if handler == b'vide' else b'SoundHandler\0'
    mdia = box(b'mdia', full(b'mdhd', 0, 0, struct.pack('>IIIIHH', 0, 0, timescale, 0, 0x55c4, 0)),
               full(b'hdlr', 0, 0, struct.pack('>I', 0), handler, bytes(12), name),
               box(b'minf', media_header, dinf, stbl))
    return box(b'trak', tkhd_box, mdia)

def init(width, height, channels, bits, rate):
    avc1 = box(b'avc1', bytes(6), struct.pack('>H', 1), bytes(16), struct.pack('>HH', width, height),
               struct.pack('>III', 0x480000, 0x480000, 0), struct.pack('>H', 1), bytes(32),
               struct.pack('>Hh', 0x18, -1))
    mp4a = box(b'mp4a', bytes(6), struct.pack('>H', 1), bytes(8),
               struct.pack('>HHHHI', channels, bits, 0, 0, rate << 16))
    mvhd = full(b'mvhd', 0, 0, struct.pack('>IIIII', 0, 0, 1000, 0, 0x10000), struct.pack('>H', 0x100),
                bytes(10), MATRIX, bytes(24), struct.pack('>I', 3))
    video = trak(1, b'vide', 90000, tkhd(1, 0, width, height), full(b'vmhd', 0, 1, bytes(8)), avc1)
    audio = trak(2, b'soun', rate, tkhd(2, 0x100, 0, 0), full(b'smhd', 0, 0, bytes(4)), mp4a)
    mvex = box(b'mvex', *[full(b'trex', 0, 0, struct.pack('>IIIII', t, 1, 0, 0, 0)) for t in (1, 2)])
    return box(b'ftyp', b'iso6', struct.pack('>I', 0), b'iso6mp41') + box(b'moov', mvhd, video, audio, mvex)

for folder, width, height in (('vod/300k', 480, 270), ('vod/700k', 640, 360), ('vod/1500k', 1280, 720)):
    with open(folder + '/init.mp4', 'wb') as f:
        f.write(init(width, height, 2, 16, 44100))
