/*
 * Handles one brush dab on the server. The request is checked for editor rights, an active
 * session, a player not busy in EditQueue, reach, a loaded chunk and build height; then its size
 * and strength are clamped. The chosen tool computes block and biome changes at each loaded
 * mirrored centre, and every copy shares one random seed. The merged block changes may pass
 * through a slope filter before everything goes to EditQueue as one submission tagged with the
 * tool name and stroke id. The sender's brush images are registered around the whole handling via
 * BrushImages.begin and end.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.edit.BiomeChange;
import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;
import com.galnetec.terrabrush.tool.AutoPaintTools;
import com.galnetec.terrabrush.tool.BiomeConvert;
import com.galnetec.terrabrush.tool.BiomeTools;
import com.galnetec.terrabrush.tool.BoulderTools;
import com.galnetec.terrabrush.tool.BrushImages;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.DecayTools;
import com.galnetec.terrabrush.tool.EraserTools;
import com.galnetec.terrabrush.tool.LightTools;
import com.galnetec.terrabrush.tool.PlantTools;
import com.galnetec.terrabrush.tool.RestoreTools;
import com.galnetec.terrabrush.tool.SculptTools;
import com.galnetec.terrabrush.tool.SlabTools;
import com.galnetec.terrabrush.tool.SlopeFilter;
import com.galnetec.terrabrush.tool.SnowTools;
import com.galnetec.terrabrush.tool.StampImages;
import com.galnetec.terrabrush.tool.StampTools;
import com.galnetec.terrabrush.tool.TerrainTools;
import com.galnetec.terrabrush.tool.WaterTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Client -> server: dab the brush at a point. Points out of reach, in unloaded chunks or outside
 * the build height are refused.
 */
public record BrushApplyPayload(BrushRequest request) implements CustomPacketPayload {

