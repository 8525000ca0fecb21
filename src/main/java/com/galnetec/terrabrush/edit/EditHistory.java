package com.galnetec.terrabrush.edit;

import com.galnetec.terrabrush.Config;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player undo/redo stacks of edit records. Depth-capped PER PLAYER on both stacks, and the
 * total block+biome-change count of a player's history is bounded too (oldest records drop
 * first).
 */
public final class EditHistory {

	private EditHistory() {
	}

	/** Per-player undo and redo stacks. */
	private static final class Stacks {
		final Deque<EditRecord> undo = new ArrayDeque<>();
		final Deque<EditRecord> redo = new ArrayDeque<>();
	}

	private static final Map<UUID, Stacks> HISTORY = new HashMap<>();

	/**
	 * Every access through of() marks the player dirty and creates empty stacks if none are
	 * loaded. Read-only paths use HISTORY directly instead.
	 */
	private static Stacks of(UUID player) {
		DIRTY.add(player);
		return HISTORY.computeIfAbsent(player, id -> new Stacks());
	}

	/** Whether the stacks are loaded in memory (without triggering a disk read). */
	static boolean has(UUID player) {
		// This check neither creates stacks nor marks the player dirty.
		return HISTORY.containsKey(player);
	}

	/** Players whose history changed since the last autosave. */
	private static final Set<UUID> DIRTY = new HashSet<>();

	/** Take the dirty set for an async save pass, leaving it empty. */
	static Set<UUID> takeDirty() {
		// The set is copied before clearing, so changes made after this call count toward the next
		// pass.
		Set<UUID> out = new HashSet<>(DIRTY);
		DIRTY.clear();
		return out;
	}

	/** Players with loaded stacks, to write a shutdown snapshot for even while an edit runs. */
	static Set<UUID> players() {
		// This returns a copy, so callers can iterate while histories load or unload.
		return new HashSet<>(HISTORY.keySet());
	}

	/** Rebuild a player's stacks from disk. */
	static void restore(UUID player, List<EditRecord> undo, List<EditRecord> redo) {
		// Replaces any loaded stacks without marking the player dirty. List order becomes
		// head-first, so index 0 is the most recent record.
		Stacks stacks = new Stacks();
		stacks.undo.addAll(undo);
		stacks.redo.addAll(redo);
		HISTORY.put(player, stacks);
	}

	/** Empty a player's undo and redo stacks. */
	static void clear(UUID player) {
		Stacks stacks = of(player);
		stacks.undo.clear();
		stacks.redo.clear();
	}

	/** Drop a player's in-memory stacks. */
	static void unload(UUID player) {
		HISTORY.remove(player);
		DIRTY.remove(player);
	}

	/** Push a new edit, clearing redo; an edit continuing the last record merges into it. */
	static void recordEdit(UUID player, EditRecord record) {
		Stacks stacks = of(player);
		stacks.redo.clear();
		EditRecord last = stacks.undo.peek();
		// The merged record replaces the top one. It is trimmed again because merging can push the
		// total past the change limit.
		if (last != null && last.continuedBy(record)) {
			stacks.undo.pop();
			stacks.undo.push(last.merge(record));
			trim(stacks.undo);
			return;
		}
		pushUndo(stacks, record);
	}

	/** Re-record an undone edit (a redo) without it counting as a fresh edit: redo survives. */
	static void recordRedone(UUID player, EditRecord record) {
		// The redo stack is left intact here, unlike in recordEdit.
		pushUndo(of(player), record);
	}

	static void recordUndone(UUID player, EditRecord record) {
		Stacks stacks = of(player);
		// The redo stack has its own depth and change caps, the same as the undo stack.
		stacks.redo.push(record);
		trim(stacks.redo);
	}

	/** Pop the player's most recent undoable record, or {@code null}. Never loads from disk. */
	static @Nullable EditRecord takeUndo(UUID player) {
		// The containsKey guard returns null for unloaded players instead of creating empty stacks
		// and marking them dirty.
		return HISTORY.containsKey(player) ? of(player).undo.poll() : null;
	}

	/** Pop the player's most recent redoable record, or {@code null}. Never loads from disk. */
	static @Nullable EditRecord takeRedo(UUID player) {
		return HISTORY.containsKey(player) ? of(player).redo.poll() : null;
	}

	public static int undoCount(UUID player) {
		Stacks stacks = HISTORY.get(player);
		return stacks == null ? 0 : stacks.undo.size();
	}

	public static int redoCount(UUID player) {
		Stacks stacks = HISTORY.get(player);
		return stacks == null ? 0 : stacks.redo.size();
	}

	/**
	 * Undo stack contents, most recent first. Read-only; sized by the configured history depth,
	 * so callers building player-facing lists should bound how many they walk.
	 */
	public static List<EditRecord> undoList(UUID player) {
		Stacks stacks = HISTORY.get(player);
		// push adds at the head, so iteration order is most recent first. The result is a snapshot
		// copy.
		return stacks == null ? List.of() : List.copyOf(stacks.undo);
	}

	/** Redo stack contents, most recent first. */
	public static List<EditRecord> redoList(UUID player) {
		Stacks stacks = HISTORY.get(player);
		return stacks == null ? List.of() : List.copyOf(stacks.redo);
	}

	static void clearAll() {
		HISTORY.clear();
		DIRTY.clear();
	}

	/** Push onto the undo stack, enforcing the count and size caps. */
	private static void pushUndo(Stacks stacks, EditRecord record) {
		stacks.undo.push(record);
		trim(stacks.undo);
	}

	/** Oldest records drop first, by both count and total retained change count. */
	private static void trim(Deque<EditRecord> stack) {
		int max = Config.UNDO_HISTORY_SIZE.getAsInt();
		// removeLast drops the oldest record. A depth of 0 or less empties the stack, including
		// the record just pushed.
		while (stack.size() > max) {
			stack.removeLast();
		}
		// Both values are longs so that summing large records can't overflow.
		long limit = Config.MAX_HISTORY_CHANGES.getAsInt();
		long total = 0L;
		for (EditRecord record : stack) {
			total += record.changes().size() + record.biomes().size();
		}
		// The newest record is always kept, even when it alone exceeds the limit. Example: with a
		// limit of 1000 and sizes 600, 300, 400 (newest first), the 400 is dropped, leaving 900.
		while (total > limit && stack.size() > 1) {
			EditRecord oldest = stack.removeLast();
			total -= oldest.changes().size() + oldest.biomes().size();
		}
	}
}
