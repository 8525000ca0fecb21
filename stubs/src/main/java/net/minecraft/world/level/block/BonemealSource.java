// Stand-in for NeoForge's BonemealSource (host API; the host can't be had here).
package net.minecraft.world.level.block;

/** Who applies bone meal. */
public enum BonemealSource {
    INTERACTION
}
