/*
 * Hashes length bytes of data from offset into 32 bits, starting from seed. It mixes whole 4-byte
 * little-endian blocks, then the leftover bytes, then the length, then a final shift-and-multiply
 * avalanche. A zero length hashes only the seed.
 */
package support;

import annotation.NonNull;
import sdk.Keep;

@Keep
public class Murmur3Hash {
    @Keep
    public static int hash(@NonNull byte[] data, int offset, int length, int seed) {
        int blockStart = offset;
        int h1 = seed;
        int i;
        // length & -4 rounds down to a multiple of 4, so for length 7 one block covers offset to
        // offset+3 and three bytes are left.
        for(i = length & -4; blockStart < i + offset; blockStart += 4) {
            int k1 = (data[blockStart] & 255 | (data[blockStart + 1] & 255) << 8 | (data[blockStart + 2] & 255) << 16 | data[blockStart + 3] << 24) * -862048943;
            h1 ^= (k1 << 15 | k1 >>> 17) * 461845907;
            h1 = (h1 << 13 | h1 >>> 19) * 5 + -430675100;
        }

        // Mix the 1 to 3 trailing bytes that do not fill a whole block.
        int k1 = 0;
        // The cases fall through on purpose, so each case adds one lower byte.
        switch(length & 3) {
            case 3:
                k1 = (data[blockStart + 2] & 255) << 16;
            case 2:
                k1 |= (data[blockStart + 1] & 255) << 8;
            case 1:
                k1 = (data[blockStart] & 255 | k1) * -862048943;
                h1 ^= (k1 << 15 | k1 >>> 17) * 461845907;
        }

        h1 ^= length;
        h1 = (h1 ^ h1 >>> 16) * -2048144789;
        h1 = (h1 ^ h1 >>> 13) * -1028477387;
        h1 ^= h1 >>> 16;
        return h1;
    }

    private Murmur3Hash() {
    }
}
