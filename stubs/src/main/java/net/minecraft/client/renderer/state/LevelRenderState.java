// Stand-in for Minecraft's LevelRenderState (host API; the host can't be had here).
package net.minecraft.client.renderer.state;

/** What a frame draws of the world. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
