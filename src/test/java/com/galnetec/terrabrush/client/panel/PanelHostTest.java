/*
 * A base for panel tests: it opens the editor on a fresh panel and brush, and then works the panel
 * only through what the last frame drew. Controls are found by their texts in drawing order,
 * scrolled into view with the mouse wheel, and clicked, typed into or slid with GUI coordinates
 * doubled into window pixels. The world is worked through strokes and box drags in window pixels,
 * and these wait for the server's edits. The last payloads the player's connection carried are
 * then read back for checks. Every helper depends on the frame from the latest tick, so after any
 * input a tick has to pass before texts or tooltips are read again.
 */
package com.galnetec.terrabrush.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.client.EditorHostTest;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.gui.EditorUi;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.RestoreBoxJobs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The editor on, its side panel as the last frame drew it: controls are found by the texts they
 * draw (GUI units; a GUI unit is two window pixels) and clicked, typed into or slid there. The
 * panel scrolls, so a control is first wheeled into view.
 */
abstract class PanelHostTest extends EditorHostTest {
    /** The top of the floor the strokes land on, x and z from -15 to 15. */
    static final int FLOOR = 150;
    /**
     * The lowest GUI y that a text, plus the extra room asked for under it, may reach before
     * show() wheels the panel down.
     */
    private static final int SCREEN_BOTTOM = 356;

