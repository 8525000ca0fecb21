package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.CursorPayload;
import com.galnetec.terrabrush.network.OtherEditorsPayload;
import com.galnetec.terrabrush.tool.BrushTool;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import com.galnetec.terrabrush.client.render.Gizmos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Other editors' brushes, drawn in the world under their names, and your own cursor sent to the
 * server for them.
 */
public final class OtherEditors {

    /** The colour other editors' brushes are drawn in. */
    private static final int COLOR = 0xFFFF9A3C;

    /** Sends the cursor every this many ticks. */
    private static final int SEND_EVERY = 4;

    /**
     * Replaced whole by each payload.
     */
    private static List<OtherEditorsPayload.Brush> brushes = List.of();
    private static int ticks;
    /** What was last said about ourselves. */
    private static @Nullable CursorPayload lastSent;

    private OtherEditors() {}

    public static void onList(OtherEditorsPayload payload) {
        brushes = List.copyOf(payload.brushes());
    }

    public static void clear() {
        brushes = List.of();
        // With nothing remembered, the next send goes out even if unchanged.
        lastSent = null;
    }

    // MARK: - Sending your own, rather less often than it changes

    /**
     * Sends your cursor every few ticks when it changed.
     */
    public static void tick(@Nullable BlockHitResult hit) {
        // At 20 ticks a second, that is at most 5 sends a second.
        if (++ticks % SEND_EVERY != 0) {
            return;
        }
        // A hidden cursor always carries the same values, so it equals the last one and isn't
        // resent.
        CursorPayload now = hit == null
                ? new CursorPayload(false, BlockPos.ZERO, 0, 0)
                : new CursorPayload(true, hit.getBlockPos(), BrushSettings.size(), BrushSettings.tool().ordinal());

        // Also resent once a second while visible, even when unchanged.
        if (!now.equals(lastSent) || now.visible() && ticks % 20 == 0) {
            lastSent = now;
            ClientPacketDistributor.sendToServer(now);
        }
    }

    // MARK: - Drawing them

    /** Draws each brush's ring, its centre and a label with the name and tool. */
    public static void emit() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        BrushTool[] tools = BrushTool.values();
        for (OtherEditorsPayload.Brush brush : brushes) {
            // 1.05 lifts it just above the block's top face.
            Vec3 center = new Vec3(brush.pos().getX() + 0.5, brush.pos().getY() + 1.05, brush.pos().getZ() + 0.5);

            if (brush.size() > 0) {
                double r = brush.size() + 0.5;
                // E.g. size 3 gives 24 segments, size 10 gives 60, and size 20 gives 96.
                int segments = Math.max(24, Math.min(96, brush.size() * 6));
                Vec3 previous = null;
                // Runs to segments inclusive, so the last point meets the first and closes the
                // ring.
                for (int i = 0; i <= segments; i++) {
                    double angle = 2 * Math.PI * i / segments;
                    Vec3 point = center.add(Math.cos(angle) * r, 0, Math.sin(angle) * r);
                    if (previous != null) {
                        Gizmos.line(previous, point, COLOR, 2.5f);
                    }
                    previous = point;
                }
            }
            Gizmos.point(center, COLOR, 7f);

            // A tool number out of range shows only the name.
            String tool = brush.tool() >= 0 && brush.tool() < tools.length
                    ? tools[brush.tool()].displayName().getString() : "";
            Gizmos.billboardTextOverBlock(
                    brush.name() + (tool.isEmpty() ? "" : " - " + tool),
                    brush.pos().above(2), 0, COLOR, 0.6f);
        }
    }
}
