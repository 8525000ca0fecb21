// Stand-in for NeoForge's Dist (host API; the host can't be had here).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
