/*
 * Drives the editor's side panel like a player for each brush-style tool, then checks both the
 * payload the server received and what the stroke did to the world. Every test follows the same
 * order: reset the static settings the panel reflects, lay a floor, pick the tool, set its
 * controls through the panel, make a stroke, and then read the last payload of a type with sent().
 * BrushSettings and AutoPaintSettings are static and shared between tests, so each test first puts
 * the values it depends on into a known state. Buttons only toggle or select, so the starting
 * values decide what a press leaves behind.
 */
package com.galnetec.terrabrush.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.client.editor.AutoPaintSettings;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.HeightmapFiles;
import com.galnetec.terrabrush.client.render.Gizmos;
import com.galnetec.terrabrush.network.BiomeEditPayload;
import com.galnetec.terrabrush.network.AutoPaintRulesPayload;
import com.galnetec.terrabrush.network.BrushApplyPayload;
import com.galnetec.terrabrush.network.BuildPayload;
import com.galnetec.terrabrush.network.HeightmapPayload;
import com.galnetec.terrabrush.network.MobPayload;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.AutoPaintTools;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.LightTools;
import com.galnetec.terrabrush.tool.PlantSettings;
import com.galnetec.terrabrush.tool.StampTools;
import com.galnetec.terrabrush.tool.TreeSpecies;
import com.galnetec.terrabrush.tool.WaterTools;
import com.galnetec.terrabrush.tool.TerrainTools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The brush tools' options on the side panel, each reaching the server in the next stroke. */
class PanelBrushToolsTest extends PanelHostTest {

    @Test
    void paintLayersComeFromTheSearchedGridWithTheirWeightsMixAndDepth() {
        // The paint layers are static and kept between tests. Emptying them is what makes the
        // panel show "No layers yet" and makes the two picks below the only layers.
        BrushSettings.paintLayers().clear();
        floor(Blocks.GRASS_BLOCK);
        pickTool(BrushTool.PAINT);
        assertNotNull(locate(null, "No layers yet"));
        // Before anything is typed, the grid's first cell is expected to be the grass block.
        assertEquals(name(Blocks.GRASS_BLOCK), cell(null, "Search...", 0));
        type(null, "Search...", "stone");
        String first = pickCell(null, "stone", 0);
        String second = pickCell(null, "stone", 1);
        assertEquals(name(Blocks.STONE), first);
        assertTrue(second.toLowerCase(Locale.ROOT).contains("stone"), second);

        // The layer rows: name, share, "-", weight, "+", "x".
        click(show("Paint layers", "+", 0, 0));
        click(show("Paint layers", "+", 0, 0));
        assertNotNull(locate("Paint layers", "75%"), "stone has 3 of 4 shares");
        // This lowers stone to weight 2. The "x" then removes the second layer, so stone alone is
        // 100%. The sent layer list repeats a block once per unit of weight, which is why it holds
        // stone twice.
        click(show("Paint layers", "-", 1, 0)); // after the header's own "-"
        click(show("Paint layers", "x", 1, 0));
        assertNotNull(locate("Paint layers", "100%"));
        press("Center");
        slide(null, "Depth", 1, 16, 2);
        assertNotNull(locate("Depth", "2"));

        // The default stroke lands at the window centre, on the floor under the player.
        BlockPos at = stroke();
        BrushRequest sent = sent(BrushApplyPayload.class).request();
        // The expected mode packs the depth of 2 from the slider together with mode 1, the mode
        // this test expects after "Center" is pressed.
        assertEquals(TerrainTools.packPaint(2, 1), sent.toolMode());
        assertEquals(List.of(Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState()), sent.style().layers());
        // Depth 2 turns the top block and the one under it to stone, while the third block down
        // stays grass.
        assertTrue(level.getBlockState(at).is(Blocks.STONE) && level.getBlockState(at.below()).is(Blocks.STONE));
        assertTrue(level.getBlockState(at.offset(0, -2, 0)).is(Blocks.GRASS_BLOCK), "two deep");
    }

