package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EntityChange;
import com.galnetec.terrabrush.edit.EntitySpawn;
import com.galnetec.terrabrush.edit.LazyChanges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A copied build: the blocks in a solid bounding box, remembered per player.
 *
 * <p>Records are stored relative to the copied box's low corner; rotating
 * swaps the stored x and z. Pastes are anchored on the north-west side of the
 * centre column, on top of the clicked block. Block entities ride along
 * (chest contents, sign text, …) but are not rotated to match; rotation only
 * affects the block states themselves.
 */
public final class Clipboard {
    /**
     * One copied block. The tag is the block entity's full save data, or {@code
     * null} for air and entity-less blocks.
     */
    public record Entry(int x, int y, int z, BlockState state, @Nullable CompoundTag data) {
        @Override
        @Nullable
        public CompoundTag data() {
            return data;
        }
    }

    /**
     * One copied entity: its saved data (without the UUID), its position minus
     * the copied box's low corner, and the turns/mirror the rotate and mirror
     * actions have applied to it.
     */
    public record EntityEntry(double x, double y, double z, CompoundTag data, int turns, boolean flip) {}

    /**
     * Copies hold one entry per block of the box, air included, so entries.size() is sizeX * sizeY
     * * sizeZ; the air entries are what let a paste carve.
     */
    public record Data(int sizeX, int sizeY, int sizeZ, List<Entry> entries, List<EntityEntry> entities) {
        /** Blocks only, no entities. */
        public Data(int sizeX, int sizeY, int sizeZ, List<Entry> entries) {
            this(sizeX, sizeY, sizeZ, entries, List.of());
        }

        /** The number of non-air blocks. */
        public int solidBlocks() {
            int solid = 0;
            for (Entry e : entries) {
                if (!e.state.isAir()) {
                    solid++;
                }
            }
            return solid;
        }
    }

    /**
     * Per-player clipboards, kept in memory only; nothing here saves them.
     */
    private static final Map<UUID, Data> CLIPBOARDS = new HashMap<>();
    private static final int MAX_FOUNDATION = 64;

    private Clipboard() {
    }

    @Nullable
    public static Data get(UUID player) {
        return CLIPBOARDS.get(player);
    }

    /** Drops {@code player}'s clipboard. */
    public static void forget(UUID player) {
        CLIPBOARDS.remove(player);
    }

    /** Replaces {@code player}'s clipboard. */
    public static void set(UUID player, Data data) {
        CLIPBOARDS.put(player, data);
    }

