package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.client.ClientEditorState;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.network.MobPayload;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.DecayTools;
import com.galnetec.terrabrush.tool.LightTools;
import com.galnetec.terrabrush.tool.Mirror;
import com.galnetec.terrabrush.tool.PlantSettings;
import com.galnetec.terrabrush.tool.StampTools;
import com.galnetec.terrabrush.tool.TerrainTools;
import com.galnetec.terrabrush.tool.TreeSpecies;
import com.galnetec.terrabrush.tool.WaterTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side brush settings for the editor screen: an ordered palette of paint
 * layers (blocks mixed in proportion to their weights) and the size / shape /
 * strength / falloff / filters. Each brush stroke builds a
 * {@link BrushStyle} from these.
 */
public final class BrushSettings {
    private BrushSettings() {}

    public static final int MIN_SIZE = 1;
    public static final double MIN_STRENGTH = 0.1;
    public static final double STRENGTH_STEP = 0.05;
    /** Unbounded lower end of the mask's Y band. */
    public static final int NO_MIN_Y = Integer.MIN_VALUE;
    /** Unbounded upper end of the mask's Y band. */
    public static final int NO_MAX_Y = Integer.MAX_VALUE;

    /** One layer of the paint mix: a block and its weight. */
    public static final class PaintLayer {
        public final Block block;
        private int weight = 1;

        PaintLayer(Block block) {
            this.block = block;
        }

        public int weight() {
            return weight;
        }

        public void changeWeight(int delta) {
            // Weight stays within 1..MAX_LAYER_WEIGHT, so a layer never drops out of the mix. For
            // example, weight 9 plus 3 gives 10, and weight 1 minus 1 stays at 1.
            weight = Mth.clamp(weight + delta, 1, MAX_LAYER_WEIGHT);
        }
    }

    /** Highest weight a single layer can have in the mix. */
    public static final int MAX_LAYER_WEIGHT = 10;

    /** Most layers one mix can hold. */
    public static final int MAX_LAYERS = 12;

    private static int size = 8;
    private static BrushShape shape = BrushShape.CIRCLE;
    private static double falloff = 0.5;

    /** The paint mix — ordered, without duplicate blocks. */
    private static final List<PaintLayer> paintLayers = new ArrayList<>();
    private static double strength = -1; // -1 = uninitialised; resolved lazily to the config default
    private static BrushTool tool = BrushTool.RAISE;
    /** Height mark — set by pick, cleared by clearHeight. */
    private static int targetY = BrushRequest.NO_TARGET;

    /** The picked block state; null until one is picked. */
    @Nullable
    private static BlockState paint;

    /** Biome: unset until one is chosen. */
    @Nullable
    private static ResourceKey<Biome> biome;

    /** Biome: bit set of the column parts that get converted. */
    private static int biomeParts = 7;

    /** Water: mode and fluid, packed together for the tool. */
    private static int waterMode = 0;
    private static int waterFluid = 0;

    private static int eraserMode = 0;

    private static int erodeMode = 0;

    private static int restoreMode = 0;

    /** Terrace: the height of each step, in blocks. */
    private static int terraceStep = 4;

    /** Paint: how deep the painted layer goes. Packed with the mix. */
    private static int paintDepth = 1;
    private static int paintMix = 0;

    private static double jitter = 0;

    private static int sculptMode = 0;
    private static int biomeMode = 0;
    /** Entities: the selected mob types, and whether the brush removes instead of spawns. */
    private static final List<EntityType<?>> mobTypes = new ArrayList<>();
    private static boolean mobRemove = false;
    /** Lights: the level, the grid spacing, the mounting height, and whether it's a remove sweep. */
    private static int lightLevel = 15;
    private static int lightSpacing = 6;
    private static int lightHeight = 1;
    private static boolean lightRemove = false;
    private static boolean showBiomes = true;

    /** Stamp: which shape the brush places, and its height. */
    private static int stampKind = 0;
    private static int stampHeight = 24;
    private static int boulderSize = 3;
    /** Decay: bit set of the parts that decay; never allowed to become empty. */
    private static int decayParts = DecayTools.ALL;

    /** Mirror: the ticked axes, the centre, and whether the next pick sets the centre. */
    private static int mirrorAxes = 0;
    @Nullable
    private static BlockPos mirrorOrigin;
    private static boolean pickingMirror = false;

