package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.ProtectPayload;
import com.galnetec.terrabrush.network.ProtectedAreasPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import com.galnetec.terrabrush.client.render.GizmoStyle;
import com.galnetec.terrabrush.client.render.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ClientProtection {
    private ClientProtection() {}

    // Red where you may not edit, green where you may.
    private static final int BLOCKED = 0xFFFF4040;
    private static final int MINE = 0xFF50E070;
    /**
     * Distances are compared squared, as SHOW_WITHIN times itself.
     */
    private static final double SHOW_WITHIN = 320; // outlines are drawn only within this distance

    private static List<ProtectedAreasPayload.AreaInfo> areas = List.of();

    public static void onList(ProtectedAreasPayload payload) {
        areas = List.copyOf(payload.areas());
    }

    public static List<ProtectedAreasPayload.AreaInfo> areas() {
        return areas;
    }

    /** A row: ✖ where you may not edit, ✔ where you may. */
    public static Component label(ProtectedAreasPayload.AreaInfo area) {
        return Component.literal((area.mayEdit() ? "✔ " : "✖ ") + area.name());
    }

    /** Protect the current selection under the given name. */
    public static void protectSelection(String name) {
        BlockPos[] box = ClientBuild.selection();
        // Nothing is sent without a selection or with a blank name. The name is trimmed before
        // sending.
        if (box == null || name.isBlank()) return;
        ClientPacketDistributor.sendToServer(new ProtectPayload(false, name.trim(), box[0], box[1]));
    }

    /** Click selects the region's bounds; Shift-click removes it. */
    public static void click(ProtectedAreasPayload.AreaInfo area) {
        if (Minecraft.getInstance().hasShiftDown()) {
            // The first argument true marks a removal, which names only the area; both corners are
            // sent as BlockPos.ZERO.
            ClientPacketDistributor.sendToServer(new ProtectPayload(true, area.name(), BlockPos.ZERO, BlockPos.ZERO));
        } else {
            ClientBuild.select(area.min(), area.max());
        }
    }

    /** Outline every nearby region: red where you may not build, green where you may. */
    public static void emit() {
        var mc = Minecraft.getInstance();
        if (mc.player == null || areas.isEmpty()) return;
        for (ProtectedAreasPayload.AreaInfo area : areas) {
            // Treats both corners as whole blocks, so the outline covers the max block too.
            AABB box = AABB.encapsulatingFullBlocks(area.min(), area.max());
            // Measures to the nearest point of the box, so a large area shows once you are near
            // any edge of it.
            if (box.distanceToSqr(mc.player.position()) > SHOW_WITHIN * SHOW_WITHIN) continue;
            int color = area.mayEdit() ? MINE : BLOCKED;
            // Inflating by 0.02 lifts the outline just off the block faces so it stays visible.
            Gizmos.cuboid(box.inflate(0.02), GizmoStyle.stroke(color, 2f));

            // The name floats over the top centre of the box, facing the camera.
            BlockPos top = BlockPos.containing(box.getCenter().x, box.maxY, box.getCenter().z);
            Gizmos.billboardTextOverBlock(area.name(), top, 0, color, 0.8f);
        }
    }
}
