// Stand-in for Minecraft's FluidState (host API; the host can't be had here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** The fluid in a block. */
public final class FluidState {
    /**
     * Unlike Minecraft's state, this holds no level, only the fluid.
     */
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource() && !isEmpty();
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isIn(tag, type);
    }
}
