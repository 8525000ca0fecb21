// Stand-in for Minecraft's StructureTemplateManager (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** The structure templates of a world. */
public class StructureTemplateManager {
}
