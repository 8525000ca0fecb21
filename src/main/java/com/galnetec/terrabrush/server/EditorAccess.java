package com.galnetec.terrabrush.server;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.network.EditorStatePayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Who may use the editor, and sending the related connection state. Editor
 * packets from a player who may not use it are dropped.
 */
public final class EditorAccess {

	private EditorAccess() {
	}

	public static boolean canUse(ServerPlayer player) {
		return canUse(player.permissions());
	}

	public static boolean canUse(PermissionSet permissions) {
		Permission required = requiredPermission();
		// No required permission means anyone may use the editor.
		return required == null || permissions.hasPermission(required);
	}

	/** The player when they may use the editor; the packet is dropped otherwise. */
	public static @Nullable ServerPlayer requireEditor(IPayloadContext ctx) {
		// A context without a server player, or a player lacking permission, is rejected the same
		// way.
		if (ctx.player() instanceof ServerPlayer sp && canUse(sp)) {
			return sp;
		}
		TerraBrush.LOGGER.warn("Rejected Terra Brush packet from {} (not allowed to use the editor)",
				ctx.player().getName().getString());
		return null;
	}

	/** The permission for the configured op level, or null when anyone may use the editor. */
	private static @Nullable Permission requiredPermission() {
		// Op levels 0 to 3 map directly; every other value, negative ones included, requires the
		// owner level.
		return switch (Config.REQUIRED_OP_LEVEL.getAsInt()) {
			case 0 -> null;
			case 1 -> Permissions.COMMANDS_MODERATOR;
			case 2 -> Permissions.COMMANDS_GAMEMASTER;
			case 3 -> Permissions.COMMANDS_ADMIN;
			default -> Permissions.COMMANDS_OWNER;
		};
	}

	/** The state to send for a player; denied when they may not edit. */
	public static EditorStatePayload stateFor(boolean allowed) {
		if (!allowed) {
			return EditorStatePayload.DENIED;
		}
		// Limits are read from the config on each call, so a config change reaches clients on the
		// next send.
		return new EditorStatePayload(true,
				Config.MAX_BRUSH_SIZE.getAsInt(),
				Config.MAX_TREE_HEIGHT.getAsInt(),
				Config.MAX_BLOCKS_PER_TICK.getAsInt(),
				Config.UNDO_HISTORY_SIZE.getAsInt());
	}

	/** Whether the player's client understands the Terra Brush connection. */
	public static boolean hasMod(ServerPlayer player) {
		// The connection is null until the player has connected, and clients without the mod never
		// open the channel.
		return player.connection != null
				&& player.connection.hasChannel(EditorStatePayload.TYPE);
	}

	/** Tell the player (and nobody else) what they may do - unmodded clients have no channels and are skipped. */
	public static void sendState(ServerPlayer player, boolean allowed) {
		if (hasMod(player)) {
			PacketDistributor.sendToPlayer(player, stateFor(allowed));
		}
	}

	/** Tell the player whatever their current permissions say. */
	public static void sendState(ServerPlayer player) {
		sendState(player, canUse(player));
	}

	/** Tell everyone logged in. */
	public static void sendStateToAll(MinecraftServer server) {
		// Each player is checked against their own permissions.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			sendState(player);
		}
	}
}
