// Stand-in for Minecraft's Rotation (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A quarter-turn count about the vertical axis, clockwise seen from above. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** A horizontal direction turned; up and down stay. */
    public Direction rotate(Direction direction) {
        Direction turned = direction;
        for (int i = 0; i < ordinal() && turned.getAxis() != Direction.Axis.Y; i++) {
            turned = Direction.fromSteps(-turned.getStepZ(), 0, turned.getStepX());
        }
        return turned;
    }
}
