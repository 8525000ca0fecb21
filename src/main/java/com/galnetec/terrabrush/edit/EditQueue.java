/*
 * Runs edits, undos and redos spread across server ticks from one shared FIFO queue. submit
 * filters a request through Protection, discards removed entities at once and queues an EditJob,
 * while undo and redo take records off EditHistory and queue history jobs. After each server tick
 * the head job steps with whatever budget is left, and the loop moves on to the next job. Each
 * finished job becomes a history step, and the owner's listing is resent.
 */
package com.galnetec.terrabrush.edit;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.server.Protection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Applies submitted edits spread across server ticks, so a large stroke never
 * blocks the server tick. Jobs run in order, sharing a per-tick block budget.
 */
@EventBusSubscriber(modid = "terrabrush")
public final class EditQueue {
	private static final Deque<EditJob> JOBS = new ArrayDeque<>();

	private EditQueue() {
	}

	public static void submit(ServerPlayer player, ServerLevel level, List<BlockChange> changes, EditMask mask,
			String label, int strokeId) {
		submit(player, level, changes, List.of(), mask, label, strokeId);
	}

	public static void submit(ServerPlayer player, ServerLevel level, List<BlockChange> changes,
			List<BiomeChange> biomes, EditMask mask, String label, int strokeId) {
		submit(player, level, changes, biomes, mask, label, strokeId, List.of(), List.of());
	}

	public static void submit(ServerPlayer player, ServerLevel level, List<BlockChange> changes,
			List<BiomeChange> biomes, EditMask mask, String label, int strokeId, List<EntitySpawn> spawns,
			List<Entity> remove) {
		// Permission filtering happens only here; EditJob itself does no Protection checks.
		changes = Protection.filter(player, level, changes);
		biomes = Protection.filterBiomes(player, level, biomes);
		List<EntitySpawn> allowedSpawns = new ArrayList<>();
		for (EntitySpawn spawn : spawns) {
			if (Protection.mayEdit(player, level, BlockPos.containing(spawn.x(), spawn.y(), spawn.z()))) {
				allowedSpawns.add(spawn);
			}
		}
		// removed entities are saved for undo and discarded right away
		List<EntityChange> removed = new ArrayList<>();
		// Removed entities leave the world now, not when the job runs; one already removed,
		// outside what the player may edit, or whose save returns null is neither discarded nor
		// recorded.
		for (Entity entity : remove) {
			if (!entity.isRemoved() && Protection.mayEdit(player, level, entity.blockPosition())) {
				CompoundTag saved = EntityChange.save(entity);
				if (saved != null) {
					removed.add(new EntityChange(entity.getUUID(), saved, false));
					entity.discard();
				}
			}
		}
		if (changes.isEmpty() && biomes.isEmpty() && allowedSpawns.isEmpty() && removed.isEmpty()) {
			return;
		}
		// A LazyChanges list is passed through as is; other lists are copied so the caller can't
		// change the job's input.
		EditJob job = new EditJob(player.getUUID(), level,
				changes instanceof LazyChanges ? changes : List.copyOf(changes), List.copyOf(biomes), mask,
				protectedBlocks(), label, strokeId);
		job.spawns = List.copyOf(allowedSpawns);
		job.removedEntities = List.copyOf(removed);
		JOBS.add(job);
	}

	/** Records already-applied entity changes as a history step. */
	public static void recordEntities(ServerPlayer player, ServerLevel level, List<EntityChange> entities, String label,
			int strokeId) {
		if (entities.isEmpty()) {
			return;
		}
		// The caller already changed these entities, so the step goes straight into history
		// without queuing a job.
		EditHistory.recordEdit(player.getUUID(), new EditRecord(level.dimension(), List.of(), List.of(), label, strokeId,
				List.copyOf(entities), System.currentTimeMillis()));
		HistorySync.send(player);
	}

