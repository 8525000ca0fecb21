// Stand-in for Minecraft's LivingEntity (host API; the host can't be had here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity that lives: animals, monsters, armor stands, players. */
public class LivingEntity extends Entity {
    /**
     * The game's LivingEntity is abstract.
     */
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
