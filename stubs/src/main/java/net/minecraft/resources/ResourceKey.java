// Stand-in for Minecraft's ResourceKey (host API; the host can't be had here).
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The id of an entry in a given registry; one instance per (registry, id), so == compares. */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        // Keys live in a map that holds them strongly, so none is ever dropped; the game's map
        // holds its keys only weakly.
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry.identifier + "/" + id,
                k -> new ResourceKey<>(registry.identifier, id));
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return create(ROOT, id);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final ResourceKey ROOT = new ResourceKey<>(Identifier.withDefaultNamespace("root"),
            Identifier.withDefaultNamespace("root"));

    /** Sent as the id's text. */
    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return ByteBufCodecs.stringUtf8(32767).map(id -> create(registry, Identifier.parse(id)), key -> key.identifier.toString());
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registry;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
