package com.galnetec.terrabrush.server;

import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.build.Clipboard;
import com.galnetec.terrabrush.build.SchematicTransfer;
import com.galnetec.terrabrush.edit.EditHistoryStore;
import com.galnetec.terrabrush.tool.AutoPaintTools;
import com.galnetec.terrabrush.tool.BiomeConvert;
import com.galnetec.terrabrush.tool.BiomeTools;
import com.galnetec.terrabrush.tool.BrushImages;
import com.galnetec.terrabrush.tool.RestoreTools;
import com.galnetec.terrabrush.tool.StampImages;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.entity.player.PermissionsChangedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Server-level bookkeeping: advertising editor access on login, tearing down sessions
 * on logout, and exiting the editor when editor access is taken away.
 */
@EventBusSubscriber(modid = "terrabrush")
public final class ServerEvents {

    private ServerEvents() {
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players carry sessions and histories.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clear any leftover editor session.
            EditorSessions.exit(player);

            boolean canUse = EditorAccess.canUse(player);
            // Edit history is loaded only for players who may use the editor.
            if (canUse) {
                // Load this player's saved edit history.
                EditHistoryStore.load(player.level().getServer(), player.getUUID());
            }
            // Sent even when access is denied, so the client knows whether its editor may open.
            EditorAccess.sendState(player, canUse);

            TerraBrush.LOGGER.debug("{} joined: Terra Brush client={}, editor allowed={}",
                    player.getName().getString(), EditorAccess.hasMod(player), canUse);
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Every per-player store keyed by UUID is emptied here; a new one needs its own forget
            // call in this list, or it keeps entries for players who left.
            EditorSessions.exit(player);
            BiomeConvert.forget(player.getUUID());
            Clipboard.forget(player.getUUID());
            BiomeTools.forget(player.getUUID());
            StampImages.forget(player.getUUID());
            AutoPaintTools.forget(player.getUUID());
            BrushImages.forget(player.getUUID());
            SchematicTransfer.forget(player.getUUID());
            EditHistoryStore.logout(player.level().getServer(), player.getUUID());
        }
    }

    /** Overworld save: persist changed edit histories. */
    @SubscribeEvent
    static void onLevelSave(LevelEvent.Save event) {
        // Save fires once per dimension; keeping only the overworld writes histories once per
        // world save.
        if (event.getLevel() instanceof ServerLevel level
                && level.dimension() == Level.OVERWORLD) {
            EditHistoryStore.saveDirty(level.getServer());
        }
    }

    /** Server stop: drop the restore tools' cache. */
    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        RestoreTools.clearCache();
    }

    /**
     * The player's permissions changed: leave the editor if access was lost, and tell
     * the client whether its editor may open.
     */
    @SubscribeEvent
    static void onPermissionsChanged(PermissionsChangedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Judged on the new level carried by the event, not on the player's own permissions.
            boolean canUse = EditorAccess.canUse(event.getNewLevel());
            if (!canUse) {
                EditorSessions.exit(player);
            }
            EditorAccess.sendState(player, canUse);
        }
    }

    /**
     * Passes game mode changes, such as vanilla {@code /gamemode} mid-session, on to the
     * editor session.
     */
    @SubscribeEvent
    static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EditorSessions.onExternalModeChange(player, event.getNewGameMode());
        }
    }

    /**
     * Apply a reloaded config: drop editors for anyone who just lost editor access
     * and refresh every player's state. The work is scheduled onto the server thread.
     */
    @SubscribeEvent
    static void onConfigReload(ModConfigEvent.Reloading event) {
        // Reload events arrive for every mod's config.
        if (!event.getConfig().getModId().equals("terrabrush")) {
            return;
        }
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        // Null when no server is running, so there are no players to update.
        if (server == null) {
            return;
        }
        // Sessions and the player list are touched only on the server thread.
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!EditorAccess.canUse(player)) {
                    EditorSessions.exit(player);
                }
            }
            // Sent to everyone after the exits, including players who kept access.
            EditorAccess.sendStateToAll(server);
        });
    }
}
