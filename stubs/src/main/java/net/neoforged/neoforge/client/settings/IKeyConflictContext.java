// Stand-in for NeoForge's IKeyConflictContext (host API; the host can't be had here).
package net.neoforged.neoforge.client.settings;

/** When a key mapping is live. */
public interface IKeyConflictContext {
    /**
     * Lacks NeoForge's conflicts method.
     */
    boolean isActive();
}
