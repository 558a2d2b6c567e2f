// Stand-in for the host's Random: a seedable random number source.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43047() {
        Random random = new Random();
        return new class_5819() {
            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }

            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public boolean method_43056() {
                return random.nextBoolean();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }

            @Override
            public double method_43059() {
                return random.nextGaussian();
            }
        };
    }

    void setSeed(long seed);

    int method_43048(int bound);

    boolean method_43056();

    double method_43058();

    double method_43059();
}
