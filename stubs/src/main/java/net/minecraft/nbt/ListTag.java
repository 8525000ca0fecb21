// Stand-in for Minecraft's ListTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public int size() {
        return tags.size();
    }

    public Tag get(int index) {
        return tags.get(index);
    }

    public boolean add(Tag tag) {
        return tags.add(tag);
    }
}
