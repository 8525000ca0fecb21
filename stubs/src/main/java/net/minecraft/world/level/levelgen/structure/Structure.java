// Stand-in for Minecraft's Structure (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.structure;

/** A kind of generated structure; the stand-in's generator places none. */
public abstract class Structure {
}