    public static final Type<BrushApplyPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "brush_apply"));

    /**
     * The payload's wire form is exactly the BrushRequest codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrushApplyPayload> STREAM_CODEC =
            BrushRequest.STREAM_CODEC.map(BrushApplyPayload::new, BrushApplyPayload::request);

    /** Farthest distance between the player and the dab centre. */
    private static final double MAX_REACH = 528.0;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * begin is always paired with end: the finally block runs even when handleDab returns early or
     * throws. A missing player passes null to begin.
     */
    static void handle(final BrushApplyPayload payload, final IPayloadContext context) {
        // Make the sender's brush images available for the duration of this dab.
        BrushImages.begin(context.player() == null ? null : BrushImages.get(context.player().getUUID()));
        try {
            handleDab(payload, context);
        } finally {
            BrushImages.end();
        }
    }

    private static void handleDab(final BrushApplyPayload payload, final IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null || !EditorSessions.isActive(player)) return;
        // While EditQueue reports the player busy, new dabs are dropped, not queued.
        if (EditQueue.isBusy(player.getUUID())) return;

        BrushRequest request = payload.request();
        BlockPos center = request.center();
        ServerLevel level = player.level();
        // Comparing squared distances avoids a square root. 528 squared is 278784, measured from
        // the player's position to the centre of the dab block.
        if (center.distToCenterSqr(player.position()) > MAX_REACH * MAX_REACH) return;
        if (!level.isLoaded(center) || level.isOutsideBuildHeight(center)) return;

        // Size is clamped to 1 up to the configured maximum and strength to 0.1 up to 1.0, so a
        // requested size 0 becomes 1 and a strength of 3.0 becomes 1.0.
        int size = Mth.clamp(request.size(), 1, Config.MAX_BRUSH_SIZE.getAsInt());
        double strength = Mth.clamp(request.strength(), 0.1, 1.0);
        BrushTool tool = request.tool();
        // An absent paint state becomes null; the PAINT check below treats null and air alike.
        BlockState paint = request.paint().orElse(null);
        BrushStyle style = request.style();

        // The paint tool has nothing to place without style layers or a paint block.
        if (tool == BrushTool.PAINT && style.layers().isEmpty()
                && (paint == null || paint.isAir())) {
            return;
        }

        // One seed is drawn per dab and passed to every mirrored copy so they all work from the
        // same value; the player's random generator is passed separately.
        long seed = player.getRandom().nextLong();
        List<BlockChange> changes = new ArrayList<>();
        List<BiomeChange> biomes = new ArrayList<>();
        // Each mirrored centre is checked again for loading and height, and one that fails is
        // simply skipped.
        for (BlockPos mirrored : request.mirror().centers(center, level)) {
            if (!level.isLoaded(mirrored) || level.isOutsideBuildHeight(mirrored)) continue;
            Dab dab = dab(player, level, request, mirrored, size, strength, tool, paint, style, seed);
            // A null dab aborts the entire request and discards any copies already collected.
            if (dab == null) {
                return; // unknown biome: nothing is queued
            }
            changes.addAll(dab.changes());
            biomes.addAll(dab.biomes());
        }
        // The slope limit filters the whole collected edit; the trees tool is exempt.
        if (request.mask().limitsSlope() && tool != BrushTool.TREES) {
            // Filtering runs once on the merged list, after all mirrored copies have been
            // gathered.
            changes = SlopeFilter.apply(level, changes, request.mask());
        }
        // Block changes and biome changes are submitted together.
        EditQueue.submit(player, level, changes, biomes, request.mask(), tool.englishName(), request.strokeId());
    }

    /**
     * Pairs one copy's block and biome changes so that dab can return both.
     */
    private record Dab(List<BlockChange> changes, List<BiomeChange> biomes) {}

    /** One mirrored copy of the dab. Null when the requested biome can't be found. */
    @Nullable
    private static Dab dab(ServerPlayer player, ServerLevel level, BrushRequest request, BlockPos center,
                           int size, double strength, BrushTool tool, BlockState paint, BrushStyle style,
                           long seed) {
        // Every branch assigns changes. Tools without a dedicated branch fall through to
        // TerrainTools, which is given the tool value itself.
        List<BlockChange> changes;
        if (tool == BrushTool.TREES) {
            // Trees, water and restore receive the player's overlay-message sender, so they can
            // post messages to the player while computing.
            changes = PlantTools.trees(level, center, size, request.plants(),
                    Config.MAX_TREE_HEIGHT.getAsInt(), style, seed, player.getRandom(),
                    player::sendOverlayMessage);
        } else if (tool == BrushTool.PLANTS) {
            changes = PlantTools.plants(level, center, size, strength, request.plants(), style,
                    seed, player.getRandom());
        } else if (tool == BrushTool.BIOME) {
            changes = List.of(); // filled below for the biome brush
        } else if (tool == BrushTool.WATER) {
            changes = WaterTools.apply(level, center, size, strength, request.toolMode(),
                    request.targetY(), style, seed, player.getRandom(), player::sendOverlayMessage);
        } else if (tool == BrushTool.LIGHTS) {
            changes = LightTools.apply(level, center, size, strength, request.toolMode(), style,
                    seed, player.getRandom());
        } else if (tool == BrushTool.STAMP) {
            changes = StampTools.apply(level, center, size, strength, request.toolMode(), style,
                    seed, player.getRandom(), StampImages.get(player.getUUID()));
        } else if (tool == BrushTool.SLABS) {
            changes = SlabTools.apply(level, center, size, strength, style, seed, player.getRandom());
        } else if (tool == BrushTool.AUTOPAINT) {
            // Auto-paint with no rules stored for the player gives an empty edit instead of
            // failing.
            AutoPaintTools.Rules rules = AutoPaintTools.rules(player.getUUID());
            changes = rules == null
                    ? List.of()
                    : AutoPaintTools.brush(level, center, size, strength, rules, style, seed,
                            player.getRandom());
        } else if (tool == BrushTool.SCULPT) {
            changes = SculptTools.apply(level, center, size, strength, request.toolMode(), paint,
                    style, seed, player.getRandom());
        } else if (tool == BrushTool.BOULDER) {
            changes = BoulderTools.apply(level, center, size, strength, request.toolMode(),
                    style, seed, player.getRandom());
        } else if (tool == BrushTool.DECAY) {
            changes = DecayTools.apply(level, center, size, strength, request.toolMode(), style,
                    seed, player.getRandom());
        } else if (tool == BrushTool.SNOW) {
            changes = SnowTools.apply(level, center, size, strength, request.toolMode(), style,
                    seed, player.getRandom());
        } else if (tool == BrushTool.RESTORE) {
            changes = RestoreTools.restore(level, center, size, strength, request.toolMode(),
                    style, seed, player.getRandom(), player::sendOverlayMessage);
        } else if (tool == BrushTool.ERASER) {
            changes = EraserTools.erase(level, center, size, strength, request.toolMode(),
                    Config.MAX_TREE_HEIGHT.getAsInt(), style, seed, player.getRandom());
        } else {
            changes = TerrainTools.compute(level, tool, center, size, strength, request.targetY(),
                    paint, style, seed, request.toolMode(), player.getRandom());
        }
        // The biome brush changes biomes, then converts the painted columns into block changes.
        List<BiomeChange> biomes = List.of();
        // Only the biome brush makes biomes non-empty; for every other tool it stays List.of().
        if (tool == BrushTool.BIOME) {
            // The biome id is resolved in the level's registry. A missing id or an unregistered
            // biome returns null, which aborts the whole dab in handleDab.
            Holder<Biome> biome = request.biome()
                    .flatMap(id -> level.registryAccess()
                            .lookupOrThrow(Registries.BIOME).get(id))
                    .orElse(null);
            if (biome == null) return null;
            BiomeTools.Result result = BiomeTools.apply(level, center, size, strength, biome,
                    request.toolMode(), player.getUUID(), request.strokeId(), style, seed,
                    player.getRandom());
            biomes = result.changes();
            // This replaces the empty changes set earlier with blocks converted from the columns
            // BiomeTools actually painted.
            changes = BiomeConvert.convert(level, center, size,
                    result.columns(), biome, request.biomeParts(), player.getUUID(),
                    request.strokeId(), player.getRandom());
        }
        return new Dab(changes, biomes);
    }
}
