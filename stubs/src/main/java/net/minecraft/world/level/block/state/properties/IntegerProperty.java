// Stand-in for Minecraft's IntegerProperty (host API; the host can't be had here).
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name, int min, int max) {
        // Any range is accepted here, while Minecraft's IntegerProperty throws when min is below 0
        // or max is not above min.
        super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