    @Test
    void treesAndPlantsComeFromTheirGridsAndSlidersAndNoPlantSaysPickFirst() {
        // Only oak is on and there are no other saplings, so the two grid clicks below leave birch
        // as the only species.
        BrushSettings.setTrees(List.of(TreeSpecies.OAK), List.of());
        BrushSettings.plants().clear();
        floor(Blocks.GRASS_BLOCK);
        pickTool(BrushTool.TREES);
        // The 31 units asked for below the label keep the tree grid's first row in view. That grid
        // starts 13 units under the label and is 9 cells wide.
        DrawnText types = show(null, "Tree types", 31);
        // Cell 1 is birch, and the click that follows turns it on.
        assertEquals(name(Blocks.BIRCH_SAPLING), cellAt(types.x(), types.y() + 13, 9, 1));
        click(LEFT);
        cellAt(types.x(), types.y() + 13, 9, 0);
        click(LEFT); // oak off: birch alone
        slide(null, "Min height", 3, BrushSettings.treeHeightLimit(), 5);
        slide(null, "Max height", 3, BrushSettings.treeHeightLimit(), 7);
        slide(null, "Spacing", 1, 32, 4);
        slide(null, "Density", 0.05, 1, 1);
        BlockPos trees = stroke(900, 200);
        PlantSettings sent = sent(BrushApplyPayload.class).request().plants();
        assertEquals(List.of(TreeSpecies.BIRCH), sent.species());
        // List equality compares Integer and Float elements, so density has to be written as 1f to
        // match the float the record holds.
        assertEquals(List.of(5, 7, 4, 1f), List.of(sent.minHeight(), sent.maxHeight(), sent.spacing(), sent.density()));
        // A 9 by 8 by 9 box above the stroke must hold at least five birch logs.
        assertTrue(count(trees.offset(-4, 1, -4), trees.offset(4, 8, 4), Blocks.BIRCH_LOG) >= 5, "birch trunks");

        pickTool(BrushTool.PLANTS);
        // With no plant picked, the stroke only shows the overlay message, exactly once.
        stroke(900, 560);
        assertEquals(1, printed(OVERLAY + "Pick at least one plant first"));
        type(null, "Search...", "dandelion");
        assertEquals(name(Blocks.DANDELION), pickCell(null, "dandelion", 0));
        slide(null, "Density", 0.05, 1, 1);
        BlockPos plants = stroke(900, 560);
        assertEquals(List.of(Blocks.DANDELION), sent(BrushApplyPayload.class).request().plants().plants());
        // Density 1 is expected to put a dandelion on more than 20 of the 81 columns around the
        // stroke.
        assertTrue(count(plants.offset(-4, 1, -4), plants.offset(4, 1, 4), Blocks.DANDELION) > 20, "dandelions");

        // Saplings of no known species, the newest taken off again, then a single-tree brush:
        // the newest one left stays.
        BrushSettings.setSize(10);
        // The size is set to 10 first, so all three saplings stay in the list when they are set.
        BrushSettings.setTrees(List.of(), List.of(Blocks.FERN, Blocks.DEAD_BUSH, Blocks.POPPY));
        BrushSettings.toggleTree(Blocks.POPPY);
        // Shrinking the brush to size 1 leaves one sapling. After the poppy is toggled off, dead
        // bush is the newest one left.
        BrushSettings.setSize(1);
        assertEquals(List.of(Blocks.DEAD_BUSH), BrushSettings.modTrees());
    }

    @Test
    void biomeFromTheListPaintsWithItsPartsShowsTheOverlayAndTheEditorSavesANewOne() throws Exception {
        // A one-element array, so the event listener below can write the count it sees.
        int[] quads = new int[1];
        Set<Integer> fills = new HashSet<>();
        // Reflection reads the gizmos' static queue of quads, since the test has no other way to
        // see what the overlay draws.
        Field queue = Gizmos.class.getDeclaredField("QUADS");
        queue.setAccessible(true);
        // Read before the gizmos draw and empty their queues.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RenderLevelStageEvent.class, event -> {
            try {
                List<?> queued = (List<?>) queue.get(null);
                quads[0] = queued.size();
                for (Object quad : queued) {
                    Method color = quad.getClass().getDeclaredMethod("color");
                    color.setAccessible(true);
                    // The unsigned shift of 24 leaves only the top byte, the alpha, whatever the
                    // colour's sign.
                    int argb = (int) color.invoke(quad);
                    // The overlay's own fills, by their alpha.
                    if (argb >>> 24 == 0x46) fills.add(argb);
                }
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
        });
        // Show biomes starts off, so the quad count is 0 until the button is pressed.
        if (BrushSettings.showBiomes()) BrushSettings.toggleShowBiomes();
        // All three parts are turned on first. Pressing Plants and Water then turns those two off
        // and leaves only part 1, the ground, as biomeParts expects.
        for (int part : new int[] {1, 2, 4}) if (!BrushSettings.convertsPart(part)) BrushSettings.toggleBiomePart(part);
        floor(Blocks.GRASS_BLOCK);
        pickTool(BrushTool.BIOME);
        assertEquals(0, quads[0]);
        press("Show biomes");
        assertTrue(quads[0] > 20, "the biome cells around the player: " + quads[0]);

