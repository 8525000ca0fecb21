// Stand-in for Minecraft's Identifier (host API; the host can't be had here).
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A namespaced id such as {@code minecraft:stone}. */
public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC = ByteBufCodecs.stringUtf8(32767)
            .map(Identifier::parse, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        // A bad id throws IllegalArgumentException here, while the game throws its own id
        // exception, which is not an IllegalArgumentException.
        if (id == null) throw new IllegalArgumentException("Bad id: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** {@code ns:path}, or a bare path in the default namespace. */
    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Bad id: " + text);
        return id;
    }

    /** Null when the text isn't a valid id. */
    @Nullable
    public static Identifier tryParse(String text) {
        // A text starting with a colon gets an empty namespace here and so gives null, where the
        // game reads it as a path in the default namespace.
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, text) : tryBuild(text.substring(0, colon), text.substring(colon + 1));
    }

    /** Null when either part isn't valid. */
    @Nullable
    public static Identifier tryBuild(String namespace, String path) {
        if (namespace.isEmpty() || path.isEmpty()) return null;
        for (char c : namespace.toCharArray()) {
            if (!valid(c)) return null;
        }
        for (char c : path.toCharArray()) {
            if (!valid(c) && c != '/') return null;
        }
        return new Identifier(namespace, path);
    }

    private static boolean valid(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-';
    }

    /** {@code prefix.namespace.path}, as translation keys are made. */
    public String toLanguageKey(String prefix) {
        return prefix + "." + namespace + "." + path;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
