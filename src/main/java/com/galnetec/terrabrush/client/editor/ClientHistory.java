package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.network.HistoryPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The build history as the client shows it: undo and redo rows from the server's list. */
public final class ClientHistory {
    private ClientHistory() {}

    /** One row for the list: an undo-stack entry, or a redo waiting in the future. */
    public record Row(HistoryListPayload.Entry entry, boolean redo, int steps) {}

    private static List<Row> rows = List.of();
    /**
     * The second of two presses within 3000 ms sends the clear and disarms it.
     */
    private static long clearArmedAt;

    /** Redo rows first (furthest first), then the undo stack (nearest first). */
    public static void onList(HistoryListPayload payload) {
        List<Row> out = new ArrayList<>();
        // Redo entries are walked backwards so the furthest one comes first. steps = i + 1 is how
        // many redos reach that entry.
        for (int i = payload.redo().size() - 1; i >= 0; i--) {
            out.add(new Row(payload.redo().get(i), true, i + 1));
        }
        for (int i = 0; i < payload.undo().size(); i++) {
            // steps is how many undos reach this entry. steps 1 is the newest and gets the ●
            // marker.
            out.add(new Row(payload.undo().get(i), false, i + 1));
        }
        rows = List.copyOf(out);
    }

    public static List<Row> rows() {
        return rows;
    }

    /** Two presses to forget everything — the list is never cleared by accident. */
    public static void clearClicked() {
        long now = Util.getMillis();
        if (now - clearArmedAt < 3000) {
            clearArmedAt = 0;
            // A non-redo request with zero steps is what this sends to clear the history.
            ClientPacketDistributor.sendToServer(new HistoryPayload(false, HistoryPayload.CLEAR));
        } else {
            clearArmedAt = now;
        }
    }

    public static Component clearLabel() {
        // Uses the same 3000 ms window as clearClicked, so the label reads "sure" exactly while a
        // second press would clear.
        return Component.translatable(Util.getMillis() - clearArmedAt < 3000
                ? "terrabrush.ui.history_clear_sure" : "terrabrush.ui.history_clear");
    }

    public static void click(Row row) {
        ClientPacketDistributor.sendToServer(new HistoryPayload(row.redo(), row.steps()));
    }

    /** What you read on a row: name, size, and a coarse age. */
    public static Component label(Row row) {
        String marker = row.redo() ? "↷ " : (row.steps() == 1 ? "● " : "  ");
        String line = marker + row.entry().label()
                + " · " + String.format("%,d", row.entry().size())
                + " · " + ago(row.entry().time());
        return row.redo() ? Component.literal(line).withStyle(ChatFormatting.GRAY)
                : Component.literal(line);
    }

    /** Rough age of an entry; times that aren't positive read as "earlier". */
    private static String ago(long epochMillis) {
        // Clamped at 0, so timestamps ahead of the local clock read "just now".
        long seconds = Math.max(0, (System.currentTimeMillis() - epochMillis) / 1000);
        if (epochMillis <= 0) return "earlier";
        if (seconds < 60) return "just now";
        if (seconds < 3600) return (seconds / 60) + " min ago";
        if (seconds < 86400) return (seconds / 3600) + " h ago";
        return (seconds / 86400) + " days ago";
    }
}
