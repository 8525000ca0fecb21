package com.galnetec.terrabrush.server;

import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.edit.HistorySync;
import com.galnetec.terrabrush.network.CursorPayload;
import com.galnetec.terrabrush.network.EditorModePayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side editor mode state. Entering the editor sets the player to
 * spectator and remembers the previous game mode in the player's persistent
 * data. Leaving restores it.
 */
public final class EditorSessions {
	/**
	 * Presence of this key is the only record that a session is active.
	 */
	private static final String PREVIOUS_MODE_KEY = "terrabrush:previous_game_mode";

	/** Set while the server itself changes the mode, so the mode hook knows it isn't external. */
	private static boolean changingMode;

	private EditorSessions() {
	}

	public static boolean isActive(ServerPlayer player) {
		return player.getPersistentData().contains(PREVIOUS_MODE_KEY);
	}

	public static void handleRequest(EditorModePayload payload, IPayloadContext ctx) {
		ServerPlayer player = EditorAccess.requireEditor(ctx);
		if (player == null) {
			// Not allowed: end any session and tell the client
			if (ctx.player() instanceof ServerPlayer sp) {
				// exit only answers when a session was active; the send below also tells a client
				// that had none.
				exit(sp);
				EditorAccess.sendState(sp);
				send(sp, false);
			}
			return;
		}
		if (payload.active()) {
			enter(player);
		} else {
			exit(player);
		}
	}

	public static void enter(ServerPlayer player) {
		if (isActive(player)) {
			// Returning here keeps the stored mode, which would otherwise be overwritten with
			// spectator.
			send(player, true); // already active: just confirm
			return;
		}
		CompoundTag data = player.getPersistentData();
		// Stored before switching, or the saved mode would be spectator.
		data.putString(PREVIOUS_MODE_KEY, player.gameMode().getName());
		setMode(player, GameType.SPECTATOR);
		send(player, true);
		HistorySync.send(player);
		Protection.send(player);
		TerraBrush.LOGGER.info("{} entered the Terra Brush editor", player.getName().getString());
	}

	public static void exit(ServerPlayer player) {
		if (!isActive(player)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		// A missing or unknown mode name falls back to survival.
		GameType previous = GameType.byName(data.getStringOr(PREVIOUS_MODE_KEY, ""), GameType.SURVIVAL);
		// Removed before the mode change, so the session has already ended by then.
		data.remove(PREVIOUS_MODE_KEY);
		CursorPayload.forget(player.getUUID());
		setMode(player, previous);
		send(player, false);
		TerraBrush.LOGGER.info("{} left the Terra Brush editor", player.getName().getString());
	}

	/**
	 * A game mode change away from spectator that did not come from this class:
	 * end the session without restoring the previous mode.
	 */
	static void onExternalModeChange(ServerPlayer player, GameType newMode) {
		// Only changes made outside setMode that leave spectator end the session.
		if (!changingMode && isActive(player) && newMode != GameType.SPECTATOR) {
			// Removing the key drops the saved mode, so the player stays in the mode they were
			// just given.
			player.getPersistentData().remove(PREVIOUS_MODE_KEY);
			CursorPayload.forget(player.getUUID());
			send(player, false);
		}
	}

	private static void setMode(ServerPlayer player, GameType mode) {
		// Reset in finally so a failed change cannot leave the hook ignoring later external
		// changes.
		changingMode = true;
		try {
			player.setGameMode(mode);
		} finally {
			changingMode = false;
		}
	}

	private static void send(ServerPlayer player, boolean active) {
		// Players without the mod have no channel and are skipped.
		if (EditorAccess.hasMod(player)) {
			PacketDistributor.sendToPlayer(player, new EditorModePayload(active));
		}
	}
}
