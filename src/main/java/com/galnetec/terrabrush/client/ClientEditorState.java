/*
 * Holds the last editor state the server sent and passes each editor payload from the server to
 * the client class that handles it. The state starts as DENIED, is replaced by each
 * EditorStatePayload, and goes back to DENIED when the player logs out. So isAllowed and limits
 * report what the server most recently said on this connection. A state that withdraws permission
 * also switches the local editor off, while the other payload types go to their handlers without
 * touching the state.
 */
package com.galnetec.terrabrush.client;

import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditPreview;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.editor.ClientGhost;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.client.editor.ClientProtection;
import com.galnetec.terrabrush.client.editor.ClientSchematics;
import com.galnetec.terrabrush.client.editor.ClientTransfer;
import com.galnetec.terrabrush.client.editor.OtherEditors;
import com.galnetec.terrabrush.network.ClipboardBlocksPayload;
import com.galnetec.terrabrush.network.ClipboardInfoPayload;
import com.galnetec.terrabrush.network.EditPreviewPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.EditorStatePayload;
import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.network.OtherEditorsPayload;
import com.galnetec.terrabrush.network.ProtectedAreasPayload;
import com.galnetec.terrabrush.network.SchematicFilePayload;
import com.galnetec.terrabrush.network.SchematicListPayload;
import com.galnetec.terrabrush.network.SchematicPreviewPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side view of the server's editor authorization, and the routing of the
 * editor's server-to-client payloads.
 */
@EventBusSubscriber(modid = "terrabrush", value = Dist.CLIENT)
public final class ClientEditorState {
    /**
     * Starts denied, so nothing is allowed before the server's first state arrives. Only onState
     * and onLogout assign it.
     */
    private static EditorStatePayload state = EditorStatePayload.DENIED;

    private ClientEditorState() {}

    public static boolean isAllowed() {
        return state.allowed();
    }

    /** The last editor state the server sent. */
    public static EditorStatePayload limits() {
        return state;
    }

    /**
     * Runs when NeoForge collects client payload handlers and gives each payload type one handler.
     * Apart from onState, the handlers drop the context and pass only the payload on.
     */
    @SubscribeEvent
    static void registerHandlers(RegisterClientPayloadHandlersEvent event) {
        event.register(EditorStatePayload.TYPE, ClientEditorState::onState);
        event.register(EditorModePayload.TYPE,
                (payload, context) -> ClientEditor.setActive(payload.active()));
        event.register(ClipboardInfoPayload.TYPE, (payload, context) -> ClientBuild.onClipboardInfo(payload));
        event.register(ClipboardBlocksPayload.TYPE, (payload, context) -> ClientGhost.onBlocks(payload));
        event.register(SchematicFilePayload.TYPE, (payload, context) -> ClientTransfer.onPiece(payload));
        event.register(EditPreviewPayload.TYPE, (payload, context) -> ClientEditPreview.onPreview(payload));
        event.register(OtherEditorsPayload.TYPE, (payload, context) -> OtherEditors.onList(payload));
        event.register(ProtectedAreasPayload.TYPE, (payload, context) -> ClientProtection.onList(payload));
        event.register(SchematicPreviewPayload.TYPE, (payload, context) -> ClientSchematics.onPreview(payload));
        event.register(HistoryListPayload.TYPE, (payload, context) -> ClientHistory.onList(payload));
        event.register(SchematicListPayload.TYPE, (payload, context) -> ClientSchematics.onList(payload));
    }

    /**
     * The whole payload is kept, not just the flag, so limits() returns the newest values even
     * when allowed stays the same. The log line only fires on a flip, for example from denied to
     * allowed, and not when the same state repeats.
     */
    private static void onState(EditorStatePayload payload, IPayloadContext context) {
        boolean changed = payload.allowed() != state.allowed();
        state = payload;
        if (changed) {
            TerraBrush.LOGGER.info("Terra Brush editor {} by server",
                    payload.allowed() ? "enabled" : "disabled");
        }
        // Runs for every denying payload, not only on a change, so the local editor is forced off
        // whenever the server denies it, whatever its previous state.
        if (!payload.allowed()) {
            ClientEditor.setActive(false);
        }
    }

    /**
     * Resetting here means a permission granted by one server doesn't carry into the next
     * connection before that server sends its own state.
     */
    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        state = EditorStatePayload.DENIED;
    }
}
