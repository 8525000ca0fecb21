/*
 * Reads typed values out of NBT compounds and lists without throwing, by pattern-matching the
 * stored tag against the expected tag class. A missing key makes get return null, and an
 * out-of-range list index makes the private at helper return null. A tag of another type fails the
 * same instanceof test, so all three cases fall through to the caller's fallback, an empty
 * Optional, or a new empty container. Numeric readers accept any NumericTag and convert with its
 * getAs methods, so a short stored under a key still satisfies intOr.
 */
package com.galnetec.terrabrush;

import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Forgiving NBT accessors — a missing or wrongly typed entry yields the
 * fallback (or an empty Optional) instead of throwing.
 */
public final class Nbt {
    private Nbt() {}

    /**
     * Bounds check that returns null instead of letting list.get fail; for a list of size 3,
     * indexes -1 and 3 both give null, which no instanceof test matches.
     */
    private static Tag at(ListTag list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static int intOr(CompoundTag tag, String key, int fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsInt() : fallback;
    }

    /**
     * Reads through at, so intOr(list, 5, 0) on a two-element list returns 0 rather than throwing.
     */
    public static int intOr(ListTag list, int index, int fallback) {
        return at(list, index) instanceof NumericTag n ? n.getAsInt() : fallback;
    }

    public static long longOr(CompoundTag tag, String key, long fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsLong() : fallback;
    }

    public static long longOr(ListTag list, int index, long fallback) {
        return at(list, index) instanceof NumericTag n ? n.getAsLong() : fallback;
    }

    public static short shortOr(CompoundTag tag, String key, short fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsShort() : fallback;
    }

    public static double doubleOr(CompoundTag tag, String key, double fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsDouble() : fallback;
    }

    public static double doubleOr(ListTag list, int index, double fallback) {
        return at(list, index) instanceof NumericTag n ? n.getAsDouble() : fallback;
    }

    public static float floatOr(CompoundTag tag, String key, float fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsFloat() : fallback;
    }

    /**
     * Any numeric tag counts, read as a byte and compared with zero, so a stored 1 or -1 gives
     * true and 0 gives false.
     */
    public static boolean booleanOr(CompoundTag tag, String key, boolean fallback) {
        return tag.get(key) instanceof NumericTag n ? n.getAsByte() != 0 : fallback;
    }

    public static String stringOr(CompoundTag tag, String key, String fallback) {
        return tag.get(key) instanceof StringTag s ? s.getAsString() : fallback;
    }

    public static String stringOr(ListTag list, int index, String fallback) {
        return at(list, index) instanceof StringTag s ? s.getAsString() : fallback;
    }

    /**
     * Unlike stringOr, this lets the caller tell an absent or non-string entry apart from a stored
     * string that happens to equal some default.
     */
    public static Optional<String> string(CompoundTag tag, String key) {
        return tag.get(key) instanceof StringTag s ? Optional.of(s.getAsString()) : Optional.empty();
    }

    /**
     * When the key is absent or holds another type, the result is a new CompoundTag not attached
     * to tag, so entries written into it are not seen through tag.
     */
    public static CompoundTag compoundOrEmpty(CompoundTag tag, String key) {
        return tag.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public static CompoundTag compoundOrEmpty(ListTag list, int index) {
        return at(list, index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public static Optional<CompoundTag> compound(CompoundTag tag, String key) {
        return tag.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public static Optional<CompoundTag> compound(ListTag list, int index) {
        return at(list, index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    /**
     * Same rule as compoundOrEmpty: an empty ListTag made here is detached from tag.
     */
    public static ListTag listOrEmpty(CompoundTag tag, String key) {
        return tag.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public static ListTag listOrEmpty(ListTag list, int index) {
        return at(list, index) instanceof ListTag l ? l : new ListTag();
    }

    public static Optional<int[]> intArray(CompoundTag tag, String key) {
        return tag.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsIntArray()) : Optional.empty();
    }

    public static Optional<long[]> longArray(CompoundTag tag, String key) {
        return tag.get(key) instanceof LongArrayTag a ? Optional.of(a.getAsLongArray()) : Optional.empty();
    }

    public static Optional<byte[]> byteArray(CompoundTag tag, String key) {
        return tag.get(key) instanceof ByteArrayTag a ? Optional.of(a.getAsByteArray()) : Optional.empty();
    }

    /** Every key present in {@code tag}. */
    public static Set<String> keys(CompoundTag tag) {
        return tag.keySet();
    }
}
