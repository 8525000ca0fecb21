// Stand-in for Minecraft's KeyMapping (host API; the host can't be had here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * A named key (a GLFW key code, or a mouse button) with its held state and the presses not yet
 * taken. It triggers only while its context is live and its modifier is held.
 */
public class KeyMapping {
    private final String name;
    private final IKeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Type type;
    private final int code;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int code, String category) {
        this(name, context, KeyModifier.NONE, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int code,
            String category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** Takes one press not yet taken; false when there is none. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean isDown() {
        // Not rechecked against context and modifier, unlike NeoForge's KeyMapping, which reports
        // down only while both are active.
        return down;
    }

    /** The launcher's input: the key or button went down. */
    public void press(InputConstants.Type type, int code) {
        if (this.type == type && this.code == code && context.isActive() && modifier.isActive()) {
            down = true;
            clicks++;
        }
    }

    /** The launcher's input: the key or button came up. */
    public void release(InputConstants.Type type, int code) {
        if (this.type == type && this.code == code) down = false;
    }

    /** Not held, no press waiting: how a new game starts. */
    public void reset() {
        down = false;
        clicks = 0;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