    private static int snowMode = 0;
    /** Mask slope window, in degrees from level ground. */
    private static int minSlope = 0;
    private static int maxSlope = 90;

    /** Trees: the selected vanilla species. */
    private static final List<TreeSpecies> species = new ArrayList<>(List.of(TreeSpecies.OAK));
    /** The plant blocks scattered by the brush. */
    private static final List<Block> plants = new ArrayList<>();
    /** How tall the trees grow. */
    private static int minTreeHeight = 6;
    private static int maxTreeHeight = 12;

    /** How many trees, and how far apart they sit. */
    private static double treeDensity = 0.5;
    private static int treeSpacing = 5;
    private static int trunkWidth = 0;
    private static double rootFlare = 0.5;
    private static double plantDensity = 0.30;
    /** The edit mask: only these blocks, never these blocks, plus a Y band. */
    private static final List<Block> onlyAffect = new ArrayList<>();
    private static final List<Block> neverAffect = new ArrayList<>();
    private static int maskMinY = NO_MIN_Y;
    private static int maskMaxY = NO_MAX_Y;

    /** Brush sizes up to this place a single tree. */
    public static final int SINGLE_TREE_MAX_SIZE = 2;

    public static BrushTool tool() {
        return tool;
    }

    public static void setTool(BrushTool value) {
        if (value != tool) ClientBuild.clearLine(); // a pending line would stamp with the old tool's params
        tool = value;
    }

    /** BrushRequest.NO_TARGET = no mark; otherwise the picked Y. */
    public static int targetY() {
        return targetY;
    }

    @Nullable
    public static BlockState paint() {
        return paint;
    }

    public static void setPaint(Block block) {
        paint = block.defaultBlockState();
    }

    @Nullable
    public static ResourceKey<Biome> biome() {
        return biome;
    }

    public static void setBiome(ResourceKey<Biome> value) {
        biome = value;
    }

    public static int biomeParts() {
        return biomeParts;
    }

    public static boolean convertsPart(int part) {
        return (biomeParts & part) != 0;
    }

    public static int waterMode() {
        return waterMode;
    }

    public static void setWaterMode(int value) {
        waterMode = value;
    }

    public static int waterFluid() {
        return waterFluid;
    }

    public static void setWaterFluid(int value) {
        waterFluid = value;
    }

    public static int snowMode() {
        return snowMode;
    }

    public static void setSnowMode(int value) {
        snowMode = value;
    }

    /** Is this mirror axis ticked? — independent of the tool. */
    public static boolean mirrors(int axis) {
        return (mirrorAxes & axis) != 0;
    }

    /** Tick/untick an axis — without a centre yet, the next pick sets one. */
    public static void toggleMirror(int axis) {
        // XOR flips just this axis bit. Ticking an axis while no centre exists makes the next pick
        // set the centre. Unticking the last axis leaves pickingMirror as it is.
        mirrorAxes ^= axis;
        if (mirrorAxes != 0 && mirrorOrigin == null) {
            pickingMirror = true;
        }
    }

    @Nullable
    public static BlockPos mirrorOrigin() {
        return mirrorOrigin;
    }

    /** The next pick sets the mirror centre. */
    public static void startPickingMirror() {
        pickingMirror = true;
    }

    public static boolean isPickingMirror() {
        return pickingMirror;
    }

    public static void setMirrorOrigin(BlockPos pos) {
        mirrorOrigin = pos.immutable();
        pickingMirror = false;
    }

    /** The live mirror — NONE for click tools, with no axis ticked, or without a centre. */
    public static Mirror mirror() {
        // A new Mirror is built on each call from the ticked axes and the stored centre.
        return mirrorAxes == 0 || mirrorOrigin == null || tool.isClickTool()
                ? Mirror.NONE
                : new Mirror(mirrorAxes, mirrorOrigin);
    }

    public static boolean decays(int part) {
        return (decayParts & part) != 0;
    }

    public static void toggleDecay(int part) {
        // A toggle that would clear every part is ignored. For example, with decayParts = 1,
        // toggling 1 gives 0, so the value stays 1.
        int next = decayParts ^ part;
        if (next != 0) decayParts = next;
    }

    public static int stampKind() {
        return stampKind;
    }

    public static void setStampKind(int value) {
        stampKind = value;
    }

    public static int stampHeight() {
        return stampHeight;
    }

    public static void setStampHeight(int value) {
        // Stamp height stays within 2..128.
        stampHeight = Mth.clamp(value, 2, 128);
    }

