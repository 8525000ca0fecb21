// Stand-in for Minecraft's Direction (host API; the host can't be had here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    /** The direction with these steps. */
    public static Direction fromSteps(int stepX, int stepY, int stepZ) {
        for (Direction direction : values()) {
            if (direction.stepX == stepX && direction.stepY == stepY && direction.stepZ == stepZ) return direction;
        }
        // Throws for steps that match no direction, where the game's Direction.fromDelta gives
        // null.
        throw new IllegalArgumentException("No direction " + stepX + " " + stepY + " " + stepZ);
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Plane {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        public List<Direction> shuffledCopy(RandomSource random) {
            List<Direction> copy = new ArrayList<>(faces);
            for (int i = copy.size() - 1; i > 0; i--) Collections.swap(copy, i, random.nextInt(i + 1));
            return copy;
        }
    }
}
