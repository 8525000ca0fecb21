// Stand-in for Minecraft's ServerPlayer (host API; the host can't be had here).
package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PermissionsChangedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** A player on the server: its op level, game mode and kept data; messages to it are shown on the console. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private final CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = RandomSource.create();
    private int opLevel;
    private GameType gameMode = GameType.CREATIVE;

    public ServerPlayer(ServerLevel level, String name, int opLevel) {
        super(level, name);
        this.level = level;
        this.opLevel = opLevel;
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    public PermissionSet permissions() {
        return new PermissionSet(opLevel);
    }

    /** The host's /op and /deop: posts the change, then makes it. */
    public void setOpLevel(int opLevel) {
        if (opLevel == this.opLevel) return;
        NeoForge.EVENT_BUS.post(new PermissionsChangedEvent(this, new PermissionSet(opLevel)));
        this.opLevel = opLevel;
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Posts the change first; false when the mode is the same or a listener cancelled it. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        if (NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, mode)).isCanceled()) return false;
        gameMode = mode;
        return true;
    }

    /** NeoForge: data other mods keep on the player. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Saves what a player keeps between visits: its place, game mode and the mods' data. */
    @Override
    public boolean save(ValueOutput output) {
        super.save(output);
        output.tag().putString("playerGameType", gameMode.getName());
        output.tag().put("NeoForgeData", persistentData.copy());
        return true;
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);
        gameMode = GameType.byName(input.tag().getStringOr("playerGameType", ""), gameMode);
        CompoundTag data = input.tag().getCompoundOrEmpty("NeoForgeData");
        for (String key : data.keySet()) persistentData.put(key, data.get(key).copy());
    }

    /** A chat line to the player. */
    public void sendSystemMessage(Component message) {
        // This stub prints the line to the server's console, unlike Minecraft, which sends the
        // message to the player's client.
        level.getServer().show("[" + getName().getString() + "] " + message.getString());
    }

    /** A message over the hotbar. */
    public void sendOverlayMessage(Component message) {
        level.getServer().show("[" + getName().getString() + " overlay] " + message.getString());
    }
}
