// Stand-in for NeoForge's PermissionsChangedEvent (host API; the host can't be had here).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/** Posted when a player's op level changes. */
public class PermissionsChangedEvent extends PlayerEvent {
    private final PermissionSet newLevel;

    public PermissionsChangedEvent(Player player, PermissionSet newLevel) {
        super(player);
        this.newLevel = newLevel;
    }

    public PermissionSet getNewLevel() {
        return newLevel;
    }
}
