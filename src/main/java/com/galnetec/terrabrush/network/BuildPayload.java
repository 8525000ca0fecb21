/*
 * Receives one editing request from the client and, on the server, turns it into block changes or
 * clipboard actions. handle first requires an active editor session, then branches on the
 * request's op. Most ops check reach, whether an earlier job is still running, selection volume
 * and held material, build a change list, and hand it to EditQueue, or to a preview when PREVIEW
 * is set. busy, needsMaterial and tooBig message the player themselves and return true to stop the
 * op, while near fails silently. Copy, cut, rotate, mirror and forget then call sendInfo so the
 * client's clipboard display matches the server.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.Clipboard;
import com.galnetec.terrabrush.build.ClipboardJobs;
import com.galnetec.terrabrush.build.FloodFill;
import com.galnetec.terrabrush.build.Shapes;
import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.edit.LazyChanges;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;
import com.galnetec.terrabrush.tool.AutoPaintTools;
import com.galnetec.terrabrush.tool.RestoreBoxJobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Applying a brush stroke. Everything that changes blocks funnels through
 * {@link #handle} on the server, which computes the changes itself.
 */
public record BuildPayload(BuildRequest request) implements CustomPacketPayload {
    /**
     * Registered under the id terrabrush:build; the client and server must agree on it for the
     * payload to be routed here.
     */
    public static final Type<BuildPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "build"));

    /**
     * The wire format is exactly BuildRequest's codec, with the request wrapped into and unwrapped
     * from this record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildPayload> STREAM_CODEC =
            BuildRequest.STREAM_CODEC.map(BuildPayload::new, BuildPayload::request);

    /** Farthest from the player a stroke may be applied, so the tool can't be used to build far away. */
    private static final double MAX_REACH = 528.0;

    /** Longest straight line a Line stroke may draw. */
    private static final int MAX_LINE_LENGTH = 1024;
    /**
     * Upper bound for a line's thickness; size 40 is clamped to 16 and size 0 to 1.
     */
    private static final int MAX_LINE_THICKNESS = 16;
    /** Most blocks a single flood fill may cover. */
    private static final int FILL_LIMIT = 500000;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Nothing is sent back when the sender is not an editor or their session is inactive; the
     * request is simply dropped.
     */
    static void handle(BuildPayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null || !EditorSessions.isActive(player)) {
            return;
        }
        BuildRequest request = payload.request();
        ServerLevel level = player.level();
        // An absent material becomes null, which needsMaterial and the REPLACE guard treat as
        // having nothing to build with.
        BlockState material = request.material().orElse(null);
        // The display name falls back to the enum name with only its first letter capitalised, so
        // SHAPE shows as "Shape" when no translation exists.
        String opKey = "terrabrush.build." + request.op().name().toLowerCase();
        String opName = Component.translatableWithFallback(opKey,
                request.op().name().charAt(0) + request.op().name().substring(1).toLowerCase()).getString();

        switch (request.op()) {
            case SHAPE -> {
                if (!near(player, request.a()) || busy(player) || needsMaterial(player, request, material)) {
                    return;
                }
                // The brush size is clamped to between 1 and the configured maximum, so a size of
                // 0 still builds a radius-1 shape.
                int radius = Mth.clamp(request.size(), 1, Config.MAX_BRUSH_SIZE.getAsInt());
                var changes = Shapes.shape(level, request.a(), request.shape(), radius,
                        request.has(BuildRequest.HOLLOW), request.has(BuildRequest.CARVE), material, request.param());
                EditQueue.submit(player, level, changes, request.mask(), opName, 0);
            }

            // Straight run between the two points.
            case LINE -> {
                if (!near(player, request.a()) || !near(player, request.b()) || busy(player)
                        || needsMaterial(player, request, material)) {
                    return;
                }
                // Length is the straight-line distance between the two ends: points 1025 blocks
                // apart along one axis are refused, while 1024 is allowed.
                if (Math.sqrt(request.a().distSqr(request.b())) > MAX_LINE_LENGTH) {
                    player.sendOverlayMessage(msg("line_too_long",
                            "That line is too long (max %s blocks)", MAX_LINE_LENGTH));
                    return;
                }
                int thickness = Mth.clamp(request.size(), 1, MAX_LINE_THICKNESS);
                var changes = Shapes.line(level, request.a(), request.b(), thickness,
                        request.has(BuildRequest.CARVE), material);
                EditQueue.submit(player, level, changes, request.mask(), opName, 0);
            }

            case AUTOPAINT -> {
                // Without stored auto-paint rules for this player, the request is ignored without
                // a message.
                var rules = AutoPaintTools.rules(player.getUUID());
                if (rules == null || !near(player, request.a()) || !near(player, request.b())
                        || busy(player) || tooBig(player, request)) {
                    return;
                }
                var changes = AutoPaintTools.box(level, request.a(), request.b(), rules);
                // The count is taken from the list that was just computed, before it is queued.
                player.sendOverlayMessage(msg("autopaint_done", "Auto painting %s blocks", changes.size()));
                EditQueue.submit(player, level, changes, request.mask(), "Auto paint", 0);
            }

            case RESTORE -> {
                if (!near(player, request.a()) || !near(player, request.b())
                        || busy(player) || tooBig(player, request)) {
                    return;
                }
                // Restore needs no material; the box, size and mask are handed to a separate job,
                // which busy also checks.
                RestoreBoxJobs.start(player, level, request.a(), request.b(), request.size(), request.mask());
            }

            // Click inside a hole/pond/room: it fills the enclosed space with the held
            // block (or water). A space that isn't closed in is reported instead.
            case FILL -> {
                // FILL_WATER selects water. A water fill skips the held-material check because it
                // never uses the material.
                boolean water = request.has(BuildRequest.FILL_WATER);
                if (!near(player, request.a()) || busy(player) || (!water && needsMaterial(player, request, material))) {
                    return;
                }
                // A water fill always uses water's default state, whatever the player is holding.
                BlockState fillWith = water ? Blocks.WATER.defaultBlockState() : material;
                // The same limit, the smaller of FILL_LIMIT and the configured selection volume,
                // bounds the search and appears in the open-space message.
                var changes = FloodFill.fill(level, request.a(), fillWith, water,
                        Math.min(FILL_LIMIT, Config.MAX_SELECTION_VOLUME.getAsInt()));
                // A null result means the fill ran past the limit, so the space is treated as open
                // and nothing is changed.
                if (changes == null) {
                    player.sendOverlayMessage(msg("fill_open",
                            "Not filled: that space isn't closed in (it runs past %s blocks). Click lower, or close the gap first",
                            Math.min(FILL_LIMIT, Config.MAX_SELECTION_VOLUME.getAsInt())));
                    return;
                }
                if (changes.isEmpty()) {
                    player.sendOverlayMessage(msg("fill_nothing",
                            "Nothing to fill there: click the side of a hole, pond or room"));
                    return;
                }
                // The op's ordinal tells the preview which kind of edit it is holding.
                if (request.has(BuildRequest.PREVIEW)) {
                    // Hold the fill for a confirm instead of applying it.
                    EditPreviewPayload.send(player, level, BuildRequest.Op.FILL.ordinal(), request.a(),
                            changes, request.mask());
                    return;
                }
                player.sendOverlayMessage(msg("fill_done", "Filling %s blocks", changes.size()));
                EditQueue.submit(player, level, changes, request.mask(), opName, 0);
            }

            // Swap blocks for the held block across the box, keeping their properties.
            // Air is only replaced when the mask's only-affect list includes it.
            case REPLACE -> {
                if (!near(player, request.a()) || !near(player, request.b())
                        || busy(player) || tooBig(player, request) || material == null) {
                    return;
                }
                // Listing air in the mask's only-affect set is the only way to turn empty space
                // into the material.
                boolean airToo = request.mask().onlyAffect().contains(Blocks.AIR);
                var changes = new ArrayList<BlockChange>();
                for (var pos : BlockPos.betweenClosed(request.a(), request.b())) {
                    var state = level.getBlockState(pos);
                    // Blocks already of the target block type are skipped, so each change in the
                    // count really alters something.
                    if ((state.isAir() && !airToo) || state.getBlock() == material.getBlock()) {
                        continue;
                    }
                    // Properties that the old and new blocks share, such as facing, carry over to
                    // the new state.
                    BlockState to = material.getBlock().withPropertiesOf(state);
                    // The position is copied with immutable() because betweenClosed reuses one
                    // mutable position for every step of the loop.
                    changes.add(new BlockChange(pos.immutable(), to));
                }
                if (request.has(BuildRequest.PREVIEW)) {
                    EditPreviewPayload.send(player, level, BuildRequest.Op.REPLACE.ordinal(), request.a(), changes, request.mask());
                    return;
                }
                // Changes is an upper bound because the mask may still exclude some of these
                // blocks when the edit is applied.
                player.sendOverlayMessage(msg("replace_done", "Replacing up to %s blocks", changes.size()));
                EditQueue.submit(player, level, changes, request.mask(), opName, 0);
            }

            case COPY, CUT -> {
                // Copy and cut share the same checks; cut differs only inside the callback, after
                // the copied data has been handed over.
                if (!near(player, request.a()) || !near(player, request.b()) || busy(player) || tooBig(player, request)) {
                    return;
                }
                ClipboardJobs.copy(level, player.getUUID(), request.a(), request.b(), data -> {
                    if (request.op() == BuildRequest.Op.CUT) {
                        // The cut is queued only from the copy's callback, so the box is cleared
                        // after its contents have been captured, and the entities in the box go
                        // into the same edit.
                        EditQueue.submit(player, level, Clipboard.clear(level, request.a(), request.b()),
                                List.of(), request.mask(), opName, 0, List.of(),
                                Clipboard.entitiesInBox(level, request.a(), request.b()));
                    }
                    player.sendOverlayMessage(msg(request.op() == BuildRequest.Op.CUT ? "cut_done" : "copy_done",
                            request.op() == BuildRequest.Op.CUT ? "Cut %s blocks (%s x %s x %s)" : "Copied %s blocks (%s x %s x %s)",
                            data.solidBlocks(), data.sizeX(), data.sizeY(), data.sizeZ()));
                    sendInfo(player);
                });
            }

            case PASTE -> {
                // The clipboard is checked before reach and busy, so an empty clipboard is
                // reported even when the target is out of range.
                Clipboard.Data data = Clipboard.get(player.getUUID());
                if (data == null) {
                    player.sendOverlayMessage(msg("clipboard_empty", "Nothing copied yet: select a box and Copy first"));
                    return;
                }
                if (!near(player, request.a()) || busy(player)) {
                    return;
                }
                // Quarter turns requested by the client.
                for (int quarter = request.size() & 3; quarter > 0; quarter--) {
                    // One quarter turn per pass; size & 3 keeps the low two bits, so size 5 gives
                    // one turn and size 4 gives none.
                    data = Clipboard.turned(data);
                }
                // Random orientation: extra turns and possibly a flip.
                if (request.has(BuildRequest.RANDOM_TURN)) {
                    // Zero to three extra turns are added on top of the requested ones.
                    for (int turns = player.getRandom().nextInt(4); turns > 0; turns--) {
                        data = Clipboard.turned(data);
                    }
                    if (player.getRandom().nextBoolean()) {
                        data = Clipboard.flipped(data);
                    }
                }
                // PASTE_AIR decides whether the clipboard's air overwrites the blocks at the
                // target.
                List<BlockChange> changes = Clipboard.paste(data, request.a(), request.has(BuildRequest.PASTE_AIR));
                // The foundation goes into the same edit as the paste.
                if (request.has(BuildRequest.FOUNDATION)) {
                    // Concatenating keeps the paste and its foundation as one queued edit.
                    changes = LazyChanges.concat(changes,
                            Clipboard.foundation(level, data, request.a()));
                }
                // Past 500000 changes the player is warned to expect a delay; the count is shown
                // with digit grouping, such as 1,234,567.
                if (changes.size() > 500000) {
                    player.sendOverlayMessage(msg("big_paste", "Pasting %s blocks: this takes a little while",
                            String.format("%,d", changes.size())));
                }
                // Entities stored in the clipboard are placed relative to the paste point along
                // with the blocks.
                EditQueue.submit(player, level, changes, List.of(), request.mask(), opName, 0,
                        Clipboard.pasteEntities(data, request.a()), List.of());
            }

            case ROTATE -> {
                // The client is updated only when rotate returns a result; a null result sends
                // nothing.
                if (Clipboard.rotate(player.getUUID()) != null) {
                    sendInfo(player);
                }
            }

            case MIRROR -> {
                if (Clipboard.mirror(player.getUUID()) != null) {
                    sendInfo(player);
                }
            }

            case FORGET -> {
                // The clipboard is dropped without checking whether one existed, and sendInfo then
                // sends the empty forms.
                Clipboard.forget(player.getUUID());
                sendInfo(player);
            }
        }
    }

    /**
     * Compares squared distances to avoid a square root: 528 squared is 278784. The target must
     * also be in a loaded chunk and within build height.
     */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return pos.distToCenterSqr(player.position()) <= MAX_REACH * MAX_REACH
                && player.level().isLoaded(pos) && !player.level().isOutsideBuildHeight(pos);
    }

    /** Returns true (and tells the player) when an edit is already in progress. */
    private static boolean busy(ServerPlayer player) {
        // Block edits, clipboard copies, box restores and schematic loads are all checked, so only
        // one of them runs for a player at a time.
        if (EditQueue.isBusy(player.getUUID()) || ClipboardJobs.isBusy(player.getUUID())
                || RestoreBoxJobs.isBusy(player.getUUID()) || SchematicPayload.isLoading(player.getUUID())) {
            player.sendOverlayMessage(msg("busy", "Still applying your last edit..."));
            return true;
        }
        return false;
    }

    /**
     * The CARVE flag waives the material requirement for shapes and lines, which carve with air. A
     * fill never carves. Air counts the same as no material.
     */
    private static boolean needsMaterial(ServerPlayer player, BuildRequest request, BlockState material) {
        // A fill never counts as carving, even when CARVE is set.
        boolean carving = request.has(BuildRequest.CARVE) && request.op() != BuildRequest.Op.FILL;
        if (!carving && (material == null || material.isAir())) {
            player.sendOverlayMessage(msg("need_block", "Middle-click a block (or choose one in Blocks) to build with"));
            return true;
        }
        return false;
    }

    private static boolean tooBig(ServerPlayer player, BuildRequest request) {
        BlockPos min = BlockPos.min(request.a(), request.b());
        BlockPos max = BlockPos.max(request.a(), request.b());
        // The bounds are inclusive, hence the +1 on each side: a box from (0,0,0) to (9,4,9) is
        // 10×5×10, or 500 blocks. The product is done in long so a huge box cannot wrap past int.
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        int limit = Config.MAX_SELECTION_VOLUME.getAsInt();
        if (volume > limit) {
            player.sendOverlayMessage(msg("too_big", "Selection is %s blocks; the limit is %s", volume, limit));
            return true;
        }
        return false;
    }

    /**
     * Sends the player's clipboard status and blocks to their client, or the empty
     * forms when nothing is copied. Players without the mod get nothing.
     */
    public static void sendInfo(ServerPlayer player) {
        // Neither clipboard packet is sent to players without the mod.
        if (!EditorAccess.hasMod(player)) {
            return;
        }
        Clipboard.Data data = Clipboard.get(player.getUUID());
        // A null clipboard sends EMPTY, which has zero sizes and zero blocks.
        PacketDistributor.sendToPlayer(player, data == null ? ClipboardInfoPayload.EMPTY
                : new ClipboardInfoPayload(data.sizeX(), data.sizeY(), data.sizeZ(), data.solidBlocks()));
        // The 3D ghost in the world rebuilds from this copy; clear it when it's gone.
        PacketDistributor.sendToPlayer(player, data == null ? ClipboardBlocksPayload.EMPTY
                : ClipboardBlocksPayload.of(data));
    }

    /**
     * Every message key gets the terrabrush.build. prefix, and the fallback text is used when no
     * translation exists.
     */
    private static Component msg(String key, String fallback, Object... args) {
        return Component.translatableWithFallback("terrabrush.build." + key, fallback, args);
    }
}
