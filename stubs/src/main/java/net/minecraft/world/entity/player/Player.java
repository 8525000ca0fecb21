// Stand-in for Minecraft's Player (host API; the host can't be had here).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A person playing, known by name; the UUID comes from the name, as on an offline server. */
public class Player extends LivingEntity {
    private final String name;

    /**
     * The game's Player is abstract and takes a profile, not a name.
     */
    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public Component getName() {
        return Component.literal(name);
    }
}
