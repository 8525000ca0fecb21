// Stand-in for Minecraft's Fluids (host API; the host can't be had here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(true));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false));
    public static final Fluid WATER = register("water", new Fluid(true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid(false));
    public static final Fluid LAVA = register("lava", new Fluid(true));

    static {
        // Minecraft fills these tags from data packs; the stub binds them fixed here.
        BuiltInRegistries.FLUID.bind(FluidTags.WATER, WATER, FLOWING_WATER);
        BuiltInRegistries.FLUID.bind(FluidTags.LAVA, LAVA, FLOWING_LAVA);
    }

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
    }
}
