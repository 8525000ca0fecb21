/*
 * Decodes a clipboard block payload into blocks in clipboard-local coordinates and draws them as a
 * translucent preview anchored at a block the caller picks. onBlocks replaces the block list and
 * drops the cached geometry; showAt sets the anchor and turn count and stamps the current frame.
 * onSubmit runs on each custom-geometry submit event, counts frames, and draws only while that
 * stamp is at most two frames old, so showAt must keep being called to keep the ghost visible.
 * build turns the blocks, culls faces hidden by neighbouring ghost blocks and tints the quads,
 * caching the result until the turn count changes or new blocks arrive.
 */
package com.galnetec.terrabrush.client.editor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.galnetec.terrabrush.network.ClipboardBlocksPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Drop ghost: a transparent preview of the clipboard snapped at the spot
 * you clicked, turned in quarter turns. Drawn as full-bright translucent
 * block quads.
 */
@EventBusSubscriber(modid = "terrabrush", value = Dist.CLIENT)
public final class ClientGhost {
    /**
     * A non-air clipboard block at its unturned clipboard-local position.
     */
    private record Block3(int x, int y, int z, BlockState state) {}

    private ClientGhost() {}

    /**
     * Decoded clipboard blocks, unturned; replaced whole by onBlocks and only read elsewhere.
     */
    private static List<Block3> blocks = List.of();
    private static int sizeX;
    private static int sizeZ;
    /**
     * Always 0 to 3 once set through showAt, which wraps any count with floorMod, so -1 becomes 3.
     */
    private static int turns; // clockwise quarter turns applied
    /**
     * Turn count the cached geometry was built for; -1 never matches a real turn count.
     */
    private static int builtTurns = -1;
    private static boolean available;

    /** One ghost block: its position, the quads left after culling, and a colour per quad. */
    private record Ghost(int x, int y, int z, List<BakedQuad> quads, int[] colors) {}

    @Nullable
    private static List<Ghost> built;

    private static final int ALPHA = 0x8C;
    private static final int FULL_BRIGHT = 0xF000F0;

    @Nullable
    private static BlockPos showAt;
    /**
     * Starts far behind frame, so the ghost stays hidden until showAt is first called.
     */
    private static long shownFrame = -10;
    private static long frame;

    /** Whether a ghost is ready to show for the current clipboard. */
    public static boolean available() {
        return available;
    }

    public static void onBlocks(ClipboardBlocksPayload payload) {
        built = null;
        List<Block3> list = new ArrayList<>();
        byte[] d = payload.data();
        int sx = payload.sizeX();
        int sz = payload.sizeZ();
        long idx = 0;
        int[] i = {0};
        // Pairs of (index delta, palette index), both as var-longs.
        while (i[0] < d.length) {
            // Stored indices are deltas, so each pair moves the cursor forward from the previous
            // block; entries skipped below still advance it.
            idx += readVarLong(d, i);
            int paletteIndex = (int) readVarLong(d, i);
            // A bad palette index or an empty footprint ends decoding, keeping the blocks read so
            // far.
            if (paletteIndex < 0 || paletteIndex >= payload.palette().size() || sx <= 0 || sz <= 0) break;
            BlockState state = Block.BLOCK_STATE_REGISTRY.byId(payload.palette().get(paletteIndex));
            if (state == null || state.isAir()) continue;
            // The index runs x fastest, then z, then y: with sx 4, sz 3 and idx 17, x is 17 % 4 =
            // 1, z is (17 / 4) % 3 = 1, and y is 17 / 12 = 1.
            int x = (int) (idx % sx);
            int z = (int) ((idx / sx) % sz);
            int y = (int) (idx / ((long) sx * sz));
            list.add(new Block3(x, y, z, state));
        }
        blocks = List.copyOf(list);
        sizeX = payload.sizeX();
        sizeZ = payload.sizeZ();
        // Without a single non-air block no ghost is offered.
        available = !blocks.isEmpty();
    }

    /** Snap the ghost to a block and show it for the next couple of frames. */
    public static void showAt(BlockPos pos, int quarterTurns) {
        showAt = pos.immutable();
        shownFrame = frame;
        // Changing the turn count here is what makes build discard its cached geometry.
        turns = Math.floorMod(quarterTurns, 4);
    }

    /** Rotated copy: a 90° turn maps (x, z) to (SZ-1-z, x). */
    private static List<Block3> turned(int quarters) {
        List<Block3> cur = blocks;
        int sx = sizeX;
        int sz = sizeZ;
        for (int t = 0; t < quarters; t++) {
            List<Block3> next = new ArrayList<>(cur.size());
            for (Block3 b : cur) {
                // Uses the footprint as turned so far; with sz 3, a block at x 0, z 0 lands at x
                // 2, z 0, and its state is turned to match.
                next.add(new Block3(sz - 1 - b.z, b.y, b.x, b.state.rotate(Rotation.CLOCKWISE_90)));
            }
            cur = next;
            // Each quarter turn swaps the footprint, so the next turn reads the new depth.
            int swap = sx;
            sx = sz;
            sz = swap;
        }
        return cur;
    }

