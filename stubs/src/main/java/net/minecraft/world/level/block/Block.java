// Stand-in for Minecraft's Block (host API; the host can't be had here).
package net.minecraft.world.level.block;

/** A kind of block. */
public class Block {
}