	public static void clearHistory(ServerPlayer player) {
		// Refused while any job of this player is queued, since finishing jobs still write to the
		// history.
		if (isBusy(player.getUUID())) {
			player.sendOverlayMessage(msg("busy", "Still applying your last edit..."));
			return;
		}
		EditHistory.clear(player.getUUID());
		player.sendOverlayMessage(msg("history_cleared", "History cleared: nothing to undo or redo"));
		HistorySync.send(player);
	}

	public static void undo(ServerPlayer player) {
		undo(player, 1);
	}

	/** @param steps how many undo steps to queue at once, at least 1. */
	public static void undo(ServerPlayer player, int steps) {
		if (isBusy(player.getUUID())) {
			player.sendOverlayMessage(msg("busy", "Still applying your last edit..."));
			return;
		}
		int queued = 0;
		// Math.max makes a steps of 0 or less still try one step. Each record leaves the undo
		// stack now and is handed back through recordUndone only when its job finishes.
		for (int i = 0; i < Math.max(1, steps); i++) {
			EditRecord record = EditHistory.takeUndo(player.getUUID());
			if (record == null) {
				break;
			}
			queueHistoryJob(player, record, EditJob.Kind.UNDO);
			queued++;
		}
		if (queued == 0) {
			player.sendOverlayMessage(msg("nothing_to_undo", "Nothing to undo"));
		}
		HistorySync.send(player);
	}

	public static void redo(ServerPlayer player) {
		redo(player, 1);
	}

	/** @param steps how many redo steps to queue at once, at least 1. */
	public static void redo(ServerPlayer player, int steps) {
		if (isBusy(player.getUUID())) {
			player.sendOverlayMessage(msg("busy", "Still applying your last edit..."));
			return;
		}
		int queued = 0;
		for (int i = 0; i < Math.max(1, steps); i++) {
			EditRecord record = EditHistory.takeRedo(player.getUUID());
			if (record == null) {
				break;
			}
			queueHistoryJob(player, record, EditJob.Kind.REDO);
			queued++;
		}
		if (queued == 0) {
			player.sendOverlayMessage(msg("nothing_to_redo", "Nothing to redo"));
		}
		HistorySync.send(player);
	}

	public static boolean isBusy(UUID player) {
		for (EditJob job : JOBS) {
			if (job.owner.equals(player)) {
				return true;
			}
		}
		return false;
	}

	private static void queueHistoryJob(ServerPlayer player, EditRecord record, EditJob.Kind kind) {
		// A record keeps only a dimension key; if that level no longer exists, the step is logged
		// and not queued.
		ServerLevel level = player.level().getServer().getLevel(record.dimension());
		if (level == null) {
			TerraBrush.LOGGER.warn("Can't {} edit in missing dimension {}", kind, record.dimension());
			return;
		}
		JOBS.add(new EditJob(player.getUUID(), level, record, kind));
	}

	@SubscribeEvent
	static void onServerTick(ServerTickEvent.Post event) {
		if (JOBS.isEmpty()) {
			return;
		}
		// One budget per tick, shared by all jobs: with 1000, a head job that uses 300 and
		// finishes leaves 700 for the next job.
		int budget = Config.MAX_BLOCKS_PER_TICK.getAsInt();
		while (budget > 0 && !JOBS.isEmpty()) {
			EditJob job = JOBS.peek();
			// When step must wait for chunk loads it reports the whole remaining budget, which
			// drops budget to zero or below and ends this tick's loop.
			budget -= job.step(budget);
			if (job.isDone()) {
				JOBS.poll();
				finish(event.getServer(), job);
			}
		}
		EditJob current = JOBS.peek();
		// Only the job still at the head after the loop counts a tick; every 20th such tick its
		// owner, if online, gets a progress overlay.
		if (current != null && ++current.ticksRunning % 20 == 0) {
			ServerPlayer owner = event.getServer().getPlayerList().getPlayer(current.owner);
			if (owner != null) {
				owner.sendOverlayMessage(msg("progress", "Applying %s... %s%%", current.label, current.progress()));
			}
		}
	}

