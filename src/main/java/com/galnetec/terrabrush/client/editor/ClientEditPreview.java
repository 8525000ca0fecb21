package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.network.EditPreviewPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import com.galnetec.terrabrush.client.render.GizmoStyle;
import com.galnetec.terrabrush.client.render.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The client half of the edit preview: holds the last preview the server sent, drops it once it is
 * older than {@link #SHOW_MS}, and {@link #emit} draws it as per-block outlines, or as points when
 * there are too many blocks.
 */
public final class ClientEditPreview {
    private ClientEditPreview() {}

    private static final int COLOR = 0xFFFFD24A;
    private static final long SHOW_MS = 30_000; // how long a preview stays shown
    private static final int BOXES = 1500; // above this many blocks, points are drawn instead of boxes
    private static EditPreviewPayload preview;
    private static long shownAt;

    public static void onPreview(EditPreviewPayload payload) {
        preview = payload;
        shownAt = Util.getMillis();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) { // show the block count on the action bar
            // The payload carries the op as its ordinal, so BuildRequest.Op must have the same
            // order on both sides.
            boolean fill = payload.op() == BuildRequest.Op.FILL.ordinal();
            mc.player.sendOverlayMessage(Component.translatable(
                    fill ? "terrabrush.preview.fill" : "terrabrush.preview.replace",
                    String.format("%,d", payload.total())));
        }
    }

    public static void clear() {
        preview = null;
    }

    /** A preview older than the show time is dropped. */
    private static boolean live() {
        // Expiry happens lazily on each check. A preview received at time t is discarded on the
        // first check after t + 30,000 ms.
        if (preview != null && Util.getMillis() - shownAt > SHOW_MS) preview = null;
        return preview != null;
    }

    /** Whether the current preview is for exactly this op and anchor. */
    public static boolean isFor(BuildRequest.Op op, BlockPos anchor) {
        return live() && preview.op() == op.ordinal() && preview.anchor().equals(anchor);
    }

    /** The block count of a live replace preview, or null when there is none. */
    public static Component replaceSummary() {
        // Returns null when no preview is live or the live one is a fill.
        return live() && preview.op() == BuildRequest.Op.REPLACE.ordinal()
                ? Component.translatable("terrabrush.preview.replace_short",
                        String.format("%,d", preview.total()))
                : null;
    }

    /** Draw the preview: one outline per block, or a point per block past the box limit. */
    public static void emit() {
        if (!live()) return;
        List<BlockPos> shown = preview.shown();

        // Above 1,500 blocks a single point is drawn per block, which keeps large previews cheaper
        // to draw.
        boolean boxes = shown.size() <= BOXES;
        GizmoStyle style = GizmoStyle.stroke(COLOR, 1.5f);
        for (BlockPos pos : shown) {
            // Shrinking each box by 0.05 on every side keeps the outlines of neighbouring blocks
            // from drawing on top of each other.
            if (boxes) Gizmos.cuboid(new AABB(pos).deflate(0.05), style);
            else Gizmos.point(Vec3.atCenterOf(pos), COLOR, 4f);
        }
    }
}
