// Stand-in for Minecraft's Mirror (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A flip across a vertical plane: LEFT_RIGHT negates z, FRONT_BACK negates x. */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction direction) {
        return this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z
                || this == FRONT_BACK && direction.getAxis() == Direction.Axis.X ? direction.getOpposite() : direction;
    }
}
