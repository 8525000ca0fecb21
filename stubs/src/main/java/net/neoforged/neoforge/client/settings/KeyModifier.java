// Stand-in for NeoForge's KeyModifier (host API; the host can't be had here).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** The modifier key a key mapping needs held. */
public enum KeyModifier {
    /**
     * NeoForge also has SHIFT and ALT.
     */
    CONTROL {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().hasControlDown();
        }
    },
    NONE {
        @Override
        public boolean isActive() {
            return true;
        }
    };

    public abstract boolean isActive();
}
