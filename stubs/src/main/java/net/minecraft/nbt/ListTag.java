// Stand-in for Minecraft's ListTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Tags in order (NBT type 9). Elements may be of different types; {@link NbtIo} writes such a
 * list as a list of compounds, each other element wrapped as the one entry of a compound under
 * the key "".
 */
public final class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public int size() {
        return tags.size();
    }

    public Tag get(int index) {
        return tags.get(index);
    }

    /** Adds the tag itself (not a copy). */
    public boolean add(Tag tag) {
        return tags.add(Objects.requireNonNull(tag, "tag"));
    }

    /** Any number type as a double; an index out of range or another type gives the fallback. */
    public double getDoubleOr(int index, double fallback) {
        return at(index) instanceof NumericTag n ? n.getAsDouble() : fallback;
    }

    public String getStringOr(int index, String fallback) {
        return at(index) instanceof StringTag s ? s.getAsString() : fallback;
    }

    /** The stored compound, or a new detached one. */
    public CompoundTag getCompoundOrEmpty(int index) {
        return at(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    private Tag at(int index) {
        return index >= 0 && index < tags.size() ? tags.get(index) : null;
    }

    @Override
    public Iterator<Tag> iterator() {
        return tags.iterator();
    }

    /** A deep copy. */
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) copy.tags.add(tag.copy());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Uses List.toString, so elements are split by a comma and a space, where the game's SNBT
        // text has no space.
        return tags.toString();
    }
}
