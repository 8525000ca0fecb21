// Stand-in for Minecraft's Fluid (host API; the host can't be had here).
package net.minecraft.world.level.material;

/** A kind of fluid; the source kind and the flowing kind are two fluids. */
public class Fluid {
    private final boolean source;
    private final FluidState state = new FluidState(this);

    Fluid(boolean source) {
        this.source = source;
    }

    /**
     * Minecraft's takes a FluidState; the kind decides here.
     */
    public boolean isSource() {
        return source;
    }

    public FluidState defaultFluidState() {
        return state;
    }
}