    public static boolean showBiomes() {
        return showBiomes;
    }

    public static void toggleShowBiomes() {
        showBiomes = !showBiomes;
    }

    public static List<EntityType<?>> mobTypes() {
        return mobTypes;
    }

    public static void toggleMob(EntityType<?> type) {
        // A type already in the list is removed. A new type is added only while fewer than 32 are
        // selected, and past that the click does nothing.
        if (!mobTypes.remove(type)) {
            if (mobTypes.size() < MobPayload.MAX_TYPES) mobTypes.add(type);
        }
    }

    public static boolean mobRemove() {
        return mobRemove;
    }

    public static void setMobRemove(boolean value) {
        mobRemove = value;
    }

    public static int lightLevel() {
        return lightLevel;
    }

    public static void setLightLevel(int value) {
        lightLevel = Mth.clamp(value, 1, 15);
    }

    public static int lightSpacing() {
        return lightSpacing;
    }

    public static void setLightSpacing(int value) {
        lightSpacing = Mth.clamp(value, 1, 24);
    }

    public static int lightHeight() {
        return lightHeight;
    }

    public static void setLightHeight(int value) {
        lightHeight = Mth.clamp(value, 1, 8);
    }

    public static boolean lightRemove() {
        return lightRemove;
    }

    public static void setLightRemove(boolean value) {
        lightRemove = value;
    }

    public static int biomeMode() {
        return biomeMode;
    }

    public static void setBiomeMode(int value) {
        biomeMode = value;
    }

    public static int sculptMode() {
        return sculptMode;
    }

    public static void setSculptMode(int value) {
        sculptMode = value;
    }

    public static int boulderSize() {
        return boulderSize;
    }

    public static void setBoulderSize(int value) {
        boulderSize = Mth.clamp(value, 1, 8);
    }

    public static int paintMix() {
        return paintMix;
    }

    public static void setPaintMix(int value) {
        paintMix = value;
    }

    public static double jitter() {
        return jitter;
    }

    public static void setJitter(double value) {
        // Snaps to 0.05 steps. For example, 0.37 × 20 = 7.4, which rounds to 7, giving 0.35.
        jitter = Mth.clamp(Math.round(value * 20) / 20.0, 0, 1);
    }

    public static int paintDepth() {
        return paintDepth;
    }

    public static void setPaintDepth(int value) {
        paintDepth = Mth.clamp(value, 1, 16);
    }

    public static int terraceStep() {
        return terraceStep;
    }

    public static void setTerraceStep(int value) {
        terraceStep = Mth.clamp(value, 2, 16);
    }

    public static int restoreMode() {
        return restoreMode;
    }

    public static void setRestoreMode(int value) {
        restoreMode = value;
    }

    public static int erodeMode() {
        return erodeMode;
    }

    public static void setErodeMode(int value) {
        erodeMode = value;
    }

    public static int eraserMode() {
        return eraserMode;
    }

    public static void setEraserMode(int value) {
        eraserMode = value;
    }

    /**
     * The active tool's mode packed into one int — each tool's live mode lives in its own setting
     * (water style + fluid, sculpt form, light settings, …); tools without a mode give 0.
     */
    public static int toolMode() {
        // The meaning of the int depends on the tool. TERRACE sends its step height, DECAY its
        // part bit set, and BOULDER its size.
        return switch (tool) {
            case WATER -> WaterTools.pack(waterMode, waterFluid);
            case ERASER -> eraserMode;
            case ERODE -> erodeMode;
            case RESTORE -> restoreMode;
            case TERRACE -> terraceStep;
            case PAINT -> TerrainTools.packPaint(paintDepth, paintMix);
            case DECAY -> decayParts;
            case SCULPT -> sculptMode;
            case BIOME -> biomeMode;
            case LIGHTS -> LightTools.pack(lightLevel, lightSpacing, lightRemove, lightHeight);
            case STAMP -> StampTools.pack(stampKind, stampHeight);
            case BOULDER -> boulderSize;
            case SNOW -> snowMode;
            default -> 0;
        };
    }

    public static void toggleBiomePart(int part) {
        // Unlike toggleDecay, this can clear every part.
        biomeParts ^= part;
    }

    /** Drop the height mark. */
    public static void clearHeight() {
        targetY = BrushRequest.NO_TARGET;
    }

