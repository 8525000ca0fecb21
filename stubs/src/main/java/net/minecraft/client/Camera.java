// Stand-in for Minecraft's Camera (host API; the host can't be had here).
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Where the world is seen from: the eye of the entity it follows, looking where that entity
 * faces (yaw 0 = south, +z; pitch up to 90 = straight down), with the vertical field of view.
 */
public class Camera {
    /** How high a standing player's eye is above its feet. */
    private static final double EYE_HEIGHT = 1.62;

    private boolean initialized;
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);
    private float fov = 70;

    /** Follows {@code entity}'s eye, each frame before the world is drawn. */
    public void setup(Entity entity, float fov) {
        this.fov = fov;
        // Uses a fixed eye height and the current position, unlike Minecraft, which interpolates
        // both over the frame and takes the entity's own eye height.
        position = new Vec3(entity.getX(), entity.getY() + EYE_HEIGHT, entity.getZ());
        double yaw = Math.toRadians(entity.getYRot());
        double pitch = Math.toRadians(entity.getXRot());
        forward.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
        left.set((float) Math.cos(yaw), 0f, (float) Math.sin(yaw));
        forward.cross(left, up).normalize();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Vec3 position() {
        return position;
    }

    /** The vertical field of view in degrees. */
    public float getFov() {
        return fov;
    }

    public Vector3f forwardVector() {
        return forward;
    }

    public Vector3f upVector() {
        return up;
    }

    public Vector3f leftVector() {
        return left;
    }
}
