// Stand-in for Minecraft's Entity (host API; the host can't be had here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in the world at a position, facing a yaw (0 = south, 90 = west). Its saved data keeps
 * {@code id}, {@code Pos}, {@code Rotation}, {@code UUID} and whatever else it was loaded with.
 */
public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag extra = new CompoundTag();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Moves it and sets where it faces. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The stand-in's entities ride nothing. */
    public boolean isPassenger() {
        return false;
    }

    /** The yaw after the world turns about it. */
    public float rotate(Rotation rotation) {
        return Mth.wrapDegrees(yRot + 90 * rotation.ordinal());
    }

    /** The yaw after the world flips across the mirror's plane. */
    public float mirror(Mirror mirror) {
        return switch (mirror) {
            case NONE -> yRot;
            case FRONT_BACK -> Mth.wrapDegrees(-yRot);
            case LEFT_RIGHT -> Mth.wrapDegrees(180 - yRot);
        };
    }

    /** Takes it out of its level. */
    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Writes its saved data; false, with nothing written, once it is removed. */
    public boolean save(ValueOutput output) {
        if (removed) return false;
        CompoundTag tag = output.tag();
        for (String key : extra.keySet()) tag.put(key, extra.get(key).copy());
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tag.put("UUID", new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
        return true;
    }

    /** Reads what {@link #save} writes; other keys are kept as they are. */
    public void load(ValueInput input) {
        CompoundTag tag = input.tag();
        // This stub keeps every loaded key so that save writes it back, unlike Minecraft, whose
        // entities drop keys their own code does not read.
        for (String key : tag.keySet()) extra.put(key, tag.get(key).copy());
        for (String key : new String[] {"id", "Pos", "Rotation", "UUID"}) extra.remove(key);
        ListTag pos = tag.getListOrEmpty("Pos");
        ListTag rotation = tag.getListOrEmpty("Rotation");
        snapTo(pos.getDoubleOr(0, 0), pos.getDoubleOr(1, 0), pos.getDoubleOr(2, 0),
                (float) rotation.getDoubleOr(0, 0), (float) rotation.getDoubleOr(1, 0));
        tag.getIntArray("UUID").filter(ints -> ints.length == 4).ifPresent(ints -> uuid = new UUID(
                (long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL));
    }
}
