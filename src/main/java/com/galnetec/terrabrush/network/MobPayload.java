/*
 * Handles a client request to place or remove living entities in a horizontal circle around a
 * block, and records the changes as an entity edit under the request's stroke id. handle checks
 * editor access, the session, reach and loading, clamps the radius to the configured brush size,
 * and resolves the requested ids to placeable types. Unknown or unplaceable ids are dropped
 * silently. Removal discards matching non-player living entities. Placement makes a number of
 * random spawn attempts on the surface set by radius and strength. Both paths pass their saved
 * EntityChange list to EditQueue.recordEntities.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.edit.EntityChange;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: places or removes mobs in a circle around {@link #center}, recorded
 * as an undoable entity edit under the given stroke.
 */
public record MobPayload(BlockPos center, int radius, float strength, boolean remove,
        List<Identifier> types, int strokeId) implements CustomPacketPayload {

    /** Most mob kinds one request may name. */
    public static final int MAX_TYPES = 32;
    /**
     * Farthest the circle's centre may be from the player, compared as a squared distance.
     */
    private static final double MAX_REACH = 528.0;
    /** How many placement attempts one dab may make. */
    private static final int MAX_PER_DAB = 16;

    public static final Type<MobPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "mobs"));

    /**
     * The codec refuses more than MAX_TYPES ids when decoding.
     */
    public static final StreamCodec<ByteBuf, MobPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, MobPayload::center,
            ByteBufCodecs.VAR_INT, MobPayload::radius,
            ByteBufCodecs.FLOAT, MobPayload::strength,
            ByteBufCodecs.BOOL, MobPayload::remove,
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_TYPES)), MobPayload::types,
            ByteBufCodecs.VAR_INT, MobPayload::strokeId,
            MobPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Summonable entity types outside the MISC category. */
    public static boolean placeable(EntityType<?> type) {
        return type.canSummon() && type.getCategory() != MobCategory.MISC;
    }

    static void handle(MobPayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null || !EditorSessions.isActive(player)) {
            return;
        }
        ServerLevel level = player.level();
        BlockPos center = payload.center();
        // Only the centre is checked here. Each random spawn spot is checked for loading again
        // below.
        if (center.distToCenterSqr(player.position()) > MAX_REACH * MAX_REACH || !level.isLoaded(center)) {
            return;
        }
        // The radius is clamped: 0 becomes 1, and anything above the configured brush size is cut
        // down to it.
        int radius = Mth.clamp(payload.radius(), 1, Config.MAX_BRUSH_SIZE.getAsInt());
        List<EntityType<?>> types = new ArrayList<>();
        // Unknown ids and unplaceable types are skipped. Duplicate ids stay in the list, so naming
        // a type twice doubles its chance of being picked when placing.
        for (Identifier id : payload.types()) {
            BuiltInRegistries.ENTITY_TYPE.getOptional(id).filter(MobPayload::placeable).ifPresent(types::add);
        }
        List<EntityChange> history = new ArrayList<>();

        if (payload.remove()) {
            // AABB(center) is the single block, so with radius 4 the box spans 4.5 blocks either
            // side of the block centre horizontally and 20 blocks below to 21 above the block
            // vertically.
            AABB box = new AABB(center).inflate(radius + 0.5, radius + 16, radius + 0.5);
            int removed = 0;
            for (Entity entity : level.getEntities((Entity) null, box,
                    e -> e instanceof LivingEntity && !(e instanceof Player))) {
                // Circle, not just a box.
                double dx = entity.getX() - center.getX() - 0.5;
                double dz = entity.getZ() - center.getZ() - 0.5;
                // The distance is measured from the block centre. With radius 4 the limit is
                // 20.25: dx = 3, dz = 3 gives 18 and is kept, while dx = 4, dz = 3 gives 25 and is
                // skipped.
                if (dx * dx + dz * dz > (radius + 0.5) * (radius + 0.5)) {
                    continue;
                }
                // An empty type list removes every non-player living entity in range. That
                // includes a request whose ids were all unknown.
                if (!types.isEmpty() && !types.contains(entity.getType())) {
                    continue;
                }
                // An entity whose state cannot be saved is still discarded below but leaves no
                // history entry.
                CompoundTag saved = EntityChange.save(entity);
                if (saved != null) {
                    history.add(new EntityChange(entity.getUUID(), saved, false));
                }
                entity.discard();
                removed++;
            }
            // The history is recorded even when it is empty. The message only appears when
            // something was removed.
            EditQueue.recordEntities(player, level, history, "Remove mobs", payload.strokeId());
            if (removed > 0) {
                player.sendOverlayMessage(Component.translatableWithFallback(
                        "terrabrush.mobs.removed", "Removed %s mobs", removed));
            }
            return;
        }

        // Unlike removal, placing needs at least one valid type.
        if (types.isEmpty()) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                    "terrabrush.mobs.pick", "Pick at least one kind of mob first"));
            return;
        }
        RandomSource random = player.getRandom();
        // Attempts = round((1 + radius/4) × strength), with strength clamped to 0.1–1 and the
        // result to 1–16. Radius 8 at strength 0.5 gives 1.5, rounded to 2. Radius 64 at full
        // strength gives 17, clamped to 16.
        int attempts = Mth.clamp((int) Math.round(
                (1.0 + radius / 4.0) * Mth.clamp(payload.strength(), 0.1f, 1.0f)), 1, MAX_PER_DAB);
        for (int i = 0; i < attempts; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads the points evenly over the disc's
            // area. Without it, spawns would bunch near the centre.
            double distance = Math.sqrt(random.nextDouble()) * radius;
            int x = center.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // The heightmap gives the first y above the highest motion-blocking non-leaf block, so
            // mobs stand on the surface rather than inside it.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Skip unloaded chunks and surfaces too far above or below the center.
            if (!level.isLoaded(pos) || Math.abs(y - center.getY()) > radius + 16) {
                continue;
            }
            // Each attempt picks uniformly among the list entries. A failed attempt is not
            // retried, so the attempt count is only an upper bound.
            EntityType<?> type = types.get(random.nextInt(types.size()));
            Entity entity = type.spawn(level, pos, EntitySpawnReason.COMMAND);
            if (entity instanceof Mob mob) {
                // Keep placed mobs from despawning.
                mob.setPersistenceRequired();
            }
            // spawn can return null, and then nothing is recorded. The final flag is true here and
            // false for removals, telling the two kinds of change apart.
            if (entity != null) {
                CompoundTag saved = EntityChange.save(entity);
                if (saved != null) {
                    history.add(new EntityChange(entity.getUUID(), saved, true));
                }
            }
        }
        // Placement is recorded under the label "Mobs" with the same stroke id the client sent.
        EditQueue.recordEntities(player, level, history, "Mobs", payload.strokeId());
    }
}
