// Stand-in for Minecraft's HitResult (host API; the host can't be had here).
package net.minecraft.world.phys;

/** Where a ray ended. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    /**
     * Lacks Minecraft's ENTITY type.
     */
    public enum Type {
        MISS,
        BLOCK
    }
}
