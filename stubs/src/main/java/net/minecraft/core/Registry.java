// Stand-in for Minecraft's Registry (host API; the host can't be had here).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Entries of one kind under their ids, in registration order. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idOf = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Nullable
    public Identifier getKey(T value) {
        return idOf.get(value);
    }

    @Nullable
    public T getValue(@Nullable Identifier id) {
        return byId.get(id);
    }

    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }
}
