// Stand-in for Minecraft's Component (host API; the host can't be had here).
package net.minecraft.network.chat;

/** Text shown to a player: plain, or looked up by a translation key. */
public interface Component {
    /** The text in the host's language. */
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
