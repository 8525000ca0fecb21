// Stand-in for NeoForge's IPayloadContext (host API; the host can't be had here).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload came from: on the server, the player who sent it. */
@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
