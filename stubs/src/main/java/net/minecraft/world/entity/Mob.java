// Stand-in for Minecraft's Mob (host API; the host can't be had here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity with a mind of its own; one kept for good isn't despawned. */
public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    /**
     * The game's Mob is abstract.
     */
    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }
}
