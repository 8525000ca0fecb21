// Stand-in for Minecraft's Fluid (host API; the host can't be had here).
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of fluid; the source kind and the flowing kind are two fluids. */
public class Fluid {
    private final boolean source;
    private final Supplier<Fluid> sourceKind;
    private final Supplier<BlockState> block;
    private final Map<Integer, FluidState> states = new HashMap<>();

    Fluid(boolean source, Supplier<Fluid> sourceKind, Supplier<BlockState> block) {
        this.source = source;
        this.sourceKind = sourceKind;
        this.block = block;
    }

    public boolean isSource() {
        return source;
    }

    /** The fluid state of this kind; one instance per amount (1..8) and fall. */
    public FluidState state(int amount, boolean falling) {
        return states.computeIfAbsent(amount * 2 + (falling ? 1 : 0), k -> new FluidState(this, amount, falling));
    }

    public FluidState defaultFluidState() {
        return state(source ? 8 : 7, false);
    }

    public boolean isSame(Fluid other) {
        return other != null && other.sourceKind.get() == sourceKind.get();
    }

    /** The block of this fluid: level 0 for a source, 8 - amount when flowing, 8 and above when falling. */
    BlockState blockState(FluidState state) {
        BlockState base = block.get();
        if (base == null) return null;
        int level = source ? 0 : state.isFalling() ? 8 : 8 - state.getAmount();
        return base.trySetValue(net.minecraft.world.level.block.LiquidBlock.LEVEL, level);
    }
}
