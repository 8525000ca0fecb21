// Stand-in for NeoForge's LevelEvent (host API; the host can't be had here).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted for each level when the world is saved: every autosave and at stop. */
    public static class Save extends LevelEvent {
        public Save(Level level) {
            super(level);
        }
    }
}
