// Stand-in for Minecraft's ItemStack (host API; the host can't be had here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item of a block, as the GUI draws it. */
public final class ItemStack {
    private final Block block;

    /**
     * The game's stack holds an item and count.
     */
    public ItemStack(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
