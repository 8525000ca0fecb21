// Stand-in for Minecraft's Permission (host API; the host can't be had here).
package net.minecraft.server.permissions;

/** Something a command source may be allowed to do; here, having at least an op level. */
public record Permission(int opLevel) {
}
