// Stand-in for Minecraft's CameraRenderState (host API; the host can't be had here).
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

/** The camera as the frame draws it. */
public class CameraRenderState {
    public Vec3 pos = new Vec3(0, 0, 0);
}
