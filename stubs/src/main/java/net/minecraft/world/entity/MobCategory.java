// Stand-in for Minecraft's MobCategory (host API; the host can't be had here).
package net.minecraft.world.entity;

/** What sort of thing an entity kind is; MISC for what isn't a creature. */
public enum MobCategory {
    /**
     * The game has more categories, such as MONSTER.
     */
    CREATURE,
    MISC
}
