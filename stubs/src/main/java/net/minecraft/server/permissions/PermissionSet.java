// Stand-in for Minecraft's PermissionSet (host API; the host can't be had here).
package net.minecraft.server.permissions;

/** What a player or the console may do, from its op level (0 to 4; the console has 4). */
public record PermissionSet(int opLevel) {
    public boolean hasPermission(Permission permission) {
        return opLevel >= permission.opLevel();
    }
}
