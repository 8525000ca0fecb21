// Stand-in for Minecraft's NumericTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A number tag, read as any numeric type by narrowing or widening its value. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        // Number.intValue truncates, so a float or double tag of -1.5 gives -1 here; Minecraft
        // floors those, giving -2.
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    /** Numbers never change, so a copy is the tag itself. */
    @Override
    public NumericTag copy() {
        return this;
    }

    /** Equal when of the same type with the same value. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
