// Stand-in for Minecraft's Options (host API; the host can't be had here).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** The player's settings, at their defaults, and every key mapping of the game and the mods. */
public final class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public final KeyMapping keyUp = movement("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyDown = movement("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyLeft = movement("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyRight = movement("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = movement("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = movement("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    /** The keys 1 to 9. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** The game's key mappings, then the ones the mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    private final OptionInstance<Boolean> invertYMouse = new OptionInstance<>(false);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /**
     * Nothing is read from or saved to a file here, so every setting starts at its default, unlike
     * Minecraft, which loads its options file.
     */
    public Options() {
        // The game's part holds only 18 mappings (3 mouse, 6 movement, 9 hotbar), where
        // Minecraft's has more, such as inventory and chat.
        keyMappings.add(keyAttack);
        keyMappings.add(keyUse);
        keyMappings.add(keyPickItem);
        keyMappings.addAll(List.of(keyUp, keyDown, keyLeft, keyRight, keyJump, keyShift));
        for (int i = 0; i < keyHotbarSlots.length; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
            keyMappings.add(keyHotbarSlots[i]);
        }
    }

    private static KeyMapping movement(String name, int key) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, key, "key.categories.movement");
    }

    /** Mouse sensitivity, 0 to 1. */
    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<Boolean> invertYMouse() {
        return invertYMouse;
    }

    /** The vertical field of view in degrees. */
    public OptionInstance<Integer> fov() {
        return fov;
    }
}
