// Stand-in for Minecraft's GameRenderer (host API; the host can't be had here).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Draws the world each frame; the stand-in's keeps the camera. */
public final class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }
}
