// Stand-in for Minecraft's PalettedContainerFactory (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

/** Makes the block and biome storage of new chunks; the stand-in's sections make their own. */
public final class PalettedContainerFactory {
    public static final PalettedContainerFactory INSTANCE = new PalettedContainerFactory();

    private PalettedContainerFactory() {
    }
}