    /**
     * The panel is built once per JVM and the brush is static: a test starts from a new panel, as a
     * new game would, with a small round brush and no mask or mirror.
     */
    @BeforeEach
    void newPanel() throws ReflectiveOperationException {
        BrushSettings.setShape(BrushShape.CIRCLE);
        BrushSettings.setJitter(0);
        BrushSettings.setSize(4);
        // Toggling only the axes that are on turns both mirrors off, whatever state the last test
        // left.
        for (int axis : new int[] {1, 2}) if (BrushSettings.mirrors(axis)) BrushSettings.toggleMirror(axis);
        BrushSettings.onlyAffect().clear();
        BrushSettings.neverAffect().clear();
        BrushSettings.setMaskMinY(BrushSettings.NO_MIN_Y);
        BrushSettings.setMaskMaxY(BrushSettings.NO_MAX_Y);
        BrushSettings.setMinSlope(0);
        BrushSettings.setMaxSlope(90);
        // These panel flags are private statics, reset here by reflection. With built false, the
        // panel is built again as the class comment describes.
        for (String flag : List.of("built", "showAllBlocks", "showAllBiomes", "biomeEditorOpen", "showGameStructures")) {
            field(flag).setBoolean(null, false);
        }
        // Clears any drag or pressed control and any floating element left over from the last
        // test, so none of them can take the first click.
        field("dragging").set(null, null);
        field("pressed").set(null, null);
        ((List<?>) field("floating").get(null)).clear();
        // The editor opens after everything is reset, so its first frame shows the fresh state.
        openEditor();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = EditorUi.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A floor three deep under the player, who hangs 20 above its middle looking down. */
    void floor(Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-15, FLOOR - 2, -15), new BlockPos(15, FLOOR + 1, 15))) {
            // Layers from FLOOR - 2 to FLOOR get the block, and the layer at FLOOR + 1 is cleared
            // to air, which removes what earlier tests built on top.
            level.setBlock(pos, (pos.getY() > FLOOR ? Blocks.AIR : block).defaultBlockState(), 3);
        }
        // The player is placed at the centre of the middle column, so the window centre looks
        // straight down at it.
        lookDown(0.5, FLOOR + 20, 0.5);
    }

    /** How many blocks of the kind are in the box. */
    int count(BlockPos from, BlockPos to, Block block) {
        int n = 0;
        // betweenClosed includes both corners, so the corners 0,0,0 and 1,0,1 give 4 positions.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) if (level.getBlockState(pos).is(block)) n++;
        return n;
    }

    static List<DrawnText> texts() {
        return Minecraft.getInstance().frameText();
    }

    /** A block's name as the panel shows it. */
    static String name(Block block) {
        return block.getName().getString();
    }

    static int width(String text) {
        return Minecraft.getInstance().font.width(text);
    }

    /** The first text drawn after the anchor (null: from the start) that equals the given one. */
    static DrawnText locate(String anchor, String text) {
        return locate(anchor, text, 0);
    }

    /**
     * The text after the anchor that equals the given one (or, for a text ending in *, starts with
     * it), skipping {@code skip} such texts before it.
     */
    static DrawnText locate(String anchor, String text, int skip) {
        List<DrawnText> all = texts();
        int from = 0;
        if (anchor != null) {
            from = -1;
            // The search starts at the anchor itself, so a text equal to the anchor can match its
            // own entry.
            for (int i = 0; i < all.size() && from < 0; i++) if (all.get(i).text().equals(anchor)) from = i;
            if (from < 0) return null;
        }
        for (int i = from; i < all.size(); i++) {
            String drawn = all.get(i).text();
            boolean match = text.endsWith("*") ? drawn.startsWith(text.substring(0, text.length() - 1)) : drawn.equals(text);
            // The post-decrement counts down matches: with skip 1, the first match passes and the
            // second one is returned.
            if (match && skip-- == 0) return all.get(i);
        }
        return null;
    }

    /** The text after the given one in drawing order (a slider's value after its label). */
    static DrawnText next(DrawnText text) {
        List<DrawnText> all = texts();
        // indexOf finds the first text equal to this one, so a repeated identical text resolves to
        // its first copy.
        return all.get(all.indexOf(text) + 1);
    }

    /** The panel's title: its left edge is 5 left of it, its body starts 10 below it. */
    static DrawnText title() {
        DrawnText title = locate(null, "Terra Brush");
        assertNotNull(title, "the side panel is drawn");
        return title;
    }

    /** Wheels the panel until the text (and {@code below} more units under it) is in view. */
    DrawnText show(String anchor, String text, int below) {
        return show(anchor, text, 0, below);
    }

    DrawnText show(String anchor, String text, int skip, int below) {
        for (int i = 0; i < 150; i++) {
            DrawnText found = locate(anchor, text, skip);
            if (found == null) fail("'" + text + "' is not on the panel: " + texts());
            DrawnText title = title();
            // A text less than 12 units below the title is under the panel's header and can't be
            // clicked.
            boolean over = found.y() < title.y() + 12;
            // A text is 10 units tall, so it and the rows asked for under it must end at
            // SCREEN_BOTTOM or above.
            if (!over && found.y() + 10 + below <= SCREEN_BOTTOM) return found;
            // The panel's right margin holds no widget, so the wheel scrolls the panel there.
            game.moveMouse(2 * (title.x() + 211), 400);
            // The wheel goes up when the text is above the view and down when it is below, one
            // step and one frame at a time, for at most 150 steps.
            game.scroll(over ? 1 : -1);
            game.tick();
        }
        fail("'" + text + "' never came into view");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    DrawnText show(String text) {
        return show(null, text, 0);
    }

    /** A left click at GUI units x, y. */
    void clickAt(double x, double y) {
        // One GUI unit is two window pixels.
        game.moveMouse(2 * x, 2 * y);
        click(LEFT);
    }

    /** A click on the middle of the text: a centred label can be wider than its button. */
    void click(DrawnText text) {
        // The point 4 units down is inside the line of text.
        clickAt(text.x() + width(text.text()) / 2.0, text.y() + 4);
    }

    /** Clicks the control labelled {@code text}, the first one after {@code anchor}. */
    void press(String anchor, String text) {
        click(show(anchor, text, 0));
    }

    void press(String text) {
        press(null, text);
    }

    /** Clicks the field showing {@code placeholder} (after {@code anchor}), types the text and presses Enter. */
    void type(String anchor, String placeholder, String text) {
        press(anchor, placeholder);
        game.typeChars(text);
        tap(GLFW.GLFW_KEY_ENTER);
    }

    /** Clicks the slider labelled {@code label} at the value, its range being lo to hi. */
    void slide(String anchor, String label, double lo, double hi, double value) {
        // The 14 units asked for below keep the track, 15 under the label, in view.
        DrawnText at = show(anchor, label, 14);
        DrawnText shown = next(at);
        // The track is taken to run from the label's left edge to the right edge of the value
        // drawn after it.
        int width = shown.x() + width(shown.text()) - at.x();
        // The right edge itself is off the slider.
        clickAt(at.x() + Math.min((value - lo) / (hi - lo) * width, width - 0.5), at.y() + 15);
    }

    /**
     * Hovers the cell of the block grid under the search field showing {@code placeholder} (after
     * {@code anchor}), by its index in the list, ten cells a row; the block name its tooltip shows.
     */
    String cell(String anchor, String placeholder, int index) {
        // This makes sure the row holding the index is in view: rows are 18 units apart, and index
        // 0 needs 35 units below the field.
        DrawnText field = show(anchor, placeholder, 17 + 18 * (index / 10 + 1));
        // The grid's top left is 4 units left of the field's text and 14 below it.
        return cellAt(field.x() - 4, field.y() + 14, 10, index);
    }

    /** Hovers a cell of the block grid whose top left is at x, y; its tooltip. */
    String cellAt(int x, int y, int columns, int index) {
        // Cells are 18 units square and are hovered at their centre. Index 12 with 10 columns is
        // column 2, row 1, so x + 45 and y + 27.
        return hover(x + 18 * (index % columns) + 9, y + 18 * (index / columns) + 9);
    }

    /** Clicks that cell; the block name it showed. */
    String pickCell(String anchor, String placeholder, int index) {
        String name = cell(anchor, placeholder, index);
        click(LEFT);
        return name;
    }

    /** The tooltip shown with the cursor at GUI units x, y: the last text of the frame. */
    String hover(double x, double y) {
        game.moveMouse(2 * x, 2 * y);
        // A tick draws a frame with the cursor at its new place, so the tooltip is among that
        // frame's texts.
        game.tick();
        List<DrawnText> all = texts();
        return all.get(all.size() - 1).text();
    }

    /** Shows the tool's options: its button in the tools section (names cut to the button). */
    void pickTool(BrushTool tool) {
        String name = tool.displayName().getString();
        // The button shows the name cut to 50 units, so the label is looked for in that same cut
        // form.
        press("Tools", Minecraft.getInstance().font.plainSubstrByWidth(name, 50));
        assertEquals(tool, BrushSettings.tool(), "the tool's button");
    }

    /** Holds the left button on the world at window pixel x, y for a dab or a click, and waits for the edit. */
    BlockPos stroke(double x, double y) {
        // Here x and y are window pixels, not GUI units. A tick updates the block under the cursor
        // before it is read.
        game.moveMouse(x, y);
        game.tick();
        assertNotNull(ClientEditor.hit(), "a block under the cursor");
        BlockPos at = ClientEditor.hit().getBlockPos();
        game.pressButton(LEFT);
        // The button is held for one tick, which makes a single dab or click and not a drag.
        game.tick();
        game.releaseButton(LEFT);
        settle();
        return at;
    }

    BlockPos stroke() {
        return stroke(960, 360);
    }

    /** With the select tool, a drag on the world from one window pixel to another; the two corners. */
    BlockPos[] selectBox(double x1, double y1, double x2, double y2) {
        // The old selection is cleared first, so hasSelection can only be true because of this
        // drag.
        ClientBuild.clearSelection();
        pickTool(BrushTool.SELECT);
        game.moveMouse(x1, y1);
        game.tick();
        game.pressButton(LEFT);
        game.moveMouse(x2, y2);
        game.tick();
        game.releaseButton(LEFT);
        game.tick();
        assertTrue(ClientBuild.hasSelection(), "a box is selected");
        return ClientBuild.selection();
    }

    /** Ticks until the restore jobs and edits of the player are done. */
    void settleAll() {
        // At most 400 ticks are spent waiting on the player's restore jobs. A settle then finishes
        // the remaining edits.
        for (int i = 0; i < 400 && RestoreBoxJobs.isBusy(game.player().getUUID()); i++) game.tick();
        settle();
    }

    /** The last payload of this type Dev's client sent, as the server read it. */
    <T> T sent(Class<T> type) {
        // The payloads are filtered to the type in the order sent, and the last one is returned.
        List<T> all = game.player().connection.sent().stream().filter(type::isInstance).map(type::cast).toList();
        // An empty list is mapped to null, so the assertion fails with a message and does not end
        // in an index error.
        assertNotNull(all.isEmpty() ? null : all, "a " + type.getSimpleName() + " went to the server");
        return all.get(all.size() - 1);
    }

    /** How many payloads of this type Dev's client sent. */
    long sentCount(Class<?> type) {
        return game.player().connection.sent().stream().filter(type::isInstance).count();
    }
}
