// Stand-in for Minecraft's Player (host API; the host can't be had here).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A person playing. */
public class Player extends LivingEntity {
    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }
}
