/*
 * Builds one payload holding the player's undo and redo lists, each record reduced to its label,
 * change count and time, and sends it only to players who have the mod.
 */
package com.galnetec.terrabrush.edit;

import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.server.EditorAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends a player their undo and redo listings, at most 50 entries each. Labels
 * are truncated to 64 chars on the wire.
 */
public final class HistorySync {
	private HistorySync() {
	}

	public static void send(ServerPlayer player) {
		if (!EditorAccess.hasMod(player)) {
			return;
		}
		PacketDistributor.sendToPlayer(player, new HistoryListPayload(
				entries(EditHistory.undoList(player.getUUID())),
				entries(EditHistory.redoList(player.getUUID()))));
	}

	private static List<HistoryListPayload.Entry> entries(List<EditRecord> records) {
		List<HistoryListPayload.Entry> out = new ArrayList<>();
		for (EditRecord record : records) {
			// Entries past HistoryListPayload.MAX_ENTRIES are dropped, keeping the first ones of
			// each list.
			if (out.size() >= HistoryListPayload.MAX_ENTRIES) {
				break;
			}
			// A 70-char label keeps chars 0 to 63; shorter labels pass unchanged.
			String label = record.label().length() > 64 ? record.label().substring(0, 64) : record.label();
			out.add(new HistoryListPayload.Entry(label, record.size(), record.time()));
		}
		return out;
	}
}
