// Stand-in for Minecraft's Vec3i (host API; the host can't be had here).
package net.minecraft.core;

/** Three int coordinates; equal when their coordinates are. */
public class Vec3i {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public double distSqr(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from the block's centre to the point. */
    public double distToCenterSqr(Position point) {
        double dx = x + 0.5 - point.x();
        double dy = y + 0.5 - point.y();
        double dz = z + 0.5 - point.z();
        return dx * dx + dy * dy + dz * dz;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "[" + toShortString() + "]";
    }
}
