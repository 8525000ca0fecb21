/*
 * Registers every Terra Brush packet type with NeoForge when the payload registration event fires,
 * pairing each type with its stream codec and, for packets the server receives, a handler.
 * Client-bound packets get only a codec here. All registrations share one optional registrar at
 * one protocol version, so a client without the mod can still join; senders such as
 * EditorAccess.sendState check hasMod before sending.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.server.EditorSessions;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Client <-> server packet registration. */
@EventBusSubscriber(modid = "terrabrush")
public final class TerraBrushNetwork {
	/**
	 * The version handed to the registrar for all of these packets; raise it when any codec's wire
	 * layout changes so mismatched sides are told apart.
	 */
	public static final String PROTOCOL_VERSION = "1";

	private TerraBrushNetwork() {
	}

	@SubscribeEvent
	static void register(RegisterPayloadHandlersEvent event) {
		// optional() lets a connection go ahead when the other side lacks these channels, instead
		// of refusing it.
		PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION).optional();
		registrar.playToClient(EditorStatePayload.TYPE, EditorStatePayload.STREAM_CODEC);
		// The client asks to enter or leave the editor with this payload, and the server, through
		// EditorSessions.send, answers with the same type to confirm the resulting state.
		registrar.playBidirectional(EditorModePayload.TYPE, EditorModePayload.STREAM_CODEC,
				EditorSessions::handleRequest);
		registrar.playToServer(HistoryPayload.TYPE, HistoryPayload.STREAM_CODEC,
				(payload, context) -> HistoryPayload.handle(payload, context));
		registrar.playToServer(BrushApplyPayload.TYPE, BrushApplyPayload.STREAM_CODEC,
				(payload, context) -> BrushApplyPayload.handle(payload, context));
		registrar.playToServer(BuildPayload.TYPE, BuildPayload.STREAM_CODEC,
				(payload, context) -> BuildPayload.handle(payload, context));
		registrar.playToServer(PathPayload.TYPE, PathPayload.STREAM_CODEC,
				(payload, context) -> PathPayload.handle(payload, context));
		registrar.playToServer(SchematicPayload.TYPE, SchematicPayload.STREAM_CODEC,
				(payload, context) -> SchematicPayload.handle(payload, context));
		registrar.playToServer(MobPayload.TYPE, MobPayload.STREAM_CODEC,
				(payload, context) -> MobPayload.handle(payload, context));
		registrar.playToServer(HeightmapPayload.TYPE, HeightmapPayload.STREAM_CODEC,
				(payload, context) -> HeightmapPayload.handle(payload, context));
		registrar.playToServer(CursorPayload.TYPE, CursorPayload.STREAM_CODEC,
				(payload, context) -> CursorPayload.handle(payload, context));
		registrar.playToServer(CurvePayload.TYPE, CurvePayload.STREAM_CODEC,
				(payload, context) -> CurvePayload.handle(payload, context));
		registrar.playBidirectional(SchematicFilePayload.TYPE, SchematicFilePayload.STREAM_CODEC,
				(payload, context) -> SchematicFilePayload.handleUpload(payload, context));
		registrar.playToServer(AutoPaintRulesPayload.TYPE, AutoPaintRulesPayload.STREAM_CODEC,
				(payload, context) -> AutoPaintRulesPayload.handle(payload, context));
		registrar.playToServer(ProtectPayload.TYPE, ProtectPayload.STREAM_CODEC,
				(payload, context) -> ProtectPayload.handle(payload, context));
		registrar.playToClient(OtherEditorsPayload.TYPE, OtherEditorsPayload.STREAM_CODEC);
		registrar.playToClient(EditPreviewPayload.TYPE, EditPreviewPayload.STREAM_CODEC);
		registrar.playToClient(ProtectedAreasPayload.TYPE, ProtectedAreasPayload.STREAM_CODEC);
		registrar.playToServer(BiomeEditPayload.TYPE, BiomeEditPayload.STREAM_CODEC,
				(payload, context) -> BiomeEditPayload.handle(payload, context));
		registrar.playToClient(SchematicListPayload.TYPE, SchematicListPayload.STREAM_CODEC);
		registrar.playToClient(HistoryListPayload.TYPE, HistoryListPayload.STREAM_CODEC);
		// Its codec caps the pixel list at MAX_SIDE * MAX_SIDE, 48 * 48 = 2304 entries, the most
		// that SchematicPreviewPayload.of produces after grouping columns into cells.
		registrar.playToClient(SchematicPreviewPayload.TYPE, SchematicPreviewPayload.STREAM_CODEC);
		registrar.playToClient(ClipboardInfoPayload.TYPE, ClipboardInfoPayload.STREAM_CODEC);
		registrar.playToClient(ClipboardBlocksPayload.TYPE, ClipboardBlocksPayload.STREAM_CODEC);
	}
}
