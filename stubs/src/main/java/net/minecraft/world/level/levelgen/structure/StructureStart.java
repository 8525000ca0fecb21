// Stand-in for Minecraft's StructureStart (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.structure;

/** Where a structure starts; the stand-in's generator places none. */
public final class StructureStart {
    private StructureStart() {
    }
}
