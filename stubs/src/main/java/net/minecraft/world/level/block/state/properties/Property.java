// Stand-in for Minecraft's Property (host API; the host can't be had here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block state property and the values it can take. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public abstract String getName(T value);

    /** The value with this name, if the property has one. */
    public Optional<T> getValue(String name) {
        return values.stream().filter(value -> getName(value).equals(name)).findFirst();
    }

    @Override
    public String toString() {
        // This gives only the name here, while Minecraft's Property.toString also lists the value
        // class and the possible values.
        return name;
    }
}
