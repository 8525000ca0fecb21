/*
 * Keeps named protected boxes in a static map keyed by lowercased name, and decides for each block
 * position whether a player's edit may go ahead. The private blocked method runs three checks in
 * order: areas the player neither owns nor shares, a square around the overworld spawn for players
 * below owner level, and land claims probed by posting a BreakBlockEvent, with the answer cached
 * per chunk. filter, filterBiomes, checker and mayEdit all wrap that one check. Each of add,
 * remove and setAllowed goes through changed, which rewrites the NBT file and resends the area
 * list to players with an active editor session. The map is reloaded from that file on server
 * start and cleared on stop.
 */
package com.galnetec.terrabrush.server;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.edit.BiomeChange;
import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.LazyChanges;
import com.galnetec.terrabrush.network.ProtectedAreasPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Areas marked with {@code /terrabrush protect add <name> <corner> <corner>}. Edits
 * inside someone else's protected area are not applied. Each area has an owner
 * and a set of players with shared access.
 *
 * <p>Optionally the area around spawn is protected too, and land claims are consulted
 * through a {@code BreakBlockEvent} posted once per chunk.
 */
@EventBusSubscriber(modid = "terrabrush")
public final class Protection {

    /** A protected box plus whoever owns it, for permission checks and listings. */
    public record Area(
            String name,
            ResourceKey<Level> dimension,
            BlockPos min,
            BlockPos max,
            UUID owner,
            Set<UUID> allowed
    ) {
        /**
         * Bounds are inclusive on both ends, so min must already be the smaller corner on every
         * axis, as add arranges; a box from (0,0,0) to (0,0,0) covers exactly one block.
         */
        boolean contains(ResourceKey<Level> dim, int x, int y, int z) {
            return this.dimension.equals(dim)
                    && x >= this.min.getX() && x <= this.max.getX()
                    && y >= this.min.getY() && y <= this.max.getY()
                    && z >= this.min.getZ() && z <= this.max.getZ();
        }

        /** May this player edit inside this area? */
        public boolean mayEdit(UUID player) {
            // No permission level is consulted here, so even owner-level players are refused
            // inside another player's area by blocked unless they are in the allowed set.
            return this.owner.equals(player) || this.allowed.contains(player);
        }
    }

    /**
     * Keys are names lowercased with Locale.ROOT, so lookups ignore case, while Area.name keeps
     * the spelling that was typed.
     */
    private static final Map<String, Area> AREAS = new HashMap<>();

    /** Longest area name that is accepted. */
    public static final int MAX_NAME = 32;

    private Protection() {
    }

    public static List<Area> areas() {
        // Returns a copy, so callers cannot change the map and later changes do not disturb a
        // caller that is iterating.
        return List.copyOf(AREAS.values());
    }

