// Stand-in for Minecraft's CompoundTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Named tags. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }
}
