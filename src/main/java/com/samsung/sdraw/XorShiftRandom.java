/*
 * Pseudo-random generator over a 16-word state filled from java.util.Random, so the same seed, the
 * fixed default included, always yields the same sequence.
 */
package com.samsung.sdraw;

import java.util.Random;

class XorShiftRandom {


    protected long[] state = new long[16];
    protected int index = 0;

    public XorShiftRandom() {
        this(1234567890L);
    }

    public XorShiftRandom(long seed) {
        Random random = new Random();
        random.setSeed(seed);

        // Initialize sampling generator
        for (int i = 0; i < state.length; ++i) {
            state[i] = random.nextLong();
        }
    }

    // advances the 16-word state and returns its newly written word
    public long nextLong() {
        long a = state[index];
        long c = state[(index + 13) & 15];
        long b = a ^ c ^ (a << 16) ^ (c << 15);
        c = state[(index + 9) & 15];

        c ^= (c >> 11);
        a = state[index] = b ^ c;
        long d = a ^ ((a << 5) & 0xFFFFFFFFDA442D20L);
        // Moves index back one slot modulo 16; the word written there becomes the output.
        index = (index + 15) & 15;
        a = state[index];

        state[index] = a ^ b ^ d ^ (a << 2) ^ (b << 18) ^ (c << 28);
        return state[index];
    }

    public float nextFloat() {
        // nextLong is signed, so results fall between -1 and 1.
        return nextLong() / 9223372036854775808.0f;
    }
}
