// Stand-in for Minecraft's Abilities (host API; the host can't be had here).
package net.minecraft.world.entity.player;

/** What a player may do; here, how fast it flies. */
public class Abilities {
    private float flyingSpeed = 0.05f;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }
}
