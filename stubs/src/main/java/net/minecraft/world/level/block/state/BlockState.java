// Stand-in for Minecraft's BlockState (host API; the host can't be had here).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with a value for each of its properties; one shared instance per combination. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Property<?>, Map<Comparable<?>, BlockState>> neighbours = new HashMap<>();

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** Links each state to the states that differ from it in one property. */
    public void linkNeighbours(Collection<BlockState> all) {
        for (BlockState other : all) {
            for (Property<?> property : values.keySet()) {
                boolean othersSame = values.keySet().stream()
                        .allMatch(p -> p == property || values.get(p).equals(other.values.get(p)));
                if (othersSame) neighbours.computeIfAbsent(property, p -> new HashMap<>()).put(other.values.get(property), other);
            }
        }
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isIn(tag, block);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean isSolid() {
        return block.properties().solid();
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public boolean canOcclude() {
        return block.properties().occludes();
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        // There is one colour per block here; in Minecraft the map colour may depend on the state.
        return block.properties().mapColor();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Level and position are ignored here; the block's own flags or face rules decide, not
        // Minecraft's support shape.
        return block.isFaceSturdy(this, face);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        BlockState next = neighbours.getOrDefault(property, Map.of()).get(value);
        if (next == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return next;
    }

    /** Like setValue, but a block without the property keeps its state. */
    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    /** The shape things collide with: the whole cube for a solid full block. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Only two shapes come back here, the full cube or PARTIAL, unlike Minecraft, which gives
        // each state's exact collision box.
        return block.properties().solid() && isCollisionShapeFullBlock(level, pos) ? VoxelShape.BLOCK : VoxelShape.PARTIAL;
    }

    /** True when every face is sturdy, as a full cube's are. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        for (Direction face : Direction.values()) {
            if (!block.isFaceSturdy(this, face)) return false;
        }
        return true;
    }

    /** The state turned with its block: facings turn, a horizontal axis swaps on odd turns. */
    public BlockState rotate(Rotation rotation) {
        BlockState turned = this;
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            Comparable<?> value = entry.getValue();
            if (value instanceof Direction direction) {
                turned = turned.withRaw(entry.getKey(), rotation.rotate(direction));
            } else if (value instanceof Direction.Axis axis && axis != Direction.Axis.Y && rotation.ordinal() % 2 == 1) {
                turned = turned.withRaw(entry.getKey(), axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
        }
        return turned;
    }

    /** The state flipped with its block: facings across the plane turn round, stair corners swap sides. */
    public BlockState mirror(Mirror mirror) {
        BlockState flipped = this;
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            Comparable<?> value = entry.getValue();
            if (value instanceof Direction direction) {
                flipped = flipped.withRaw(entry.getKey(), mirror.mirror(direction));
            } else if (value instanceof StairsShape shape && mirror != Mirror.NONE) {
                flipped = flipped.withRaw(entry.getKey(), switch (shape) {
                    case INNER_LEFT -> StairsShape.INNER_RIGHT;
                    case INNER_RIGHT -> StairsShape.INNER_LEFT;
                    case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
                    case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
                    case STRAIGHT -> StairsShape.STRAIGHT;
                });
            }
        }
        return flipped;
    }

    /** The stand-in's blocks keep no block entities. */
    public boolean hasBlockEntity() {
        return false;
    }

    private BlockState withRaw(Property<?> property, Comparable<?> value) {
        return neighbours.getOrDefault(property, Map.of()).getOrDefault(value, this);
    }

    @Override
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return "Block{" + id + "}";
        return "Block{" + id + "}" + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
