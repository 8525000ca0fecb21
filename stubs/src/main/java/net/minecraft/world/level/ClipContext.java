// Stand-in for Minecraft's ClipContext (host API; the host can't be had here).
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray through the blocks: from, to, which block shape stops it and whether fluids do. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    /** The stand-in knows one shape and one fluid rule, so only the ends are kept. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** The block shape that stops the ray. */
    public enum Block {
        /** The outline the cursor shows: every block but air and bare fluid. */
        OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        /**
         * The game also has SOURCE_ONLY, ANY and WATER.
         */
        NONE
    }
}