    @SubscribeEvent
    static void onSubmit(SubmitCustomGeometryEvent event) {
        // The counter moves on every submit event, even when nothing is drawn, so the two-frame
        // window keeps running.
        frame++;
        BlockPos at = showAt;
        if (at == null || frame - shownFrame > 2 || !available) return;
        List<Ghost> ghosts = build();
        if (ghosts.isEmpty()) return;
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack ps = event.getPoseStack();
        ps.pushPose();
        // Places the origin at the anchor block relative to the camera, so ghost offsets are plain
        // block offsets.
        ps.translate(at.getX() - cam.x, at.getY() - cam.y, at.getZ() - cam.z);
        event.getSubmitNodeCollector().submitCustomGeometry(ps, RenderTypes.translucentMovingBlock(), (pose, buffer) -> {
            QuadInstance instance = new QuadInstance();
            instance.setLightCoords(FULL_BRIGHT);
            instance.setOverlayCoords(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            for (Ghost ghost : ghosts) {
                // Each ghost gets its own copy of the pose so its offset doesn't add up across
                // blocks.
                PoseStack.Pose local = pose.copy();
                local.translate(ghost.x, ghost.y, ghost.z);
                for (int q = 0; q < ghost.quads.size(); q++) {
                    instance.setColor(ghost.colors[q]);
                    buffer.putBakedQuad(local, ghost.quads.get(q), instance);
                }
            }
        });
        ps.popPose();
    }

    /** Build (or reuse) the baked ghost for the current turn count. */
    private static List<Ghost> build() {
        // Cache hit only if onBlocks has not cleared the geometry and the turn count is unchanged.
        if (built != null && builtTurns == turns) return built;
        builtTurns = turns;
        List<Block3> blocks = turned(turns);
        var mc = net.minecraft.client.Minecraft.getInstance();
        var models = mc.getModelManager().getBlockStateModelSet();
        var blockColors = mc.getBlockColors();
        Map<Long, BlockState> byPos = new HashMap<>();
        for (Block3 b : blocks) {
            byPos.put(BlockPos.asLong(b.x, b.y, b.z), b.state);
        }
        // The seed is reset per block so a state always picks the same model parts, keeping the
        // preview stable across rebuilds.
        RandomSource random = RandomSource.create(42L);
        List<BlockStateModelPart> parts = new ArrayList<>();
        List<Ghost> out = new ArrayList<>(blocks.size());
        for (Block3 b : blocks) {
            parts.clear();
            random.setSeed(42L);
            models.get(b.state).collectParts(random, parts);
            List<BakedQuad> quads = new ArrayList<>();
            for (BlockStateModelPart part : parts) {
                // Cull faces that butt against another ghost block.
                for (Direction dir : Direction.values()) {
                    BlockState neighbour = byPos.get(BlockPos.asLong(b.x + dir.getStepX(), b.y + dir.getStepY(), b.z + dir.getStepZ()));
                    // Side quads stay unless an occluding ghost block sits on that side; quads
                    // with no face direction are always kept.
                    if (neighbour == null || !neighbour.canOcclude()) {
                        quads.addAll(part.getQuads(dir));
                    }
                }
                quads.addAll(part.getQuads(null));
            }
            // Blocks whose faces are all culled add no ghost entry.
            if (quads.isEmpty()) continue;
            // Per-quad colour: the block tint where the quad is tinted, at ghost alpha.
            int[] colors = new int[quads.size()];
            for (int i = 0; i < quads.size(); i++) {
                int tint = 0xFFFFFF;
                BakedQuad quad = quads.get(i);
                if (quad.materialInfo().isTinted()) {
                    var src = blockColors.getTintSource(b.state, quad.materialInfo().tintIndex());
                    if (src != null) tint = src.color(b.state) & 0xFFFFFF;
                }
                // Alpha goes in the top byte: an untinted quad becomes 0x8CFFFFFF.
                colors[i] = (ALPHA << 24) | tint;
            }
            out.add(new Ghost(b.x, b.y, b.z, quads, colors));
        }
        built = out;
        return out;
    }

    /**
     * Reads little-endian 7-bit groups, a set high bit meaning more follow: bytes 0xAC 0x02 give
     * 44 + (2 << 7) = 300; the one-element array carries the read position back to the caller.
     */
    private static long readVarLong(byte[] d, int[] i) {
        long v = 0;
        int shift = 0;
        while (i[0] < d.length) {
            byte b = d[i[0]++];
            v |= ((long) (b & 0x7F)) << shift;
            if ((b & 0x80) == 0) break;
            shift += 7;
        }
        return v;
    }
}