    /**
     * Pick (right-click): marks the targeted Y and, unless the block is air, takes the clicked
     * block state as the picked paint.
     */
    public static void pick(int y, BlockState state) {
        // The height mark is set even when air is clicked. Only the paint keeps its previous value
        // in that case.
        targetY = y;
        if (!state.isAir()) paint = state;
    }

    public static BrushShape shape() {
        return shape;
    }

    public static void setShape(BrushShape value) {
        shape = value;
    }

    public static double falloff() {
        return falloff;
    }

    public static void setFalloff(double value) {
        falloff = Mth.clamp(Math.round(value * 20) / 20.0, 0, 1);
    }

    /** The mix — ordered, each entry a weighted block. */
    public static List<PaintLayer> paintLayers() {
        // This is the live list, so changes made by callers change the mix directly.
        return paintLayers;
    }

    /** Add a block to the mix (weight 1) — a no-op if it's already in or the mix is full. */
    public static void addPaintLayer(Block block) {
        // Blocks are compared by reference. A duplicate or a 13th block is ignored without any
        // signal.
        for (PaintLayer layer : paintLayers) if (layer.block == block) return;
        if (paintLayers.size() < MAX_LAYERS) paintLayers.add(new PaintLayer(block));
    }

    public static void removePaintLayer(PaintLayer layer) {
        paintLayers.remove(layer);
    }

    /** The current loadout as a {@link BrushStyle}; each layer appears once per weight point. */
    public static BrushStyle style() {
        // Each layer adds its block once per weight point. Stone at weight 3 and dirt at weight 1
        // give four entries, so stone is about 75% of the mix. No layers gives an empty mix.
        List<BlockState> mix = new ArrayList<>();
        for (PaintLayer layer : paintLayers) {
            for (int i = 0; i < layer.weight; i++) mix.add(layer.block.defaultBlockState());
        }
        return new BrushStyle(shape, (float) falloff, mix);
    }

    public static int size() {
        // The server can lower the size cap; never report more than it allows.
        size = Mth.clamp(size, MIN_SIZE, maxSize());
        return size;
    }

    public static void setSize(int value) {
        size = Mth.clamp(value, MIN_SIZE, maxSize());
    }

    public static void changeSize(int delta) {
        setSize(size() + delta);
    }

    /** Lazily resolves to the configured default. */
    public static double strength() {
        // The -1 sentinel is the only negative value. setStrength never goes below 0.1, so once
        // strength is set the config default is no longer read.
        if (strength < 0) strength = Config.DEFAULT_STRENGTH.get();
        return strength;
    }

    public static void setStrength(double value) {
        // Snap to steps of 0.05 within 0.1..MAX_STRENGTH.
        strength = Mth.clamp(Math.round(value / STRENGTH_STEP) * STRENGTH_STEP, MIN_STRENGTH, MAX_STRENGTH);
    }

    /** Top of the strength range. */
    public static final double MAX_STRENGTH = 1.0;

    public static void changeStrength(double delta) {
        setStrength(strength() + delta);
    }

    /** Trees and Plants use their density in place of strength. */
    public static boolean usesDensity() {
        return tool == BrushTool.TREES || tool == BrushTool.PLANTS;
    }

    /** Whichever power this tool owns — tree/plant density or strength. */
    public static double brushPower() {
        if (tool == BrushTool.TREES) return treeDensity;
        return tool == BrushTool.PLANTS ? plantDensity : strength();
    }

    /** Steps of 0.05 — same as strength. */
    public static void changeBrushPower(double delta) {
        if (tool == BrushTool.TREES) {
            // Densities snap to 0.05 steps like strength, then clamp to 0.05..1. For example, 0.30
            // + 0.05 gives 0.35, and 1.0 + 0.05 stays at 1.0.
            setTreeDensity(Math.round((treeDensity + delta) / STRENGTH_STEP) * STRENGTH_STEP);
        } else if (tool == BrushTool.PLANTS) {
            setPlantDensity(Math.round((plantDensity + delta) / STRENGTH_STEP) * STRENGTH_STEP);
        } else {
            changeStrength(delta);
        }
    }

    /** The server's brush-size cap for us — falls back to 64 until it syncs. */
    public static int maxSize() {
        int serverMax = ClientEditorState.limits().maxBrushSize();
        // A cap of zero or less means the server hasn't sent limits yet, so 64 is used.
        return serverMax > 0 ? serverMax : 64;
    }

