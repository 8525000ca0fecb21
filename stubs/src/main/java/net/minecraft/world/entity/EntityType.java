// Stand-in for Minecraft's EntityType (host API; the host can't be had here).
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

import org.jetbrains.annotations.Nullable;

/** A kind of entity, registered under its id, that makes entities of its class. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, null);
    public static final EntityType<Mob> PIG = register("pig", MobCategory.CREATURE, Mob::new);
    public static final EntityType<Mob> COW = register("cow", MobCategory.CREATURE, Mob::new);
    public static final EntityType<Mob> SHEEP = register("sheep", MobCategory.CREATURE, Mob::new);
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", MobCategory.MISC, LivingEntity::new);

    private final MobCategory category;
    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(MobCategory category, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.category = category;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, MobCategory category,
            @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(id), new EntityType<>(category, factory));
    }

    public MobCategory getCategory() {
        return category;
    }

    /** Whether a command may make one; players can't be made. */
    public boolean canSummon() {
        return factory != null;
    }

    /** Makes one standing on the block's centre and adds it to the level; null when it can't be made or added. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level);
        if (entity == null) return null;
        // Yaw is always 0 here and the reason is ignored; the game picks a random yaw and, for
        // mobs, runs their spawn setup.
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        // Null when the level refuses it; the game's spawn returns the entity even then.
        return level.tryAddFreshEntityWithPassengers(entity) ? entity : null;
    }

    /** A new entity of this kind, not yet in the level; null for kinds not made from data (players). */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** The entity its saved data describes (by its {@code id}), not yet in the level; null for an unknown kind. */
    @Nullable
    public static Entity loadEntityRecursive(ValueInput input, Level level, EntitySpawnReason reason, EntityProcessor processor) {
        Identifier id = Identifier.tryParse(input.tag().getStringOr("id", ""));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return null;
        // Passengers in the data are not loaded, unlike the game, which loads and mounts them.
        entity.load(input);
        return processor.process(entity);
    }

    /** The kind's name in the player's language. */
    public Component getDescription() {
        return Component.translatable(BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity"));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