    /** Capture the box spanned by {@code corner1} and {@code corner2} for {@code player}. */
    public static Data copy(ServerLevel level, UUID player, BlockPos corner1, BlockPos corner2) {
        BlockPos min = BlockPos.min(corner1, corner2);
        BlockPos max = BlockPos.max(corner1, corner2);
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        // Filled x, then y, then z; ClipboardJobs.Job.step walks the same order, so both produce
        // the same list for the same box.
        List<Entry> entries = new ArrayList<>(sx * sy * sz);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    pos.set(min.getX() + x, min.getY() + y, min.getZ() + z);
                    BlockState state = level.getBlockState(pos);
                    BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
                    // Full metadata, so the tag carries the block entity's type along with its contents.
                    CompoundTag data = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
                    entries.add(new Entry(x, y, z, state, data));
                }
            }
        }
        // Entities are read after the blocks in the same call, so both come from the same tick.
        Data data = new Data(sx, sy, sz, List.copyOf(entries), entitiesIn(level, min, sx, sy, sz));
        CLIPBOARDS.put(player, data);
        return data;
    }

    /** The entities standing inside a box, leaving out players and passengers. */
    public static List<Entity> entitiesInBox(ServerLevel level, BlockPos corner1, BlockPos corner2) {
        // getEntities matches entities whose bounding box merely touches the box; the contains
        // check keeps only those whose position lies inside it.
        AABB box = AABB.encapsulatingFullBlocks(corner1, corner2);
        return level.getEntities((Entity) null, box,
                e -> !(e instanceof Player) && !e.isPassenger() && box.contains(e.position()));
    }

    /** The entities inside a copied box, taken down to relative records. */
    public static List<EntityEntry> entitiesIn(ServerLevel level, BlockPos min, int sx, int sy, int sz) {
        List<EntityEntry> out = new ArrayList<>();
        BlockPos max = min.offset(sx - 1, sy - 1, sz - 1);
        for (Entity entity : entitiesInBox(level, min, max)) {
            CompoundTag data = EntityChange.save(entity);
            if (data == null) {
                continue;
            }
            // Dropped so a paste spawns a new entity instead of one sharing the UUID of the
            // original, which may still be in the world.
            data.remove("UUID");
            // Continuous offsets: an entity at x 10.5 with min x 10 is stored at 0.5.
            out.add(new EntityEntry(
                    entity.getX() - min.getX(), entity.getY() - min.getY(), entity.getZ() - min.getZ(),
                    data, 0, false));
        }
        return List.copyOf(out);
    }

    /**
     * The entity's data for spawning, with the entry's turns and flip baked in
     * by loading it as an entity, turning it and saving it back. Untransformed
     * entries hand back their stored tag as-is; null when the entity can't be
     * loaded.
     */
    @Nullable
    public static CompoundTag bakedTag(ServerLevel level, EntityEntry entry) {
        if (entry.turns == 0 && !entry.flip) {
            return entry.data;
        }
        // The entity is loaded from a copy, so the stored entry tag itself is never passed to the
        // loader.
        CompoundTag data = entry.data.copy();
        Entity entity = EntityType.loadEntityRecursive(
                TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data),
                level, EntitySpawnReason.STRUCTURE, EntityProcessor.NOP);
        if (entity == null) {
            return null;
        }
        // Flip first, then turns: flippedEntities records a flip of a turned entity as reversed
        // turns plus a toggled flip, and that only matches when baking mirrors before rotating.
        if (entry.flip) {
            entity.setYRot(entity.mirror(Mirror.FRONT_BACK));
        }
        // Masked to 0..3 turns; four turns bring the entity back to the start.
        for (int i = 0; i < (entry.turns & 3); i++) {
            entity.setYRot(entity.rotate(Rotation.CLOCKWISE_90));
        }
        data = EntityChange.save(entity);
        if (data != null) {
            data.remove("UUID");
        }
        return data;
    }

    /**
     * The entities for a paste anchored at {@code clicked} — same anchoring the
     * blocks use, same north-west-of-centre footprint.
     */
    public static List<EntitySpawn> pasteEntities(Data data, BlockPos clicked) {
        // Same origin as paste, foundation and pasteBox; changing one means changing all four.
        BlockPos origin = clicked.offset(-data.sizeX / 2, 1, -data.sizeZ / 2);
        List<EntitySpawn> out = new ArrayList<>(data.entities.size());
        for (EntityEntry entry : data.entities) {
            out.add(new EntitySpawn(origin.getX() + entry.x, origin.getY() + entry.y, origin.getZ() + entry.z,
                    entry.data, entry.turns, entry.flip));
        }
        return out;
    }

    /** Every non-air block in a box, turned to air. */
    public static List<BlockChange> clear(ServerLevel level, BlockPos corner1, BlockPos corner2) {
        BlockPos min = BlockPos.min(corner1, corner2);
        BlockPos max = BlockPos.max(corner1, corner2);
        List<BlockChange> out = new ArrayList<>();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(pos).isAir()) {
                out.add(new BlockChange(pos.immutable(), air));
            }
        }
        return out;
    }

    /**
     * Changes that stamp the clipboard at {@code clicked}: the centre column on
     * the clicked block's top face, north-west side (even sizes lean that way),
     * so a paste lands on the ground instead of in it. Block entities are
     * restored.
     *
     * @param withAir whether captured air is pasted too — off, the air is
     *                skipped and nothing already there gets carved out
     */
    public static List<BlockChange> paste(Data data, BlockPos clicked, boolean withAir) {
        // sizeX 5 gives offset -2 (columns -2..+2, centred); sizeX 4 also gives -2 (columns
        // -2..+1), leaning west. z leans north the same way. The y of 1 puts the bottom layer on
        // the clicked block's top face.
        BlockPos origin = clicked.offset(-data.sizeX / 2, 1, -data.sizeZ / 2);
        List<Entry> entries = data.entries;
        // Stays null when air is pasted or there is none; then n indexes entries directly.
        int[] picked = null;
        int count = entries.size();
        if (!withAir) {
            int air = 0;
            for (Entry entry : entries) {
                air += entry.state.isAir() ? 1 : 0;
            }
            if (air > 0) {
                picked = new int[entries.size() - air];
                count = 0;
                for (int i = 0; i < entries.size(); i++) {
                    if (!entries.get(i).state.isAir()) {
                        picked[count++] = i;
                    }
                }
            }
        }
        // An effectively final copy for the lambda, which can't capture picked because picked is
        // reassigned.
        int[] indices = picked;
        // A clipboard can be tens of thousands of blocks, so the changes are built lazily.
        return LazyChanges.of(count, n -> {
            Entry entry = entries.get(indices == null ? n : indices[n]);
            return new BlockChange(origin.offset(entry.x, entry.y, entry.z), entry.state, entry.data);
        });
    }

    /**
     * Foundation for a paste: each column the clipboard fills gets blocks from
     * below its lowest solid block down to the ground, so a house lifted out of
     * a hillside rests on stilts instead of floating.
     */
    public static List<BlockChange> foundation(ServerLevel level, Data data, BlockPos clicked) {
        BlockPos origin = clicked.offset(-data.sizeX / 2, 1, -data.sizeZ / 2);
        // Lowest solid entry per column.
        Map<Long, Entry> lowest = new HashMap<>();
        for (Entry entry : data.entries) {
            // Only solid blocks start a column, so a column holding just a torch or carpet gets no
            // stilts.
            if (entry.state.isAir() || !entry.state.isSolid()) {
                continue;
            }
            // Packs x into the high 32 bits and z into the low 32; the mask stops a negative z
            // from sign-extending over x.
            long column = ((long) entry.x << 32) ^ (entry.z & 0xFFFFFFFFL);
            Entry seen = lowest.get(column);
            if (seen == null || entry.y < seen.y) {
                lowest.put(column, entry);
            }
        }
        List<BlockChange> out = new ArrayList<>();
        for (Entry bottom : lowest.values()) {
            // Full, plain blocks are continued downwards in their default state;
            // anything else (partial shapes, block entities) gets cobblestone.
            BlockState state = bottom.state.isCollisionShapeFullBlock(level, BlockPos.ZERO) && bottom.data == null
                    && !bottom.state.hasBlockEntity()
                    ? bottom.state.getBlock().defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState();
            // Starts one below the lowest solid block and works downwards.
            BlockPos column = origin.offset(bottom.x, bottom.y - 1, bottom.z);
            // At most MAX_FOUNDATION blocks deep, and never outside the world's build height.
            for (int depth = 0; depth < MAX_FOUNDATION && !level.isOutsideBuildHeight(column);
                    column = column.below(), depth++) {
                BlockState below = level.getBlockState(column);
                // The column goes on through air, replaceable blocks and fluids; the first other
                // block counts as ground.
                if (!below.isAir() && !below.canBeReplaced() && below.getFluidState().isEmpty()) {
                    break;
                }
                out.add(new BlockChange(column, state));
            }
        }
        return out;
    }

    /** The box a paste at {@code clicked} would cover (for the outline / preview). */
    public static BlockPos[] pasteBox(Data data, BlockPos clicked) {
        BlockPos origin = clicked.offset(-data.sizeX / 2, 1, -data.sizeZ / 2);
        return new BlockPos[] {origin, origin.offset(data.sizeX - 1, data.sizeY - 1, data.sizeZ - 1)};
    }

    /** Rotate {@code player}'s clipboard 90° clockwise, so it pastes at a right angle. */
    @Nullable
    public static Data rotate(UUID player) {
        Data data = CLIPBOARDS.get(player);
        if (data == null) {
            return null;
        }
        Data rotated = turned(data);
        CLIPBOARDS.put(player, rotated);
        return rotated;
    }

    /** The clipboard turned 90° clockwise, blocks and entities alike. */
    public static Data turned(Data data) {
        List<Entry> turned = new ArrayList<>(data.entries.size());
        for (Entry e : data.entries) {
            // Clockwise: new x = sizeZ - 1 - z and new z = x, and the box's x and z sizes swap.
            // With sizeZ 5, block (0, y, 0) goes to (4, y, 0).
            turned.add(new Entry(data.sizeZ - 1 - e.z, e.y, e.x,
                    e.state.rotate(Rotation.CLOCKWISE_90), e.data));
        }
        List<EntityEntry> entities = new ArrayList<>(data.entities.size());
        for (EntityEntry e : data.entities) {
            // Entity positions are continuous, running 0..sizeZ rather than 0..sizeZ-1, so the
            // reflection is sizeZ - z without the -1. In a 4-deep box, z 0.5 becomes x 3.5, inside
            // block 3, where block z 0 lands.
            entities.add(new EntityEntry(data.sizeZ - e.z, e.y, e.x, e.data, (e.turns + 1) & 3, e.flip));
        }
        return new Data(data.sizeZ, data.sizeY, data.sizeX, List.copyOf(turned), List.copyOf(entities));
    }

    /** The entities mirrored left-right, their turns reversed and their flip toggled. */
    private static List<EntityEntry> flippedEntities(Data data) {
        List<EntityEntry> entities = new ArrayList<>(data.entities.size());
        for (EntityEntry e : data.entities) {
            entities.add(new EntityEntry(
                    data.sizeX - e.x, e.y, e.z, e.data, (4 - e.turns) & 3, !e.flip));
        }
        return List.copyOf(entities);
    }

    /** The clipboard flipped left-right (around the front-back axis), copied. */
    public static Data flipped(Data data) {
        List<Entry> flipped = new ArrayList<>(data.entries.size());
        for (Entry e : data.entries) {
            // Block x 0 of a 4-wide box lands at 3; entities use sizeX - x because their
            // coordinates are continuous.
            flipped.add(new Entry(data.sizeX - 1 - e.x, e.y, e.z,
                    e.state.mirror(Mirror.FRONT_BACK), e.data));
        }
        return new Data(data.sizeX, data.sizeY, data.sizeZ, List.copyOf(flipped), flippedEntities(data));
    }

    /**
     * Flip {@code player}'s clipboard left-right (around the front-back axis), so
     * it pastes mirrored. Block state properties that carry a facing mirror with it.
     */
    @Nullable
    public static Data mirror(UUID player) {
        Data data = CLIPBOARDS.get(player);
        if (data == null) {
            return null;
        }
        // The same transform as flipped(data), then stored as the player's clipboard.
        List<Entry> flipped = new ArrayList<>(data.entries.size());
        for (Entry e : data.entries) {
            flipped.add(new Entry(data.sizeX - 1 - e.x, e.y, e.z,
                    e.state.mirror(Mirror.FRONT_BACK), e.data));
        }
        Data mirrored = new Data(data.sizeX, data.sizeY, data.sizeZ, List.copyOf(flipped),
                flippedEntities(data));
        CLIPBOARDS.put(player, mirrored);
        return mirrored;
    }
}
