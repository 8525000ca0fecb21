package com.galnetec.terrabrush.tool;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The players' stamp images plus the build-time context that lets brush
 * math read them: the executing brush puts the stroke's images in a
 * thread-local, the client keeps its own selection as the fallback, and
 * the server stores images per player.
 */
public final class BrushImages {
    /**
     * This is a plain HashMap, so set, get and forget must not run concurrently.
     */
    private static final Map<UUID, StampImages> IMAGES = new HashMap<>();
    private static final ThreadLocal<StampImages[]> CURRENT = new ThreadLocal<>();

    /**
     * Volatile, so a selection written on one thread is seen by brush math on another.
     */
    @Nullable
    private static volatile StampImages client;

    private BrushImages() {
    }

    public static void set(UUID player, StampImages images) {
        IMAGES.put(player, images);
    }

    @Nullable
    public static StampImages get(UUID player) {
        return IMAGES.get(player);
    }

    public static void forget(UUID player) {
        IMAGES.remove(player);
    }

    public static void setClient(@Nullable StampImages images) {
        client = images;
    }

    public static void begin(@Nullable StampImages images) {
        // The one-element array lets a null set pushed inside begin/end still count as pushed, so
        // current() does not fall back to the client selection.
        CURRENT.set(new StampImages[]{images});
    }

    public static void end() {
        // Must pair with begin on the same thread, or later current() calls there keep returning
        // this stroke's images.
        CURRENT.remove();
    }

    /**
     * The images the current stroke builds from: the pushed set on a
     * thread inside begin/end, the client's selection everywhere else.
     */
    @Nullable
    static StampImages current() {
        StampImages[] stack = CURRENT.get();
        return stack != null ? stack[0] : client;
    }
}
