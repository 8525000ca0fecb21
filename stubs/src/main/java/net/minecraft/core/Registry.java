// Stand-in for Minecraft's Registry (host API; the host can't be had here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Entries of one kind under their ids, in registration order, with their tags. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, IdMap<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();
    private final IdMapper<T> ids = new IdMapper<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Nothing is checked here: a repeated id or value overwrites its by-id or by-value entry, and
     * registering works at any time, whereas the game's registries reject a duplicate key and
     * refuse new entries once frozen.
     */
    public <V extends T> V register(Identifier id, V value) {
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        ids.add(value);
        return value;
    }

    /** Puts the values into the tag. */
    @SafeVarargs
    public final void bind(TagKey<T> tag, T... values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(List.of(values));
    }

    public boolean isIn(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    /** The holders of the tag's values; none for a tag with no values. */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : tags.getOrDefault(tag, Set.of())) holders.add(byValue.get(value));
        return holders;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.identifier()));
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public int getId(T value) {
        return ids.getId(value);
    }

    @Nullable
    @Override
    public T byId(int id) {
        return ids.byId(id);
    }

    @Override
    public int size() {
        return ids.size();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return ids.iterator();
    }
}
