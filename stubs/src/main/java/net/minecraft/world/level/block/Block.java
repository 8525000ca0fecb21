// Stand-in for Minecraft's Block (host API; the host can't be had here).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its states and how they behave. */
public class Block {
    /** Every state of every block, by network id. */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    private final Properties properties;
    private final List<BlockState> states = new ArrayList<>();
    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;

    public Block(Properties properties) {
        this(properties, new Property<?>[0]);
    }

    /** Makes one state for each combination of the property values; the first is the default. */
    protected Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateDefinition = new StateDefinition<>(stateProperties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : stateProperties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) states.add(new BlockState(this, combo));
        for (BlockState state : states) state.linkNeighbours(states);
        defaultState = states.get(0);
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }

    public Properties properties() {
        return properties;
    }

    /** This block's default state with the values of the properties it shares with {@code other}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withPropertiesOf(BlockState other) {
        BlockState state = defaultState;
        for (Property property : other.getProperties()) {
            if (state.hasProperty(property)) state = state.setValue(property, other.getValue(property));
        }
        return state;
    }

    /** The block's name in the player's language. */
    public MutableComponent getName() {
        return Component.translatable(BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block"));
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return shape.isFullBlock();
    }

    public Item asItem() {
        // Minecraft looks up the block's registered item and gives air when there is none; this
        // stub makes a new item on the first call for any block not marked noItem.
        if (properties.noItem) return Items.AIR;
        if (item == null) item = new Item(this);
        return item;
    }

    public boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    public FluidState getFluidState(BlockState state) {
        // Here any block whose WATERLOGGED value is true holds water, unlike Minecraft's base
        // Block, which always gives the empty fluid and leaves waterlogging to subclasses.
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public boolean isFaceSturdy(BlockState state, Direction face) {
        // Here only the solid and full-cube flags decide, whatever the face, unlike Minecraft,
        // which tests that face of the state's support shape.
        return properties.solid && properties.fullCube;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** How a block behaves; full solid opaque cube unless told otherwise. */
    public static final class Properties {
        /**
         * Stone is the default colour here, unlike Minecraft, whose block properties default to
         * MapColor.NONE.
         */
        private MapColor mapColor = MapColor.STONE;
        private boolean solid = true;
        private boolean occludes = true;
        private boolean fullCube = true;
        private boolean replaceable;
        private boolean air;
        private boolean noItem;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        /** Things walk through it: plants, fluids, air. */
        public Properties noCollision() {
            solid = false;
            occludes = false;
            fullCube = false;
            return this;
        }

        /** Solid but see-through, or not a full cube. */
        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        public Properties notFullCube() {
            fullCube = false;
            occludes = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /**
         * Minecraft's air() only marks the block as air; this stub also drops the item, clears the
         * map colour and makes the block passable and replaceable.
         */
        public Properties air() {
            air = true;
            noItem = true;
            mapColor = MapColor.NONE;
            return noCollision().replaceable();
        }

        public Properties noItem() {
            noItem = true;
            return this;
        }

        public MapColor mapColor() {
            return mapColor;
        }

        public boolean solid() {
            return solid;
        }

        public boolean occludes() {
            return occludes;
        }

        public boolean isAir() {
            return air;
        }
    }
}
