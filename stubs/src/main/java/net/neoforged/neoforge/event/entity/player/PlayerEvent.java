// Stand-in for NeoForge's PlayerEvent (host API; the host can't be had here).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Something that happens to a player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /** Posted before a player's game mode changes; cancelling it keeps the old mode. */
    public static class PlayerChangeGameModeEvent extends PlayerEvent implements ICancellableEvent {
        /**
         * Fixed here; NeoForge's event also gives the current mode and lets listeners change the
         * new one with setNewGameMode.
         */
        private final GameType newGameMode;

        public PlayerChangeGameModeEvent(Player player, GameType newGameMode) {
            super(player);
            this.newGameMode = newGameMode;
        }

        public GameType getNewGameMode() {
            return newGameMode;
        }
    }
}
