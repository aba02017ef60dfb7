// Stand-in for Minecraft's random source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    // A float from 0 (inclusive) to 1 (exclusive)
    public float m_188501_() {
        return nextFloat();
    }
}
