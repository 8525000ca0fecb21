// Stand-in for Minecraft's Permissions (host API; the host can't be had here).
package net.minecraft.server.permissions;

/** The command permissions of the op levels 1 to 4. */
public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission(1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    public static final Permission COMMANDS_ADMIN = new Permission(3);
    public static final Permission COMMANDS_OWNER = new Permission(4);

    private Permissions() {
    }
}
