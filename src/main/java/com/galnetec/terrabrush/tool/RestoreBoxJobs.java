/*
 * Spreads a box restore over server ticks. start records one job per player, and a later start for
 * the same player replaces the earlier one. Each tick the handler takes only the first job,
 * restores one chunk column of it and adds the result to its change list. After the last chunk,
 * all changes go to the edit queue as one write. A job is dropped if its player is offline, if a
 * chunk fails or when the server stops.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.edit.EditQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Restores a whole box one chunk per tick and queues one undoable write when
 * every chunk has been reconstructed. The restore engine still handles the actual
 * original-terrain work; this scheduler spreads large selections over time and
 * reports progress.
 */
@EventBusSubscriber(modid = "terrabrush")
public final class RestoreBoxJobs {
    /**
     * Insertion order decides which job runs, so several players' jobs are handled one after
     * another, not side by side.
     */
    private static final Map<UUID, Job> JOBS = new LinkedHashMap<>();

    private RestoreBoxJobs() {
    }

    private static final class Job {
        final ServerLevel level;
        final BlockPos min;
        final BlockPos max;
        final int mode;
        final EditMask mask;
        final List<long[]> chunks = new ArrayList<>();
        final List<BlockChange> changes = new ArrayList<>();
        /**
         * Index of the next chunk to restore. A job is removed from the map as soon as this
         * reaches the chunk count.
         */
        int next;

        Job(ServerLevel level, BlockPos from, BlockPos to, int mode, EditMask mask) {
            this.level = level;
            this.min = BlockPos.min(from, to);
            this.max = BlockPos.max(from, to);
            this.mode = mode;
            this.mask = mask;
            // The shift turns block coordinates into chunk coordinates and rounds negatives down.
            // For example, x from -1 to 17 covers chunks -1, 0 and 1.
            for (int x = min.getX() >> 4; x <= max.getX() >> 4; x++) {
                for (int z = min.getZ() >> 4; z <= max.getZ() >> 4; z++) {
                    chunks.add(new long[]{x, z});
                }
            }
        }
    }

    public static boolean isBusy(UUID player) {
        return JOBS.containsKey(player);
    }

    public static void start(ServerPlayer player, ServerLevel level, BlockPos from, BlockPos to, int mode, EditMask mask) {
        if (!RestoreTools.supports(level)) {
            player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.restore.unsupported", "Restore only works in worlds made by the normal world generator"));
            return;
        }
        // Any mode other than 1 becomes 0. Replacing a player's job keeps its original place in
        // the map order.
        JOBS.put(player.getUUID(), new Job(level, from, to, mode == 1 ? 1 : 0, mask));
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Map.Entry<UUID, Job>> iterator = JOBS.entrySet().iterator();
        if (!iterator.hasNext()) return;
        Map.Entry<UUID, Job> entry = iterator.next();
        Job job = entry.getValue();
        ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
        if (player == null) {
            iterator.remove();
            return;
        }
        // There is always a chunk here, because min is never past max and a job leaves the map
        // once next reaches its chunk count.
        long[] chunk = job.chunks.get(job.next++);
        List<BlockChange> part = RestoreTools.restoreBoxChunk(job.level, (int) chunk[0], (int) chunk[1], job.min, job.max, job.mode);
        // Null means the engine failed, and the whole job is dropped with any changes collected so
        // far.
        if (part == null) {
            iterator.remove();
            player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.restore.failed", "Restore could not generate the original ground here"));
            return;
        }
        job.changes.addAll(part);
        if (job.next < job.chunks.size()) {
            player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.restore.box_progress", "Working out the original ground... %s of %s chunks", job.next, job.chunks.size()));
            return;
        }
        iterator.remove();
        player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.restore.box_done", "Restoring %s blocks", job.changes.size()));
        // Submitting all changes together means one undo reverts the whole selection.
        EditQueue.submit(player, job.level, job.changes, job.mask, "Restore selection", 0);
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        JOBS.clear();
    }
}
