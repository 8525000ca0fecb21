// Stand-in for Minecraft's Items (host API; the host can't be had here).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(null);

    private Items() {
    }
}
