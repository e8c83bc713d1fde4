#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: the sprite data actors0..2.bin in the
layout SpriteData.load reads, the maps map0.bin and map1.bin in the layout GameState.startMap
reads, and the placeholder images, each a plain one-colour PNG.
Run it from anywhere: python3 tools/make_data.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(name, width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
    open(os.path.join(OUT, name), 'wb').write(data)


def sprite_data(name, slot, rects, frames, states):
    """rects: (x, y, w, h) in the sheet. frames: (commands, body box) with each command
    (rect, flip bits, dx, dy) and the box (x, y, w, h) around the origin, which is the feet.
    states: number -> (frame, ticks, (velX, velY, accelX, accelY)); None leaves a value as it is.
    One subframe a state: its animation finishes after that many draws."""
    out = struct.pack('>BH', slot, len(rects))
    for rect in rects:
        out += struct.pack('>4H', *rect)
    out += struct.pack('>H', len(frames))
    for commands, body in frames:
        out += struct.pack('>BB', len(commands), 1)
        for rect, flip, dx, dy in commands:
            out += struct.pack('>BBbb', rect, flip, dx, dy)
        out += struct.pack('>4b', *body)
    count = max(states) + 1
    out += struct.pack('>H', count)
    for number in range(count):
        frame, ticks, motion = states.get(number, (0, 8, KEEP))
        out += struct.pack('>BBbB', 1, frame, ticks, sum(1 << i for i, v in enumerate(motion) if v is not None))
        out += b''.join(struct.pack('>h', v) for v in motion if v is not None)
    open(os.path.join(OUT, name), 'wb').write(out)


KEEP = (None, None, None, None)
STOP = (0, 0, 0, 0)
PX = 256  # one pixel a frame in fixed point

# The player: images[0]. It faces right unless flipped.
sprite_data('actors0.bin', 0, [(0, 0, 16, 16)], [([(0, 0, -8, -16)], (-4, -16, 8, 16))], {
    0: (0, 8, (2 * PX, None, None, None)),         # walk
    1: (0, 8, (4 * PX, None, None, None)),         # dash
    2: (0, 8, (2 * PX, 5 * PX, None, -PX // 4)),   # jump: rises until velY is below one pixel
    3: (0, 6, KEEP),                               # attack
    4: (0, 12, KEEP),                              # special
    5: (0, 8, (None, 0, None, PX // 4)),           # fall
    6: (0, 8, (None, 0, None, 0)),                 # hang
    7: (0, 8, KEEP),                               # idle
    8: (0, 6, KEEP),                               # aimed shot
    9: (0, 8, KEEP),                               # dash shot, or knocked back
    10: (0, 8, KEEP),                              # aim
    11: (0, 6, KEEP),
    12: (0, 20, KEEP),                             # death
    13: (0, 8, (PX, None, None, None)),            # move while aiming
    15: (0, 6, KEEP),                              # attack while hanging
})

# The enemies: images[1]. They face left unless flipped, so a forward speed is negative.
# Frames 1..4 hold a wall crawler against the floor, the wall on its right, the ceiling and the
# wall on its left; frame 5 is the boss.
crawl = [(-8, 0), (0, -8), (-8, -16), (-16, -8)]
enemy_frames = [([(0, 0, -8, -16)], (-8, -16, 16, 16))]
enemy_frames += [([(0, 0, x, y)], (x, y, 16, 16)) for x, y in crawl]
enemy_frames += [([(1, 0, -12, -24)], (-12, -24, 24, 24))]
enemies = {
    0: (0, 8, (-PX, PX, 0, 0)),       # flyer
    1: (0, 8, KEEP),                  # grabber holding the player
    2: (0, 8, (-PX, 0, 0, 0)),        # grabber walking
    3: (0, 8, KEEP),                  # grabber after its attack
    8: (0, 8, (-PX, 0, 0, 0)),        # bomber
    9: (0, 8, KEEP),
    10: (0, 8, (-PX, 0, 0, 0)),       # charger walking
    11: (0, 8, KEEP),
    12: (0, 12, (0, None, None, None)),
    13: (0, 30, (-3 * PX, None, None, None)),  # charge
    14: (0, 8, (-PX, 0, 0, 0)),       # patroller
    15: (0, 8, KEEP),
    16: (0, 16, (-2 * PX, None, None, None)),
    17: (0, 12, STOP),                # death
    18: (5, 8, (-PX, 0, 0, 0)),       # boss fighting
    19: (5, 8, (0, None, None, None)),
    20: (0, 12, STOP),                # leaving
    21: (5, 8, STOP),                 # boss waiting, talking or walking off
}
for first in (4, 22):  # wall crawlers: up, floor, down, ceiling
    enemies[first] = (2, 8, (0, -PX, 0, 0))
    enemies[first + 1] = (4, 8, (0, PX, 0, 0))
    enemies[first + 2] = (1, 8, (PX, 0, 0, 0))
    enemies[first + 3] = (3, 8, (-PX, 0, 0, 0))
sprite_data('actors1.bin', 1, [(0, 0, 16, 16), (0, 0, 24, 24)], enemy_frames, enemies)

# Shots, effects and items: images[2]. They face right unless flipped.
column = [(0, 0, -4, y) for y in (0, 8, 16, 24, 32, 42)]
sprite_data('actors2.bin', 2, [(0, 0, 8, 8), (0, 0, 4, 4)], [
    ([(1, 0, -2, -4)], (-2, -4, 4, 4)),     # shot
    ([(0, 0, -4, -8)], (-4, -8, 8, 8)),     # effect or item
    (column, (-4, 0, 8, 50)),               # the column that state 31 raises
], {
    0: (1, 6, STOP),
    1: (1, 6, KEEP),
    2: (0, 8, KEEP),                        # bouncing shot: its motion comes from the spawn
    3: (1, 6, KEEP),
    4: (1, 8, (0, PX, 0, 0)),               # mover falling to its rest
    6: (1, 8, (0, -PX, 0, 0)),              # mover rising
    7: (1, 16, KEEP),
    8: (1, 16, KEEP),
    9: (1, 8, (0, 2 * PX, 0, 0)),           # bomb
    10: (0, 8, (4 * PX, 0, 0, 0)),          # dash shot
    11: (1, 8, (0, 2 * PX, 0, 0)),          # pickups
    12: (1, 8, (0, 2 * PX, 0, 0)),
    13: (1, 8, (0, 2 * PX, 0, 0)),
    15: (0, 8, (-2 * PX, 0, 0, 0)),         # fire running left
    16: (0, 8, (2 * PX, 0, 0, 0)),          # fire running right
    17: (0, 10, KEEP),
    18: (0, 10, KEEP),
    19: (0, 2, KEEP),
    20: (0, 2, KEEP),
    22: (0, 8, (3 * PX, PX, 0, 0)),         # spread shots
    23: (0, 8, (3 * PX, PX, 0, 0)),
    24: (0, 8, (3 * PX, 2 * PX, 0, 0)),
    25: (0, 8, (3 * PX, 2 * PX, 0, 0)),
    26: (0, 8, (3 * PX, 0, 0, 0)),          # dust
    27: (1, 6, STOP),                       # despawn
    28: (1, 6, KEEP),
    29: (1, 6, KEEP),
    30: (1, 20, STOP),                      # warning under the player
    31: (2, 10, KEEP),
    32: (1, 6, KEEP),
})

TILES = {'.': 0, '#': 55, 'L': 61}


def map_file(name, world, start_column, rows, actors):
    """rows: one string a tile row. actors: (type, state, variant, column, row, health); the actor
    stands on the bottom of its cell."""
    out = struct.pack('>4B', len(rows[0]), len(rows), world, start_column)
    for row in rows:
        assert len(row) == len(rows[0])
        out += bytes(TILES[c] for c in row)
    out += struct.pack('>B', len(actors))
    for actor in actors:
        out += struct.pack('>6B', *actor)
    open(os.path.join(OUT, name), 'wb').write(out)


FLOOR = '#' * 30
map_file('map0.bin', 22, 2, [
    '.' * 30, '.' * 30, '.' * 30, '.' * 30, '.' * 30, '.' * 30, '.' * 30,
    '............L.................',
    '.' * 30, '.' * 30, FLOOR, FLOOR,
], [(2, 11, 1, 8, 9, 0)])

map_file('map1.bin', 1, 2, [
    #          1         2         3         4         5         6         7         8         9
    # 123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456
    '................................................................................................',
    '................................................................................................',
    '................................................................................................',
    '................................................................................................',
    '................................................................................................',
    '.............................................###.........###....................................',
    '................................................................................................',
    '............L.............................#...........#.........................................',
    '...............#................................#...........#...................................',
    '...............#................................#...........#...................................',
    '######################..########################################################################',
    '######################..########################################################################',
], [
    (2, 13, 0, 5, 4, 0), (2, 11, 1, 7, 4, 0), (2, 12, 3, 9, 4, 0),  # pickups
    (2, 4, 0, 18, 0, 0), (2, 6, 0, 19, 8, 0), (2, 7, 0, 26, 5, 0),  # movers
    (1, 0, 0, 28, 8, 60),                                           # flyer
    (1, 2, 0, 36, 9, 60),                                           # grabber
    (1, 4, 0, 47, 9, 60), (1, 22, 0, 59, 9, 60),                    # wall crawlers
    (1, 8, 0, 66, 6, 60),                                           # bomber
    (1, 10, 0, 74, 9, 60),                                          # charger
    (1, 14, 0, 82, 9, 60),                                          # patroller
    (1, 21, 0, 92, 9, 250),                                         # boss
])

png('sprites0.png', 16, 16, (80, 160, 255))
png('sprites1.png', 24, 24, (220, 60, 60))
png('sprites2.png', 8, 8, (255, 220, 60))
png('tiles.png', 16, 16, (120, 120, 130))
png('digits.png', 50, 9, (0, 0, 0))
