// Stand-in for Minecraft's EnumProperty (host API; the host can't be had here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, T... values) {
        // Values with the same serialized name are accepted here, while Minecraft's EnumProperty
        // throws on them.
        return new EnumProperty<>(name, type, List.of(values));
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}
