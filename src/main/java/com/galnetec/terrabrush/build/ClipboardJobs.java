package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Reads selections too big for one tick into a {@link Clipboard}, spread over
 * several server ticks at a per-tick read budget. Small copies run at once.
 *
 * <p>One job per player: a new copy replaces one that is still reading.
 */
@EventBusSubscriber(modid = "terrabrush")
public final class ClipboardJobs {
    private static final int READS_PER_EDIT = 5;

    /** One player's running copy. */
    private static final class Job {
        final ServerLevel level;
        final UUID player;
        final BlockPos min;
        final int sx, sy, sz;
        final long total;
        final List<Clipboard.Entry> entries;
        final Consumer<Clipboard.Data> done;
        long index;
        int ticks;

        Job(ServerLevel level, UUID player, BlockPos min, int sx, int sy, int sz,
                Consumer<Clipboard.Data> done) {
            this.level = level;
            this.player = player;
            this.min = min;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            this.total = (long) sx * sy * sz;
            // Reserved up front, capped at the largest array a list can hold.
            this.entries = new ArrayList<>((int) Math.min(total, Integer.MAX_VALUE - 8));
            this.done = done;
        }

        /** Advances by up to {@code budget} reads; returns the reads this took. */
        int step(int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int used = 0;
            while (used < budget && index < total) {
                // x-major, the same order Clipboard.copy uses.
                int x = (int) (index / ((long) sy * sz));
                int y = (int) ((index / sz) % sy);
                int z = (int) (index % sz);
                pos.set(min.getX() + x, min.getY() + y, min.getZ() + z);
                BlockState state = level.getBlockState(pos);
                BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
                CompoundTag data = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
                entries.add(new Clipboard.Entry(x, y, z, state, data));
                index++;
                used++;
            }
            return used;
        }
    }

    // Per player, in start order.
    private static final Map<UUID, Job> JOBS = new LinkedHashMap<>();

    private ClipboardJobs() {
    }

    /** The reads allowed per tick, shared by all running copies. */
    private static int budget() {
        // Clipboard reads are far cheaper than real edits (no packets, no undo
        // data), hence several per block edit the budget allows a tick.
        return Config.MAX_BLOCKS_PER_TICK.getAsInt() * READS_PER_EDIT;
    }

    /**
     * Copy the box between the corners. Runs immediately when it fits in one
     * tick's budget, over several ticks otherwise — the result lands in
     * {@link Clipboard} for that player either way and is handed to {@code done}.
     */
    public static void copy(ServerLevel level, UUID player, BlockPos corner1, BlockPos corner2,
            Consumer<Clipboard.Data> done) {
        BlockPos min = BlockPos.min(corner1, corner2);
        BlockPos max = BlockPos.max(corner1, corner2);
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        // The product is taken as a long so a huge selection can't overflow the comparison.
        if ((long) sx * sy * sz <= budget()) {
            // Clipboard.copy stores the result for the player itself.
            done.accept(Clipboard.copy(level, player, corner1, corner2));
            return;
        }
        JOBS.put(player, new Job(level, player, min, sx, sy, sz, done));
    }

    /** Whether this player has a copy still reading. */
    public static boolean isBusy(UUID player) {
        return JOBS.containsKey(player);
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty()) {
            return;
        }
        int budget = budget();
        Iterator<Job> jobs = JOBS.values().iterator();
        while (budget > 0 && jobs.hasNext()) {
            Job job = jobs.next();
            // Each job takes whatever is left. Once one job uses up the whole budget, the later
            // jobs wait for the next tick.
            budget -= job.step(budget);
            ServerPlayer owner = event.getServer().getPlayerList().getPlayer(job.player);
            if (job.index >= job.total) {
                // Removed before done runs, so isBusy already reports false inside the callback.
                jobs.remove();
                Clipboard.Data data = new Clipboard.Data(job.sx, job.sy, job.sz, List.copyOf(job.entries),
                        Clipboard.entitiesIn(job.level, job.min, job.sx, job.sy, job.sz));
                Clipboard.set(job.player, data);
                job.done.accept(data);
            } else if (owner != null && ++job.ticks % 20 == 0) {
                owner.sendOverlayMessage(Component.translatableWithFallback(
                        "terrabrush.build.copying", "Copying... %s%%", job.index * 100L / job.total));
            }
        }
    }

    /** Running copies die with the server. */
    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        // The done callbacks of cleared jobs never run.
        JOBS.clear();
    }
}