	private static void finish(MinecraftServer server, EditJob job) {
		ServerPlayer owner = server.getPlayerList().getPlayer(job.owner);
		finishRecord(owner, job);
		if (owner != null) {
			HistorySync.send(owner);
		}
	}

	/** Turns a finished job into its history step (owner may be null - offline or shutdown flush). */
	private static void finishRecord(ServerPlayer owner, EditJob job) {
		switch (job.kind) {
			case EDIT -> {
				// removals happened at submit; the spawns apply here
				List<EntityChange> entities = new ArrayList<>(job.removedEntities);
				for (EntitySpawn spawn : job.spawns) {
					Entity entity = spawn.spawn(job.level);
					CompoundTag saved = entity == null ? null : EntityChange.save(entity);
					if (saved != null) {
						entities.add(new EntityChange(entity.getUUID(), saved, true));
					}
				}
				// An edit that changed nothing, for example every block already in place or masked
				// out, adds no history step.
				if (!job.applied.isEmpty() || !job.appliedBiomes.isEmpty() || !entities.isEmpty()) {
					EditHistory.recordEdit(job.owner, new EditRecord(job.level.dimension(), List.copyOf(job.applied),
							List.copyOf(job.appliedBiomes), job.label, job.strokeId, List.copyOf(entities),
							System.currentTimeMillis()));
				}
				// A job that finished before ever being left at the head at the end of a tick
				// still has ticksRunning 0, so quick edits send no completion message.
				if (owner != null && job.ticksRunning > 0) {
					owner.sendOverlayMessage(msg("done", "%s: changed %s blocks", job.label, job.applied.size()));
				}
			}
			case UNDO -> {
				EditHistory.recordUndone(job.owner, job.record);
				if (owner != null) {
					owner.sendOverlayMessage(msg("undone", "Undid %s (%s blocks)", job.label, job.record.size()));
				}
			}
			case REDO -> {
				EditHistory.recordRedone(job.owner, job.record);
				if (owner != null) {
					owner.sendOverlayMessage(msg("redone", "Redid %s (%s blocks)", job.label, job.record.size()));
				}
			}
		}
	}

	/** Finishes queued jobs and saves history before shutdown. */
	@SubscribeEvent
	static void onServerStopping(ServerStoppingEvent event) {
		// run remaining work to completion: history recorded here is saved below
		while (!JOBS.isEmpty()) {
			// Each job runs to completion with an unlimited budget; the chunk-load throttle can
			// still return early, so the inner loop keeps stepping until isDone.
			EditJob job = JOBS.poll();
			while (!job.isDone()) {
				job.step(Integer.MAX_VALUE);
			}
			// With a null owner no messages are sent, and only EditHistory is updated, in time for
			// the save below.
			finishRecord(null, job);
		}
		EditHistoryStore.saveAllAndWait(event.getServer());
	}

	@SubscribeEvent
	static void onServerStopped(ServerStoppedEvent event) {
		// Drops any jobs still queued without recording them, then clears EditHistory's state.
		JOBS.clear(); // jobs die with the server
		EditHistory.clearAll();
	}

	/**
	 * Rebuilt from config on each submit; ids that don't parse or name no registered block are
	 * skipped silently.
	 */
	private static Set<Block> protectedBlocks() {
		Set<Block> blocks = new HashSet<>();
		for (String id : Config.PROTECTED_BLOCKS.get()) {
			Identifier key = Identifier.tryParse(id);
			if (key != null) {
				BuiltInRegistries.BLOCK.getOptional(key).ifPresent(blocks::add);
			}
		}
		return blocks;
	}

	/**
	 * Every overlay message goes through here under the terrabrush.edit. key prefix; args fill the
	 * %s slots in both the translation and the fallback.
	 */
	static Component msg(String key, String fallback, Object... args) {
		// translatable with an English fallback for clients without the mod's lang file
		return Component.translatableWithFallback("terrabrush.edit." + key, fallback, args);
	}
}
