// Stand-in for Minecraft's ServerPlayer (host API; the host can't be had here).
package net.minecraft.server.level;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** A player on the server; messages to it are logged. */
public class ServerPlayer extends Player {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String name;

    public ServerPlayer(ServerLevel level, String name) {
        super(level);
        this.name = name;
    }

    /** A message over the hotbar. */
    public void sendOverlayMessage(Component message) {
        LOGGER.info("[{} overlay] {}", name, message.getString());
    }
}
