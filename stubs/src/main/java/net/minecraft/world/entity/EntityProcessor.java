// Stand-in for Minecraft's EntityProcessor (host API; the host can't be had here).
package net.minecraft.world.entity;

/** Gets each entity loaded from saved data, and may swap it for another. */
@FunctionalInterface
public interface EntityProcessor {
    EntityProcessor NOP = entity -> entity;

    Entity process(Entity entity);
}
