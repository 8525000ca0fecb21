// Stand-in for Minecraft's Item (host API; the host can't be had here).
package net.minecraft.world.item;

/** A kind of item; block items carry their block. */
public class Item {
    private final Object block;

    /**
     * The game's constructor takes properties, not a block.
     */
    public Item(Object block) {
        this.block = block;
    }
}
