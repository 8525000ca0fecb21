// Stand-in for Minecraft's LocalPlayer (host API; the host can't be had here).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * The player on this client. On the integrated server the client and the server move one body:
 * where it stands and faces is the server player's.
 */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final Entity body;
    private final Abilities abilities = new Abilities();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, Player body) {
        super(level, body.getName().getString());
        this.minecraft = minecraft;
        this.body = body;
        setUUID(body.getUUID());
    }

    /**
     * Unlike Minecraft's LocalPlayer, which keeps its own position and synchronises it with the
     * server, these getters and setters read and write the server player's body directly.
     */
    @Override
    public double getX() {
        return body.getX();
    }

    @Override
    public double getY() {
        return body.getY();
    }

    @Override
    public double getZ() {
        return body.getZ();
    }

    @Override
    public Vec3 position() {
        return body.position();
    }

    @Override
    public BlockPos blockPosition() {
        return body.blockPosition();
    }

    @Override
    public float getYRot() {
        return body.getYRot();
    }

    @Override
    public float getXRot() {
        return body.getXRot();
    }

    @Override
    public void setYRot(float yRot) {
        body.setYRot(yRot);
    }

    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        body.snapTo(x, y, z, yRot, xRot);
    }

    /** Turns by the mouse's movement: 0.15 degree a unit, the pitch kept within straight up and down. */
    public void turn(double yawDelta, double pitchDelta) {
        float yRot = getYRot() + (float) (yawDelta * 0.15);
        float xRot = Mth.clamp(getXRot() + (float) (pitchDelta * 0.15), -90f, 90f);
        body.snapTo(getX(), getY(), getZ(), yRot, xRot);
    }

    /**
     * A spectator flies by the movement keys held: forward, back and sideways along its yaw, up
     * with jump and down with sneak, ten times its flying speed in blocks a tick.
     */
    public void aiStep() {
        // Only a spectator on the integrated server moves here, and in every other mode the keys
        // do nothing; Minecraft's aiStep runs full movement and physics each tick.
        if (!(body instanceof ServerPlayer server) || server.gameMode() != GameType.SPECTATOR) return;
        Options keys = minecraft.options;
        int forward = (keys.keyUp.isDown() ? 1 : 0) - (keys.keyDown.isDown() ? 1 : 0);
        int left = (keys.keyLeft.isDown() ? 1 : 0) - (keys.keyRight.isDown() ? 1 : 0);
        int up = (keys.keyJump.isDown() ? 1 : 0) - (keys.keyShift.isDown() ? 1 : 0);
        double step = abilities.getFlyingSpeed() * 10;
        // Diagonals are no faster than straight lines.
        double across = step / Math.max(1, Math.hypot(forward, left));
        double yaw = Math.toRadians(getYRot());
        double dx = (left * Math.cos(yaw) - forward * Math.sin(yaw)) * across;
        double dz = (forward * Math.cos(yaw) + left * Math.sin(yaw)) * across;
        body.snapTo(getX() + dx, getY() + up * step, getZ() + dz, getYRot(), getXRot());
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** A message over the hotbar; the launcher also prints it. */
    public void sendOverlayMessage(Component message) {
        minecraft.gui.setOverlayMessage(message);
        minecraft.print("[" + getName().getString() + " overlay] " + message.getString());
    }
}
