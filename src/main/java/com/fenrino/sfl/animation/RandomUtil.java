package com.fenrino.sfl.animation;

import java.util.Random;

/**
 * Random numbers for the effects. The slice versions split [min, max] into numSlices equal
 * parts and pick from part slice (0-based), so a higher slice gives bigger numbers.
 */
public class RandomUtil {

    private static final Random random = new Random();

    /** A random int in [min, max], both included; min when max is not above it. */
    public static int randIntInRange(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min + 1);
    }

    public static int getRandomIntFromSlice(int min, int max, int numSlices, int slice) {
        float size = (float) (max - min) / numSlices;
        int s = Math.max(0, Math.min(numSlices - 1, slice));
        return randIntInRange(Math.round(min + s * size), Math.round(min + (s + 1) * size));
    }

    public static float getRandomFloatFromSlice(float min, float max, int numSlices, int slice) {
        float size = (max - min) / numSlices;
        int s = Math.max(0, Math.min(numSlices - 1, slice));
        return min + (s + random.nextFloat()) * size;
    }
}