    @Nullable
    public static Area get(String name) {
        // Lowercasing with Locale.ROOT matches the keys written by add and onServerStarted
        // whatever the server's default locale is.
        return AREAS.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Adds the area and returns a failure message, or {@code null} when added.
     */
    @Nullable
    public static Component add(ServerPlayer player, String rawName, BlockPos a, BlockPos b) {
        // The trimmed but not lowercased name is stored and checked for length, so "  farm  "
        // becomes "farm" and a name of only spaces is rejected.
        String name = rawName.trim();
        if (name.isEmpty() || name.length() > MAX_NAME) {
            return msg("bad_name", "Give the area a name (up to %s letters)", MAX_NAME);
        }
        // get lowercases, so "Farm" is refused when "farm" already exists.
        if (get(name) != null) {
            return msg("exists", "There is already an area called %s", name);
        }
        // The dimension comes from the player, not the corners, and the corners are ordered per
        // axis: (5,70,-3) and (1,60,4) give min (1,60,-3) and max (5,70,4).
        Area area = new Area(name, player.level().dimension(), BlockPos.min(a, b), BlockPos.max(a, b),
                player.getUUID(), new HashSet<>());
        AREAS.put(name.toLowerCase(Locale.ROOT), area);
        changed(player.level().getServer());
        return null;
    }

    /** May this player remove this area or change who may edit it? */
    public static boolean mayManage(ServerPlayer player, Area area) {
        // Owner-level players may manage any area, though blocked still keeps them from editing
        // inside it.
        return area.owner().equals(player.getUUID()) || isOwnerLevel(player);
    }

    public static void remove(MinecraftServer server, Area area) {
        AREAS.remove(area.name().toLowerCase(Locale.ROOT));
        changed(server);
    }

    public static void setAllowed(MinecraftServer server, Area area, UUID player, boolean allowed) {
        if (allowed) {
            // The set is changed in place; the record in the map holds this same set, so no entry
            // needs replacing.
            area.allowed().add(player);
        } else {
            area.allowed().remove(player);
        }
        changed(server);
    }

    private static boolean isOwnerLevel(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    /**
     * Drops the changes the player may not make and says so once. Returns the list as is
     * when nothing is protected or nothing was dropped.
     */
    public static List<BlockChange> filter(ServerPlayer player, ServerLevel level, List<BlockChange> changes) {
        // An empty batch goes back at once, before any config is read.
        if (changes.isEmpty()) {
            return changes;
        }
        // With no areas, no spawn radius and claims ignored, blocked could never refuse, so the
        // list is returned untouched.
        if (AREAS.isEmpty() && Config.PROTECT_SPAWN_RADIUS.getAsInt() <= 0 && !Config.RESPECT_CLAIMS.getAsBoolean()) {
            return changes;
        }
        Map<Long, Boolean> claimed = new HashMap<>();
        // kept stays null until the first refused change, because up to then the kept indexes are
        // exactly 0..count-1.
        int[] kept = null;
        int count = 0;
        int skipped = 0;
        // Only the reason of the last refused change is kept, so the message names one reason even
        // when several applied.
        String where = null;
        for (int i = 0; i < changes.size(); i++) {
            BlockChange change = changes.get(i);
            String blocked = blocked(player, level, change.pos(), claimed);
            if (blocked == null) {
                if (kept != null) kept[count] = i;
                count++;
            } else {
                if (kept == null) {
                    // First hit: the allocation is only worth making once it is needed.
                    kept = new int[changes.size()];
                    // Example: changes 0 and 1 pass and 2 is refused, so kept becomes [0,1] with
                    // count 2; if change 3 then passes, kept[2] = 3.
                    for (int j = 0; j < count; j++) kept[j] = j;
                }
                skipped++;
                where = blocked;
            }
        }
        if (skipped == 0) {
            return changes;
        }
        player.sendOverlayMessage(msg("skipped", "Left out %s blocks: %s", skipped, where));
        // The first count entries of kept are the indexes into changes that may be applied, in
        // their original order.
        return LazyChanges.picked(changes, kept, count);
    }

    /** {@link #filter} for biome quarts. */
    public static List<BiomeChange> filterBiomes(ServerPlayer player, ServerLevel level, List<BiomeChange> biomes) {
        // Unlike filter there is no config fast path and no message, and a non-empty input always
        // yields a new list.
        if (biomes.isEmpty()) {
            return biomes;
        }
        Map<Long, Boolean> claimed = new HashMap<>();
        List<BiomeChange> out = new ArrayList<>(biomes.size());
        for (BiomeChange change : biomes) {
            // Each quart is judged by its lowest corner block.
            BlockPos pos = new BlockPos(change.qx() << 2, change.qy() << 2, change.qz() << 2);
            // Shifting left by 2 multiplies by 4: quart x 3 becomes block x 12 and quart x -1
            // becomes block x -4.
            if (blocked(player, level, pos, claimed) == null) out.add(change);
        }
        return out;
    }

    /**
     * Per-position predicate for edits that are not a {@link BlockChange} list. Claim
     * checks are cached per chunk for the life of the predicate.
     */
    public static Predicate<BlockPos> checker(ServerPlayer player, ServerLevel level) {
        // The lambda captures this map, so each call to checker starts a fresh cache.
        Map<Long, Boolean> claimed = new HashMap<>();
        return pos -> blocked(player, level, pos, claimed) == null;
    }

    /** Single-block form. */
    public static boolean mayEdit(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // A fresh cache per call means each call posts at most one claim event.
        return blocked(player, level, pos, new HashMap<>()) == null;
    }

    /**
     * Why this block may not be changed, or {@code null} when it may. {@code claimed} caches
     * the claim check per chunk because it posts an event.
     */
    @Nullable
    private static String blocked(ServerPlayer player, ServerLevel level, BlockPos pos, Map<Long, Boolean> claimed) {
        // An area the player may edit does not clear an overlapping area that refuses; the loop
        // keeps looking and the first refusing area found is reported.
        for (Area area : AREAS.values()) {
            if (area.contains(level.dimension(), pos.getX(), pos.getY(), pos.getZ())
                    && !area.mayEdit(player.getUUID())) {
                return "protected area " + area.name();
            }
        }

        int radius = Config.PROTECT_SPAWN_RADIUS.getAsInt();
        // Only the overworld is checked, and players at owner level skip the spawn rule entirely.
        if (radius > 0 && level.dimension() == Level.OVERWORLD && !isOwnerLevel(player)) {
            BlockPos spawn = level.getRespawnData().pos();
            // A square on X and Z with Y ignored: radius 16 around spawn x 0 covers x -16 to 16,
            // 33 blocks wide.
            if (Math.abs(pos.getX() - spawn.getX()) <= radius
                    && Math.abs(pos.getZ() - spawn.getZ()) <= radius) {
                return "spawn";
            }
        }

        if (Config.RESPECT_CLAIMS.getAsBoolean()) {
            // Block coordinates are floor-shifted to chunk coordinates: x 31 gives chunk 1, x -1
            // gives chunk -1.
            long chunk = ChunkPos.pack(SectionPos.blockToSectionCoord(pos.getX()),
                    SectionPos.blockToSectionCoord(pos.getZ()));
            Boolean ok = claimed.get(chunk);
            if (ok == null) {
                // Only the first position seen in each chunk is judged, and its answer is reused
                // for every other block in that chunk; a position outside a loaded chunk is
                // reported as air rather than read.
                BreakBlockEvent event = new BreakBlockEvent(level, pos,
                        level.isLoaded(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState(), player);
                NeoForge.EVENT_BUS.post(event);
                // Any listener cancelling the event counts as claimed land.
                ok = !event.isCanceled();
                claimed.put(chunk, ok);
            }
            if (!ok) {
                return "claimed land";
            }
        }
        return null;
    }

    // ---------- Syncing ----------

    /** Sends the protected areas in the player's dimension (up to 256) and whether the player may edit each. */
    public static void send(ServerPlayer player) {
        // Players without the client mod get nothing.
        if (!EditorAccess.hasMod(player)) {
            return;
        }
        List<ProtectedAreasPayload.AreaInfo> list = new ArrayList<>();
        for (Area area : AREAS.values()) {
            if (!area.dimension().equals(player.level().dimension())) continue;
            // The cap is applied after the dimension filter; which areas are cut off follows the
            // map's iteration order.
            if (list.size() >= ProtectedAreasPayload.MAX_AREAS) break;
            // The flag is computed for the receiving player, so each player gets their own view.
            list.add(new ProtectedAreasPayload.AreaInfo(area.name(), area.min(), area.max(), area.mayEdit(player.getUUID())));
        }
        PacketDistributor.sendToPlayer(player, new ProtectedAreasPayload(list));
    }

    // ---------- Persistence ----------

    private static Path file(MinecraftServer server) {
        // The file lives at terrabrush/protected.nbt under the world folder.
        return server.getWorldPath(LevelResource.ROOT).resolve("terrabrush").resolve("protected.nbt");
    }

    /**
     * The file is saved before anyone is resent the list; only players with an active editor
     * session receive the update.
     */
    private static void changed(MinecraftServer server) {
        save(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (EditorSessions.isActive(player)) send(player);
        }
    }

    /**
     * The whole map is rewritten on each change.
     */
    private static void save(MinecraftServer server) {
        ListTag list = new ListTag();
        for (Area area : AREAS.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("name", area.name());
            entry.putString("dim", area.dimension().identifier().toString());
            entry.putIntArray("min", new int[]{area.min().getX(), area.min().getY(), area.min().getZ()});
            entry.putIntArray("max", new int[]{area.max().getX(), area.max().getY(), area.max().getZ()});
            // Each UUID is stored as two longs, most significant first.
            entry.putLong("ownerMost", area.owner().getMostSignificantBits());
            entry.putLong("ownerLeast", area.owner().getLeastSignificantBits());
            // Allowed players are flattened into pairs: two players give [most1, least1, most2,
            // least2], read back pairwise on load.
            long[] allowed = new long[area.allowed().size() * 2];
            int i = 0;
            for (UUID id : area.allowed()) {
                allowed[i++] = id.getMostSignificantBits();
                allowed[i++] = id.getLeastSignificantBits();
            }
            entry.putLongArray("allowed", allowed);
            list.add(entry);
        }
        CompoundTag root = new CompoundTag();
        root.put("areas", list);
        Path file = file(server);
        try {
            // Write errors are logged, not thrown, so the areas stay in memory even when the file
            // was not written.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't save protected areas {}", file, e);
        }
    }

    @SubscribeEvent
    static void onServerStarted(ServerStartedEvent event) {
        // Clearing first keeps areas from an earlier server run in the same process from carrying
        // over.
        AREAS.clear();
        Path file = file(event.getServer());
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag list = root.getListOrEmpty("areas");
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompoundOrEmpty(i);
                // A missing dimension defaults to the overworld; an unparseable one yields null
                // and the entry is skipped below.
                Identifier dimId = Identifier.tryParse(entry.getStringOr("dim", "minecraft:overworld"));
                // Missing corners default to zeros, while arrays shorter than three skip the
                // entry.
                int[] min = entry.getIntArray("min").orElse(new int[3]);
                int[] max = entry.getIntArray("max").orElse(new int[3]);
                if (dimId == null || min.length < 3 || max.length < 3) continue;
                Set<UUID> allowed = new HashSet<>();
                long[] longs = entry.getLongArray("allowed").orElse(new long[0]);
                // A trailing odd long is ignored.
                for (int j = 0; j + 1 < longs.length; j += 2) {
                    allowed.add(new UUID(longs[j], longs[j + 1]));
                }
                // A missing name becomes "area" plus the list index, such as area3.
                Area area = new Area(
                        entry.getStringOr("name", "area" + i),
                        ResourceKey.create(Registries.DIMENSION, dimId),
                        new BlockPos(min[0], min[1], min[2]),
                        new BlockPos(max[0], max[1], max[2]),
                        new UUID(entry.getLongOr("ownerMost", 0L), entry.getLongOr("ownerLeast", 0L)),
                        allowed
                );
                // Entries whose names match ignoring case overwrite each other, so the later one
                // in the file wins.
                AREAS.put(area.name().toLowerCase(Locale.ROOT), area);
            }
        } catch (IOException | RuntimeException e) {
            // NBT decoding is strict and throws on damaged input; do not take the server down.
            TerraBrush.LOGGER.warn("Couldn't read protected areas {}", file, e);
        }
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        // Clearing on stop leaves nothing in memory for the next server started in the same
        // process.
        AREAS.clear();
    }

    static Component msg(String key, String fallback, Object... args) {
        // The key gets the prefix terrabrush.protect., so "exists" becomes
        // terrabrush.protect.exists; the fallback text, with %s filled from args, shows when no
        // translation is found.
        return Component.translatableWithFallback("terrabrush.protect." + key, fallback, args);
    }
}
