// Stand-in for Minecraft's LevelResource (host API; the host can't be had here).
package net.minecraft.world.level.storage;

/** A place in the world folder. */
public record LevelResource(String id) {
    /**
     * Only three of Minecraft's places.
     */
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}