    /** Small brushes place a single tree. */
    public static boolean singleTree() {
        return size() <= SINGLE_TREE_MAX_SIZE;
    }

    /** The selected species, trimmed to one when the brush places a single tree. */
    public static List<TreeSpecies> species() {
        trimTrees();
        return species;
    }

    /** Selected saplings that aren't one of the known species. */
    private static final List<Block> modTrees = new ArrayList<>();
    /** The most recently picked sapling — the one kept when the selection is trimmed. */
    private static Block lastTree = TreeSpecies.OAK.sapling;

    public static List<Block> modTrees() {
        trimTrees();
        return modTrees;
    }

    /** Whether this sapling is selected, as a known species or as another sapling. */
    public static boolean treePicked(Block sapling) {
        TreeSpecies type = TreeSpecies.bySapling(sapling);
        return type != null ? species().contains(type) : modTrees().contains(sapling);
    }

    /** In single-tree mode, cut the selection down to one tree, preferring the last pick. */
    private static void trimTrees() {
        // This runs from the species(), modTrees() and treePicked() getters, so reading the
        // selection can change it. With a large brush, or with at most one tree selected, nothing
        // is touched.
        if (!singleTree() || species.size() + modTrees.size() <= 1) return;
        TreeSpecies tip = TreeSpecies.bySapling(lastTree);
        // The last pick is a non-species sapling that is still selected, so it is kept alone and
        // every species is dropped.
        if (tip == null && modTrees.contains(lastTree)) {
            species.clear();
            modTrees.retainAll(List.of(lastTree));
        } else {
            // Otherwise the other saplings go, unless no species is selected; then the newest
            // sapling stays. The last-picked species is kept if it is selected. If not, entries
            // are dropped from the front, which keeps the newest.
            if (species.isEmpty()) modTrees.subList(0, modTrees.size() - 1).clear();
            else modTrees.clear();
            if (tip != null && species.contains(tip)) species.retainAll(List.of(tip));
            while (species.size() > 1) species.remove(0);
        }
    }

    public static void toggleSpecies(TreeSpecies value) {
        toggleTree(value.sapling);
    }

    /** One tree-palette click. Large brushes toggle (never emptying the selection); single-tree brushes replace it. */
    public static void toggleTree(Block sapling) {
        TreeSpecies type = TreeSpecies.bySapling(sapling);
        // A single-tree brush replaces the whole selection with this one sapling, so it always
        // holds exactly one.
        if (singleTree()) {
            species.clear();
            modTrees.clear();
            if (type != null) species.add(type);
            else modTrees.add(sapling);
            lastTree = sapling;
            return;
        }
        boolean on = type != null ? species.contains(type) : modTrees.contains(sapling);
        if (on) {
            // The last selected tree can't be deselected, so a large brush never ends up with an
            // empty selection.
            if (species.size() + modTrees.size() > 1) {
                if (type != null) species.remove(type);
                else modTrees.remove(sapling);
            }
        } else {
            if (type != null) species.add(type);
            else modTrees.add(sapling);
            // Only an added tree becomes lastTree. A removal leaves lastTree unchanged, even if it
            // points at the sapling just removed.
            lastTree = sapling;
        }
    }

    /** Restore a saved tree selection (order preserved); falls back to oak when empty. */
    public static void setTrees(List<TreeSpecies> types, List<Block> saplings) {
        species.clear();
        modTrees.clear();
        species.addAll(types);
        modTrees.addAll(saplings);
        if (species.isEmpty() && modTrees.isEmpty()) species.add(TreeSpecies.OAK);
        // A non-species sapling takes priority over a species as the remembered last pick. Either
        // way it is the last entry in its list.
        lastTree = !modTrees.isEmpty()
                ? modTrees.get(modTrees.size() - 1)
                : species.get(species.size() - 1).sapling;
    }

    /** The plant blocks to scatter — an empty list means none. */
    public static List<Block> plants() {
        return plants;
    }

    public static void togglePlant(Block block) {
        // Toggles membership, so a block is never held twice.
        if (!plants.remove(block)) plants.add(block);
    }

    /** The server's tree-height cap for us — falls back to 64 until it syncs. */
    public static int treeHeightLimit() {
        int serverMax = ClientEditorState.limits().maxTreeHeight();
        return serverMax > 0 ? serverMax : 64;
    }

    public static int minTreeHeight() {
        // The clamp applies only to the returned value. The stored height is left as is, so it
        // reappears if the server cap rises.
        return Mth.clamp(minTreeHeight, 3, treeHeightLimit());
    }

