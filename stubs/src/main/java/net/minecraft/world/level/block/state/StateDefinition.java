// Stand-in for Minecraft's StateDefinition (host API; the host can't be had here).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** The properties a block's states have, by name. */
public final class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(Property<?>... properties) {
        // A repeated property name silently replaces the earlier one here, while Minecraft's
        // StateDefinition builder throws on a duplicate name.
        for (Property<?> property : properties) this.properties.put(property.getName(), property);
    }

    @Nullable
    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}
