// Stand-in for NeoForge's KeyConflictContext (host API; the host can't be had here).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/**
 * Only IN_GAME; NeoForge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    /** Live while playing: no screen is open. */
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().gui.screen() == null;
        }
    }
}
