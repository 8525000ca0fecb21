// Stand-in for Minecraft's StructureTemplate (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;

/** A saved structure: the compound of its file (size, palette, blocks, entities). */
public class StructureTemplate {
    private final CompoundTag data;

    /**
     * Unlike Minecraft's, filled later by load, this stub wraps the file's tag.
     */
    public StructureTemplate(CompoundTag data) {
        this.data = data;
    }

    /** Copies the template's entries into {@code tag}, stamped with the current data version; gives {@code tag}. */
    public CompoundTag save(CompoundTag tag) {
        for (String key : data.keySet()) {
            tag.put(key, data.get(key).copy());
        }
        return NbtUtils.addCurrentDataVersion(tag);
    }
}