        press("minecraft:desert");
        press("Also change:", "Plants");
        press("Also change:", "Water");
        BlockPos at = stroke();
        BrushRequest sent = sent(BrushApplyPayload.class).request();
        assertEquals(Optional.of(Biomes.DESERT), sent.biome());
        assertEquals(1, sent.biomeParts(), "only the ground");
        assertTrue(level.getBiome(at).is(Biomes.DESERT));
        // One more tick draws a frame with the painted desert, so the listener can collect its
        // fill colour.
        game.tick();
        assertTrue(fills.size() > 1, "the desert in another color than the plains: " + fills);

        press("Biome editor");
        press("Save biome");
        // With no name typed, pressing save sends nothing.
        assertEquals(0, sentCount(BiomeEditPayload.class), "no name, no save");
        type(null, "Biome name", "Red Dunes");
        type(null, "Sky color", "#FF0000");
        press("Save biome");
        game.tick();
        // The hex text "#FF0000" typed into the field reaches the server as the integer 0xFF0000.
        assertEquals(0xFF0000, sent(BiomeEditPayload.class).sky());
        // The server writes the new biome as JSON into the world's datapack folder, with the file
        // named after the biome name in lower case with underscores.
        Path file = game.server().getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve("terrabrush/data/terrabrush/worldgen/biome/red_dunes.json");
        JsonObject biome = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(0xFF0000, biome.getAsJsonObject("effects").get("sky_color").getAsInt());
        assertEquals(1, printed("[Dev] Saved biome terrabrush:red_dunes."));
    }

    @Test
    void eachToolsModeButtonsAndSlidersReachItsStroke() {
        // Other values than the ones clicked below.
        BrushSettings.setWaterMode(2);
        BrushSettings.setWaterFluid(0);
        for (IntConsumer zero : List.<IntConsumer>of(BrushSettings::setEraserMode, BrushSettings::setErodeMode,
                BrushSettings::setRestoreMode, BrushSettings::setSnowMode, BrushSettings::setSculptMode)) zero.accept(0);
        BrushSettings.setTerraceStep(4);
        BrushSettings.setBoulderSize(3);
        BrushSettings.setLightRemove(false);
        // All three decay parts are switched on, so pressing Crumble once is expected to leave
        // parts 1 and 4, which is 5.
        for (int part : new int[] {1, 2, 4}) if (!BrushSettings.decays(part)) BrushSettings.toggleDecay(part);
        floor(Blocks.GRASS_BLOCK);
        // For each tool, the controls to click and the toolMode the stroke must carry.
        record Mode(BrushTool tool, Runnable controls, int expected) {
        }
        List<Mode> modes = List.of(
                new Mode(BrushTool.WATER, () -> {
                    press("Add");
                    press("Waterlog", "Lava");
                }, WaterTools.pack(0, 1)),
                new Mode(BrushTool.ERASER, () -> press("Everything", "Plants"), 1),
                new Mode(BrushTool.ERODE, () -> press("Weathering"), 1),
                new Mode(BrushTool.RESTORE, () -> press("Everything"), 1),
                new Mode(BrushTool.TERRACE, () -> slide(null, "Step height", 2, 16, 6), 6),
                new Mode(BrushTool.SNOW, () -> press("Freeze"), 2),
                new Mode(BrushTool.DECAY, () -> press("Crumble"), 1 | 4),
                new Mode(BrushTool.SCULPT, () -> press("Build up"), 1),
                new Mode(BrushTool.BOULDER, () -> slide(null, "Boulder size", 1, 8, 5), 5),
                new Mode(BrushTool.LIGHTS, () -> {
                    slide(null, "Light level", 1, 15, 12);
                    slide(null, "Spacing", 1, 24, 8);
                    slide(null, "Height", 1, 8, 3);
                    press("Lights", "Remove");
                }, LightTools.pack(12, 8, true, 3)));
        for (Mode mode : modes) {
            pickTool(mode.tool());
            mode.controls().run();
            // Each mode's stroke is 40 window pixels lower than the one before, so every tool
            // works on its own patch of floor.
            BlockPos at = stroke(900, 200 + 40 * modes.indexOf(mode));
            BrushRequest sent = sent(BrushApplyPayload.class).request();
            // Comparing tool and mode as one list reports both values together when either is
            // wrong.
            assertEquals(List.of(mode.tool(), mode.expected()), List.of(sent.tool(), sent.toolMode()));
            if (mode.tool() == BrushTool.WATER) {
                assertTrue(count(at.offset(-4, 0, -4), at.offset(4, 3, 4), Blocks.LAVA) > 0, "lava");
            }
        }
    }

    @Test
    void picturesComeFromTheirFoldersForTheStampAndTheBrushShapeAndMobsFromTheirList() throws Exception {
        Field listedAt = HeightmapFiles.class.getDeclaredField("listedAt");
        listedAt.setAccessible(true);
        for (HeightmapFiles folder : List.of(HeightmapFiles.HEIGHTMAPS, HeightmapFiles.BRUSHES)) {
            // An expired listing time makes each folder list its files again, so it finds the
            // pictures written below.
            listedAt.setLong(folder, Long.MIN_VALUE / 2); // the listing of an earlier game's folder is stale
        }
        // Both pictures are the same grey disc: one goes in the stamp heightmap folder, the other
        // in the brush shape folder.
        picture(dir.resolve("config/terrabrush/heightmaps/peak.png"));
        picture(dir.resolve("config/terrabrush/brushes/blob.png"));
        floor(Blocks.GRASS_BLOCK);
        pickTool(BrushTool.STAMP);
        press("Volcano", "Picture");
        press("peak.png");
        // Choosing a stamp picture sends its heightmap with brush false. A brush shape picture
        // sends it with brush true.
        assertFalse(sent(HeightmapPayload.class).brush());
        slide(null, "Height", 2, 128, 10);
        slide(null, "Strength", 0.1, 1, 1);
        BlockPos stamp = stroke(900, 200);
        assertEquals(StampTools.pack(StampTools.IMAGE, 10), sent(BrushApplyPayload.class).request().toolMode());
        // MOTION_BLOCKING gives the first free y above the column, so one is taken off to reach
        // the top block. Grey 153 is 0.6 of 255, and 0.6 times height 10 is 6.
        assertEquals(stamp.getY() + 6, level.getHeight(Heightmap.Types.MOTION_BLOCKING, stamp.getX(), stamp.getZ()) - 1,
                "grey 153 of 255 raises the middle 0.6 of the height");

        pickTool(BrushTool.RAISE);
        press("Picture");
        press("blob.png");
        assertTrue(sent(HeightmapPayload.class).brush());
        stroke(900, 360);
        assertEquals(BrushShape.IMAGE, sent(BrushApplyPayload.class).request().style().shape());

        pickTool(BrushTool.MOBS);
        type(null, "Search mobs", "pig");
        // The 20 units asked for below keep the first result row in view, and the hover point is 6
        // right of the search text and 20 below it.
        DrawnText search = show(null, "pig", 20);
        assertEquals(EntityType.PIG.getDescription().getString(), hover(search.x() + 6, search.y() + 20));
        click(LEFT);
        BlockPos herd = stroke(900, 520);
        MobPayload mobs = sent(MobPayload.class);
        assertEquals(List.of(BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.PIG)), mobs.types());
        assertFalse(mobs.remove());
        // A box 6 blocks out on each side and 4 up and down around the stroke, checked again after
        // the removal stroke.
        AABB around = new AABB(herd).inflate(6, 4, 6);
        assertFalse(level.getEntities((Entity) null, around, e -> e.getType() == EntityType.PIG).isEmpty(), "pigs");
        // Remove switches the mob brush from spawning to removing, so the same stroke on the same
        // spot must clear the pigs.
        press("Remove");
        stroke(900, 520);
        assertTrue(sent(MobPayload.class).remove());
        assertEquals(List.of(), level.getEntities((Entity) null, around, e -> e.getType() == EntityType.PIG));
    }

    @Test
    void autoPaintRulesFromTheirTogglesGridAndSlidersPaintTheStrokeAndTheBox() {
        // One block per rule, indexed 0 to 3: steep, high, shore, and everywhere else. The sent
        // states follow the same order.
        Block[] plain = {Blocks.STONE, Blocks.SNOW_BLOCK, Blocks.SAND, Blocks.GRASS_BLOCK};
        for (int rule = 0; rule < 4; rule++) {
            AutoPaintSettings.select(rule);
            AutoPaintSettings.setBlock(plain[rule]);
        }
        floor(Blocks.GRASS_BLOCK);
        BlockPos[] box = selectBox(900, 480, 1000, 560);
        pickTool(BrushTool.AUTOPAINT);
        // The check mark turns the first rule off, which is why the first sent state is empty.
        press("\u2714"); // the steep rule off
        // This selects the everywhere-else rule, whose block is grass, so the grid pick below
        // replaces it with gravel.
        press("Everywhere else: " + name(Blocks.GRASS_BLOCK));
        type(null, "Search...", "gravel");
        assertEquals(name(Blocks.GRAVEL), pickCell(null, "gravel", 0));
        slide(null, "Steep from", 10, 85, 60);
        slide(null, "High from Y", -64, 320, 200);
        slide(null, "Shore width", 1, 8, 2);
        slide(null, "Depth", 1, 8, 2);
        slide(null, "Strength", 0.1, 1, 1);
        BlockPos at = stroke(900, 200);
        AutoPaintTools.Rules rules = sent(AutoPaintRulesPayload.class).rules();
        assertEquals(List.of(Optional.empty(), Optional.of(Blocks.SNOW_BLOCK.defaultBlockState()),
                Optional.of(Blocks.SAND.defaultBlockState()), Optional.of(Blocks.GRAVEL.defaultBlockState())), rules.states());
        assertEquals(List.of(60, 200, 2, 2), List.of(rules.steepDegrees(), rules.highY(), rules.shoreDistance(), rules.depth()));
        // The floor top at 150 is flat and below the high-from Y of 200. The everywhere-else rule
        // is expected to apply here and paint two blocks deep.
        assertTrue(level.getBlockState(at).is(Blocks.GRAVEL) && level.getBlockState(at.below()).is(Blocks.GRAVEL));
        assertTrue(level.getBlockState(at.offset(0, -2, 0)).is(Blocks.GRASS_BLOCK), "two deep");

        press("Auto-paint selection");
        settle();
        assertEquals(BuildRequest.Op.AUTOPAINT, sent(BuildPayload.class).request().op());
        // The corners are inclusive, so each side spans its difference plus one. For example, x 3
        // to 7 is 5 columns.
        int columns = (Math.abs(box[0].getX() - box[1].getX()) + 1) * (Math.abs(box[0].getZ() - box[1].getZ()) + 1);
        // Every column of the box is expected to hold exactly one gravel block.
        assertEquals(columns, count(box[0], box[1], Blocks.GRAVEL), "the box's top blocks");
    }

    /** A grey disc (153) on black, 16 square, as an 8-bit grey PNG file. */
    private static void picture(Path file) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // A pixel is in the disc when its distance from the centre 7.5, 7.5 is under 6,
                // since 36 is 6 squared.
                boolean in = (x - 7.5) * (x - 7.5) + (z - 7.5) * (z - 7.5) < 36;
                // The loop's z is used as the image row.
                image.getRaster().setSample(x, z, 0, in ? 153 : 0);
            }
        }
        // The config folders may not exist yet in a new game directory, so they are created first.
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
