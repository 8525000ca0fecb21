// Stand-in for Minecraft's CompoundTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Named tags (NBT type 10), kept in the order they were put. The typed getters never throw: a
 * missing key or a tag of another type gives the fallback or an empty Optional.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    /** Puts the tag itself (not a copy) under the key; gives the tag it replaced. */
    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag, "tag"));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    /** Stored as a byte, 1 or 0. */
    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** The keys, in order; removing from the set removes the entry. */
    public Set<String> keySet() {
        return tags.keySet();
    }

    /** Any number type, narrowed to an int. */
    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : fallback;
    }

    public short getShortOr(String key, short fallback) {
        return tags.get(key) instanceof NumericTag n ? n.getAsShort() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : fallback;
    }

    /** A number is true when its low byte isn't 0. */
    public boolean getBooleanOr(String key, boolean fallback) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() != 0 : fallback;
    }

    /** Only a string tag counts; numbers aren't turned into text. */
    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : fallback;
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.getAsString()) : Optional.empty();
    }

    /** The stored compound itself, so changes to it show in this tag. */
    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    /** The stored compound, or a new detached one when there is none. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    /** The stored list, or a new detached one when there is none. */
    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? Optional.of(a.getAsByteArray()) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsIntArray()) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? Optional.of(a.getAsLongArray()) : Optional.empty();
    }

    /** A deep copy. */
    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    /** Equal when both hold equal tags under the same keys, in any order. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Keys and tags are joined as they are, with no quoting or escaping, unlike the game's
        // SNBT text, which quotes keys that need it.
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }
}
