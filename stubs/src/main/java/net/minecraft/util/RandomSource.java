// Stand-in for Minecraft's RandomSource (host API; the host can't be had here).
package net.minecraft.util;

import java.util.Random;

/** Random numbers; the same seed gives the same sequence. */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }
        };
    }

    int nextInt();

    int nextInt(int bound);

    /**
     * Gives min when min >= max, for example 5 for nextInt(5, 5), whereas Minecraft's RandomSource
     * throws IllegalArgumentException there.
     */
    default int nextInt(int min, int max) {
        return min >= max ? min : min + nextInt(max - min);
    }

    long nextLong();

    boolean nextBoolean();

    double nextDouble();

    void setSeed(long seed);
}