    public static int maxTreeHeight() {
        // The lower bound is the effective minimum, so the returned max is never below the
        // returned min. For example, with limit 10, min 6 and max 12, this returns 10.
        return Mth.clamp(maxTreeHeight, minTreeHeight(), treeHeightLimit());
    }

    public static void setMinTreeHeight(int value) {
        minTreeHeight = Mth.clamp(value, 3, treeHeightLimit());
        // Raising the minimum pushes the stored maximum up to match, so min ≤ max holds after
        // either setter.
        maxTreeHeight = Math.max(maxTreeHeight, minTreeHeight);
    }

    public static void setMaxTreeHeight(int value) {
        maxTreeHeight = Mth.clamp(value, 3, treeHeightLimit());
        // Lowering the maximum pulls the stored minimum down to match.
        minTreeHeight = Math.min(minTreeHeight, maxTreeHeight);
    }

    /** 0.05..1 — the tree density. */
    public static double treeDensity() {
        return treeDensity;
    }

    public static void setTreeDensity(double value) {
        treeDensity = Mth.clamp(value, 0.05, 1.0);
    }

    public static int treeSpacing() {
        return treeSpacing;
    }

    public static void setTreeSpacing(int value) {
        treeSpacing = Mth.clamp(value, 1, 32);
    }

    public static int trunkWidth() {
        return trunkWidth;
    }

    public static void setTrunkWidth(int value) {
        trunkWidth = Mth.clamp(value, 0, 16);
    }

    public static double rootFlare() {
        return rootFlare;
    }

    public static void setRootFlare(double value) {
        rootFlare = Mth.clamp(value, 0.0, 1.0);
    }

    /** 0.05..1 — the plant density. */
    public static double plantDensity() {
        return plantDensity;
    }

    public static void setPlantDensity(double value) {
        plantDensity = Mth.clamp(value, 0.05, 1.0);
    }

    /** All tree and plant settings for one build. */
    public static PlantSettings plantSettings() {
        // Plants use the plant density; every other tool uses the tree density.
        double density = tool == BrushTool.PLANTS ? plantDensity : treeDensity;
        // The trimmed selections (single-tree brush), not the whole palette.
        return new PlantSettings(species(), minTreeHeight(), maxTreeHeight(), (float) density, treeSpacing, trunkWidth,
                (float) rootFlare, plants, (float) growth, undergrowth, modTrees());
    }

    /** How grown a new tree is, 0..1 (default 1). */
    private static double growth = 1.0;
    /** Whether new trees get undergrowth around them. */
    private static boolean undergrowth = true;

    public static boolean undergrowth() {
        return undergrowth;
    }

    public static void toggleUndergrowth() {
        undergrowth = !undergrowth;
    }

    public static double growth() {
        return growth;
    }

    public static void setGrowth(double value) {
        growth = Mth.clamp(Math.round(value * 20) / 20.0, 0.0, 1.0); // 0.05 steps
    }

    public static List<Block> onlyAffect() {
        return onlyAffect;
    }

    public static List<Block> neverAffect() {
        return neverAffect;
    }

    /** Add the picked block to a mask list, if one is picked and it isn't there yet. */
    public static void addPickedTo(List<Block> list) {
        // Only the block is stored; the picked state's properties are dropped.
        if (paint != null && !list.contains(paint.getBlock())) list.add(paint.getBlock());
    }

    public static int maskMinY() {
        return maskMinY;
    }

    public static int maskMaxY() {
        return maskMaxY;
    }

    /** NO_MIN_Y / NO_MAX_Y mean the band is open on that side. */
    public static void setMaskMinY(int value) {
        maskMinY = value;
    }

    public static void setMaskMaxY(int value) {
        maskMaxY = value;
    }

    public static int minSlope() {
        return minSlope;
    }

    public static int maxSlope() {
        return maxSlope;
    }

    public static void setMinSlope(int value) {
        // Each end is clamped to 0..90 on its own.
        minSlope = Mth.clamp(value, 0, 90);
    }

    public static void setMaxSlope(int value) {
        maxSlope = Mth.clamp(value, 0, 90);
    }

    /** The current edit mask — block lists, Y band and slope window. */
    public static EditMask mask() {
        return new EditMask(onlyAffect, neverAffect, maskMinY, maskMaxY, minSlope, maxSlope);
    }
}
