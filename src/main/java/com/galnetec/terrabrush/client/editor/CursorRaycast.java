package com.galnetec.terrabrush.client.editor;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Where the mouse is pointing in the world, asked of the camera rather than of the player.
 */
public final class CursorRaycast {

    /** How far the ray reaches. */
    public static final double MAX_DISTANCE = 512.0D;

    private CursorRaycast() {}

    public static @Nullable BlockHitResult pick(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return null;
        }
        Vec3[] ray = ray(mc);
        if (ray == null) {
            return null;
        }
        Vec3 from = ray[0];
        Vec3 to = from.add(ray[1].scale(MAX_DISTANCE));

        // Blocks are hit by their outline shape, and fluids are passed through.
        BlockHitResult hit = mc.level.clip(new ClipContext(
                from, to,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                mc.player));
        // A miss gives null rather than a MISS result.
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** From the camera through the mouse cursor: the origin and the direction. */
    public static Vec3 @Nullable [] ray(Minecraft mc) {
        Camera camera = mc.gameRenderer.mainCamera();
        if (!camera.isInitialized()) {
            return null;
        }

        Window window = mc.getWindow();
        // The mouse position is divided by these, so a zero size would divide by zero.
        double screenW = window.getScreenWidth();
        double screenH = window.getScreenHeight();
        if (screenW <= 0 || screenH <= 0) {
            return null;
        }

        // The mouse in normalised device coordinates: -1 to 1, with up being positive. The mouse's
        // own Y runs the other way, from the top of the screen.
        double ndcX = mc.mouseHandler.xpos() / screenW * 2.0D - 1.0D;
        double ndcY = 1.0D - mc.mouseHandler.ypos() / screenH * 2.0D;

        // The FOV is vertical, so the sideways spread is widened by the aspect ratio.
        double tanHalfFov = Math.tan(Math.toRadians(camera.getFov()) / 2.0D);
        double aspect = (double) window.getWidth() / Math.max(1, window.getHeight());

        Vector3fc forward = camera.forwardVector();
        Vector3fc up = camera.upVector();
        Vector3fc left = camera.leftVector();

        // E.g. at the right edge with FOV 70: tan 35° ≈ 0.70, times 16/9 ≈ 1.24.
        double offX = ndcX * tanHalfFov * aspect;
        double offY = ndcY * tanHalfFov;

        // Minus left, because right is the negative of left.
        Vec3 dir = new Vec3(
                forward.x() - left.x() * offX + up.x() * offY,
                forward.y() - left.y() * offX + up.y() * offY,
                forward.z() - left.z() * offX + up.z() * offY).normalize();
        // Starts at the camera, not the player's eyes, so the ray matches the view.
        return new Vec3[] {camera.position(), dir};
    }
}
