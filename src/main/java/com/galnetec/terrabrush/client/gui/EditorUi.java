/*
 * Builds and runs the editor's on-screen controls: a status strip centred at the top and one
 * stacked side panel of foldable sections. The widgets are created once, on the first render while
 * the editor is active. After that, each widget reads its value through a supplier and writes
 * through a setter into BrushSettings, ClientBuild and the other client editor classes, so nothing
 * is rebuilt when settings change. All UI state lives in static fields: the panel list, the drag
 * and press targets, a few session-only toggles and the biome-editor form values. Each frame,
 * render lays out the strip, places and clamps the panels, and draws them. The mouse methods route
 * input to the panels, top-most first, and hand layout changes to UiLayout.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.client.editor.AutoPaintSettings;
import com.galnetec.terrabrush.client.editor.BiomeNames;
import com.galnetec.terrabrush.client.editor.BrushPresets;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditPreview;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.client.editor.ClientInspect;
import com.galnetec.terrabrush.client.editor.ClientPath;
import com.galnetec.terrabrush.client.editor.ClientProtection;
import com.galnetec.terrabrush.client.editor.ClientSchematics;
import com.galnetec.terrabrush.client.editor.ClientTransfer;
import com.galnetec.terrabrush.client.editor.FlySpeed;
import com.galnetec.terrabrush.client.editor.HeightmapFiles;
import com.galnetec.terrabrush.network.BiomeEditPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.HistoryPayload;
import com.galnetec.terrabrush.network.MobPayload;
import com.galnetec.terrabrush.tool.BiomeEditor;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.StampTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The floating editor UI: a slim info panel along the top (status + help) and
 * one tall side column of foldable sections on the left, whose tool section
 * shows only the options of the current tool. The side panel is draggable
 * and collapsible, and its layout is saved and loaded through UiLayout. The
 * sections read live state and apply edits as you interact.
 */
public final class EditorUi {

    /**
     * Distance in UI units within which nearest() pulls a dragged panel onto a candidate edge. A
     * panel 6 or fewer units from an edge jumps onto it; at 7 units it stays where the mouse put
     * it.
     */
    private static final int SNAP = 6;
    /** Distance panels keep from each other and from the screen edges. */
    private static final int EDGE = 2;
    /** Width of the left side column. */
    private static final int SIDE_WIDTH = 220;

    /**
     * Set by build() before any panel exists, so the widget tree is created only once. Until it is
     * true, info and side are still null, which is why isOverUi, mouseClicked and mouseScrolled
     * return false first.
     */
    private static boolean built;
    /**
     * The top strip is kept out of floating, so it is never dragged, snapped, raised or reset.
     * render resizes and re-centres it every frame instead.
     */
    private static Panel info;
    /**
     * The three strip lines are kept as fields because render measures their natural widths and
     * stacks them by hand each frame.
     */
    private static Label infoStatus;
    private static Label infoHelp;
    private static Label infoHelp2;
    /**
     * The side column. build() puts only this panel into floating, and every section builder adds
     * its widgets straight into it.
     */
    private static Panel side;
    /**
     * Panels in draw order: render draws from index 0 upward, so the last entry is on top.
     * mouseClicked walks the list from the end and moves a clicked panel to the end to raise it.
     */
    private static final List<Panel> floating = new ArrayList<>();
    /**
     * Set when a panel answers a click with START_DRAG, and cleared in mouseReleased, which then
     * saves the layout.
     */
    @Nullable private static Panel dragging;
    /**
     * The offset of the mouse from the panel corner at the moment the drag began. The panel keeps
     * the same grab point under the pointer instead of jumping its corner to the mouse.
     */
    private static int dragOffsetX;
    private static int dragOffsetY;
    /** The panel a click landed on, so its drags and release go back to it. */
    @Nullable private static Panel pressed;

    /** "Show all" picker tabs - session state, not persisted. */
    private static boolean showAllBlocks;
    private static boolean showAllBiomes;
    /** Whether the biome editor form is open - session state, default closed. */
    private static boolean biomeEditorOpen;
    /** Whether the schematic list shows the game's structures instead of the saved ones - session state. */
    private static boolean showGameStructures;

    /** Biome-editor form values. */
    private static double editTemperature = -1.0; // <= -0.975: keep
    private static double editDownfall = -0.05; // < 0: keep
    private static int editPrecipitation = -1; // -1 keep, 0 none, 1 rain
    /**
     * The starting particle chance lies inside the slider's 0.005 to 0.2 range, so the form opens
     * on a real value rather than a sentinel.
     */
    private static double editParticleChance = 0.02;

    private EditorUi() {
    }

    /** The UI-space mouse position - scaled by the GUI scale so it lines up with rendering and hit-testing. */
    public static double mouseX() {
        Minecraft mc = Minecraft.getInstance();
        return mc.mouseHandler.getScaledXPos(mc.getWindow());
    }

    /**
     * Same scaled conversion as mouseX, for the vertical axis. render truncates both to int before
     * using them for layout and drag positions.
     */
    public static double mouseY() {
        Minecraft mc = Minecraft.getInstance();
        return mc.mouseHandler.getScaledYPos(mc.getWindow());
    }

    /**
     * render calls this every frame; only the first call does the work. The section builders run
     * before UiLayout.load receives the list, so the panel already exists in its default state
     * when the saved layout is applied.
     */
    private static void build() {
        if (built) {
            return;
        }
        built = true;
        buildInfo();
        buildSide();
        // side is added to floating before UiLayout.load is handed the list, so the load sees the
        // panel.
        floating.add(side);
        UiLayout.load(floating);
    }

    private static void buildInfo() {
        // The 380 here only seeds innerWidth for the first label sizes. render overwrites
        // info.width every frame from the measured text.
        info = new Panel("info", Component.empty(), 380);
        info.hasTitle = false;
        info.draggable = false;
        info.collapsible = false;
        int w = info.innerWidth();
        // statusLine is passed as a method reference, so the first strip line is rebuilt from live
        // settings each time the label asks for its text, not frozen at build time.
        infoStatus = info.add(new Label(w, EditorUi::statusLine, UiTheme.TEXT));
        infoHelp = info.add(new Label(w, () -> Component.translatable("terrabrush.editor.help"), UiTheme.TEXT_MUTED));
        infoHelp2 = info.add(new Label(w, () -> Component.translatable("terrabrush.editor.help2"), UiTheme.TEXT_MUTED));
    }

    private static void buildSide() {
        side = new Panel("side", Component.translatable("terrabrush.ui.title"), SIDE_WIDTH);
        side.stacked = true;
        int w = side.innerWidth();

        // Always-visible action row: undo, redo, exit and the help toggle.
        Group actions = side.add(new Group(w, true, 2));
        // Three equal buttons and a narrow help button share the row. For an inner width of 212,
        // third is (212 - 4 - 20) / 3 = 62 and the help button gets 212 - 4 - 186 - 2 = 20, so any
        // rounding remainder goes to the last button.
        int third = (w - 4 - 20) / 3;
        // Undo and redo send the same payload type, told apart only by the boolean: undo sends
        // false, redo sends true.
        actions.add(new Button(third, 16, Component.translatable("terrabrush.ui.undo"),
                        () -> ClientPacketDistributor.sendToServer(new HistoryPayload(false))))
                .tooltip(Component.translatable("terrabrush.ui.undo_tip"));
        actions.add(new Button(third, 16, Component.translatable("terrabrush.ui.redo"),
                        () -> ClientPacketDistributor.sendToServer(new HistoryPayload(true))))
                .tooltip(Component.translatable("terrabrush.ui.redo_tip"));
        // Exit does not close anything locally; it sends EditorModePayload(false) to the server.
        // render keeps drawing until ClientEditor.isActive() turns false.
        actions.add(new Button(third, 16, Component.translatable("terrabrush.ui.exit"),
                        () -> ClientPacketDistributor.sendToServer(new EditorModePayload(false))))
                .tooltip(Component.translatable("terrabrush.ui.exit_tip"));
        // selectedWhen reads EditorOverlays.helpOpen every frame, so the pressed look follows the
        // help overlay however it was opened.
        actions.add(new Button(w - 4 - third * 3 - 2, 16, Component.literal("?"),
                        EditorOverlays::toggleHelp))
                .selectedWhen(EditorOverlays::helpOpen)
                .tooltip(Component.translatable("terrabrush.ui.help_tip"));

        // The order of these calls is the top-to-bottom order of the side column, because each
        // section adds its widgets to side in sequence.
        historySection(w);
        flySection(w);
        toolsSection(w);
        brushSection(w);
        toolSection(w);
        maskSection(w);
        presetSection(w);
        // Opacity runs from 40% to 100% in 5% steps. The setter writes UiTheme.opacity directly
        // and saves the layout at once, so the value persists with the panel positions.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.opacity"), () -> 0.4, () -> 1.0, 0.05,
                        () -> UiTheme.opacity, v -> {
                            UiTheme.opacity = v;
                            UiLayout.save(floating);
                        }, EditorUi::percent))
                .tooltip(Component.translatable("terrabrush.ui.opacity_tip"));
        side.add(new Button(w, 14, Component.translatable("terrabrush.ui.reset_layout"),
                EditorUi::resetLayout));
    }

    // ---- TOOLS: the tool picker, grouped by category -----------------------

    private static void toolsSection(int w) {
        // Every category label and button grid below takes header::isOpen as its visibility, so
        // folding this header hides the whole picker.
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.tools"),
                false));
        // Three tool buttons per row; the 4 taken off the width leaves room for the gaps between
        // them.
        int third = (w - 4) / 3;
        // Categories form the outer loop and all tools the inner one. Each tool lands under its
        // own category heading in enum order, and a category with no tools still gets its label
        // and an empty grid.
        for (BrushTool.Category category : BrushTool.Category.values()) {
            side.add(new Label(w, category::displayName, UiTheme.TEXT_MUTED)).visibleWhen(header::isOpen);
            Group grid = side.add(new Group(w, true, 2));
            grid.visibleWhen(header::isOpen);
            for (BrushTool tool : BrushTool.values()) {
                if (tool.category != category) {
                    continue;
                }
                // The key hint follows the tool's place in the enum, not its place in the grid.
                // Only tools with ordinal 0 to 8 show a number; a tool at ordinal 11 gets just its
                // name.
                int slot = tool.ordinal() + 1; // the first nine tools get a key hint
                Component tip = slot <= 9
                        ? Component.translatable("terrabrush.ui.tool_key", tool.displayName(), slot)
                        : tool.displayName();
                grid.add(new Button(third, 16, tool.displayName(),
                        () -> BrushSettings.setTool(tool))
                                .selectedWhen(() -> BrushSettings.tool() == tool)
                                .icon(tool))
                        .tooltip(tip);
            }
        }
    }

    /**
     * Decides whether the brush section, the mask section and the "Size" part of the status line
     * apply: true for every tool except SELECT, MEASURE and INSPECT.
     */
    private static boolean usesSize() {
        BrushTool tool = BrushSettings.tool();
        return tool != BrushTool.SELECT && tool != BrushTool.MEASURE && tool != BrushTool.INSPECT;
    }

    /** Whether the tool paints through the brush (shape, size, strength, mirror) rather than working as a click or region tool. */
    private static boolean usesBrush() {
        return !BrushSettings.tool().isClickTool();
    }

    /**
     * Only these five tools get the height-limit row in the brush section and the "Limit Y" part
     * of the status line.
     */
    private static boolean usesHeight() {
        BrushTool tool = BrushSettings.tool();
        return tool == BrushTool.RAISE || tool == BrushTool.LOWER || tool == BrushTool.FLATTEN
                || tool == BrushTool.WATER || tool == BrushTool.TERRACE;
    }

    // ---- BRUSH: shape + settings (only for the tools that paint) -----------

    private static void brushSection(int w) {
        // The header itself hides for tools without a size. Each widget below adds its own
        // condition on top of header.isOpen(), so a header left open still hides everything under
        // it once such a tool is picked.
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.brush"),
                false));
        header.visibleWhen(EditorUi::usesSize);
        // open drives the size slider and the height row. openBrush also drops click tools, for
        // the widgets that only make sense when painting.
        BooleanSupplier open = () -> header.isOpen() && usesSize();
        BooleanSupplier openBrush = () -> header.isOpen() && usesBrush();

        // The upper bound is read from BrushSettings.maxSize each time, so the range can change
        // while the UI is open. The value is rounded to a whole number before it is stored.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.size"), () -> 1.0, BrushSettings::maxSize, 1.0,
                BrushSettings::size, v -> BrushSettings.setSize((int) Math.round(v)),
                v -> String.valueOf((int) Math.round(v)))).visibleWhen(open);
        // Strength shows only when usesDensity is false, and the density slider only when it is
        // true, so the two never show together.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.strength"),
                        () -> BrushSettings.MIN_STRENGTH, () -> BrushSettings.MAX_STRENGTH, BrushSettings.STRENGTH_STEP,
                        BrushSettings::strength, BrushSettings::setStrength,
                        v -> String.format(Locale.ROOT, "%.2f", v)))
                .tooltip(Component.translatable("terrabrush.ui.strength_tip"))
                .visibleWhen(() -> openBrush.getAsBoolean() && !BrushSettings.usesDensity());
        // Tools that use density get a density slider in place of strength.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.density"), () -> 0.05, () -> 1.0, 0.05,
                        BrushSettings::brushPower, v -> BrushSettings.changeBrushPower(v - BrushSettings.brushPower()),
                        EditorUi::percent))
                .tooltip(Component.translatable("terrabrush.ui.density_tip"))
                .visibleWhen(() -> header.isOpen() && BrushSettings.usesDensity());
        // Falloff runs from 0 to 1 in 0.05 steps and is shown with two decimals. It is the same
        // value the status line prints.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.falloff"), () -> 0.0, () -> 1.0, 0.05,
                        BrushSettings::falloff, BrushSettings::setFalloff,
                        v -> String.format(Locale.ROOT, "%.2f", v)))
                .tooltip(Component.translatable("terrabrush.ui.falloff_tip"))
                .visibleWhen(openBrush);
        side.add(new ShapeGrid(w, 4)).visibleWhen(openBrush);
        // Picture brush files - only while the IMAGE shape is picked.
        BooleanSupplier picture = () -> openBrush.getAsBoolean() && BrushSettings.shape() == BrushShape.IMAGE;
        // The two picture-file widgets swap on whether HeightmapFiles.BRUSHES has any names. An
        // empty list shows the "none" label; otherwise the clickable list shows, with the row
        // equal to picked() marked as selected.
        side.add(new Label(w, () -> Component.translatable("terrabrush.ui.brush_picture_none"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> picture.getAsBoolean() && HeightmapFiles.BRUSHES.names().isEmpty());
        side.add(new TextGrid<>(w, 1, 4, HeightmapFiles.BRUSHES::names, Component::literal,
                        name -> name.equals(HeightmapFiles.BRUSHES.picked()), HeightmapFiles.BRUSHES::pick))
                .visibleWhen(() -> picture.getAsBoolean() && !HeightmapFiles.BRUSHES.names().isEmpty());
        side.add(new Label(w, () -> Component.translatable("terrabrush.ui.brush_picture_hint"), UiTheme.TEXT_MUTED))
                .visibleWhen(picture);
        // Values below 0.025 read "off"; with a 0.05 step, that is only the zero position. Jitter
        // is hidden for STAMP even though STAMP otherwise counts as a painting tool here.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.jitter"), () -> 0.0, () -> 1.0, 0.05,
                        BrushSettings::jitter, BrushSettings::setJitter,
                        v -> v < 0.025 ? off() : percent(v)))
                .tooltip(Component.translatable("terrabrush.ui.jitter_tip"))
                .visibleWhen(() -> openBrush.getAsBoolean() && BrushSettings.tool() != BrushTool.STAMP);

        // Mirror: toggle the axes and pick the symmetry center.
        Group mirror = side.add(new Group(w, true, 2));
        // The same test as openBrush, written out in full: open header, a sized tool, and not a
        // click tool.
        mirror.visibleWhen(() -> header.isOpen() && usesSize() && !BrushSettings.tool().isClickTool());
        Component mirrorLabel = Component.translatable("terrabrush.ui.mirror");
        // Every label and button in this row is as wide as its own text plus padding, measured
        // with the game font when the UI is built.
        mirror.add(new Label(font().width(mirrorLabel) + 4, () -> mirrorLabel, UiTheme.TEXT));
        // Axis numbers 1 and 2 go to toggleMirror and mirrors. 1 takes the X keys and 2 the Z
        // keys, and each key also names a matching "_tip" key for its tooltip.
        for (int axis : new int[] {1, 2}) {
            String key = axis == 1 ? "terrabrush.ui.mirror_x" : "terrabrush.ui.mirror_z";
            Component label = Component.translatable(key);
            mirror.add(new Button(font().width(label) + 12, 14, label,
                            () -> BrushSettings.toggleMirror(axis))
                    .selectedWhen(() -> BrushSettings.mirrors(axis)))
                    .tooltip(Component.translatable(key + "_tip"));
        }
        Component setCenter = Component.translatable("terrabrush.ui.mirror_center");
        // The button's pressed look follows isPickingMirror, so it stays highlighted for as long
        // as BrushSettings reports that it is waiting for the centre to be picked.
        mirror.add(new Button(font().width(setCenter) + 12, 14, setCenter, BrushSettings::startPickingMirror)
                        .selectedWhen(BrushSettings::isPickingMirror))
                .tooltip(Component.translatable("terrabrush.ui.mirror_center_tip"));

        // The height-limit row shows only for the height tools while the section is open.
        Group height = side.add(new Group(w, true, 2));
        height.visibleWhen(() -> header.isOpen() && usesHeight());
        // The label takes the width left over after the three buttons (32 + 32 + 34 = 98) and the
        // row spacing. It shows "-" while targetY equals NO_TARGET.
        height.add(new Label(w - 4 - 102, () -> Component.translatable("terrabrush.ui.height_limit",
                BrushSettings.targetY() == BrushRequest.NO_TARGET ? "-" : String.valueOf(BrushSettings.targetY())),
                UiTheme.TEXT))
                .tooltip(Component.translatable("terrabrush.ui.height_tip"));
        height.add(new Button(32, 14, Component.literal("-"), () -> stepHeight(-1)));
        height.add(new Button(32, 14, Component.literal("+"), () -> stepHeight(1)));
        // Clear is disabled when targetY is already NO_TARGET, since there is no limit to remove.
        height.add(new Button(34, 14, Component.translatable("terrabrush.ui.clear"),
                        BrushSettings::clearHeight)
                .enabledWhen(() -> BrushSettings.targetY() != BrushRequest.NO_TARGET));
    }

    /**
     * The first press of either button ignores delta: with no limit set, it starts from the aimed
     * block's Y, else the player's block Y, else 64. Later presses add delta to the current limit,
     * so a limit of 70 becomes 71 after "+".
     */
    private static void stepHeight(int delta) {
        int current = BrushSettings.targetY();
        // BrushRequest.NO_TARGET means there is no height limit.
        if (current == BrushRequest.NO_TARGET) {
            // No limit yet: start from the aimed block, else from the
            // player's own height.
            BlockHitResult hit = ClientEditor.hit();
            Minecraft mc = Minecraft.getInstance();
            current = hit != null ? hit.getBlockPos().getY()
                    : mc.player != null ? mc.player.blockPosition().getY() : 64;
        } else {
            current += delta;
        }
        // The result is clamped to the level's getMinY to getMaxY range when a level is loaded.
        // Pressing "-" at the minimum computes one below it, and the clamp puts it back.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            current = Mth.clamp(current, mc.level.getMinY(), mc.level.getMaxY());
        }
        // The new limit is stored through BrushSettings.pick, with the air block state as its
        // second argument.
        BrushSettings.pick(current, Blocks.AIR.defaultBlockState());
    }

    // ---- TOOL OPTIONS: only the selected tool's own knobs ------------------

    /** Title of the tool section: the tool's name, or a dedicated one for paint and biome. */
    private static Component toolSectionTitle() {
        // PAINT and BIOME get their own section titles; every other tool reuses its display name.
        return switch (BrushSettings.tool()) {
            case PAINT -> Component.translatable("terrabrush.ui.paint_layers");
            case BIOME -> Component.translatable("terrabrush.ui.biomes");
            default -> BrushSettings.tool().displayName();
        };
    }

    /** The tools with options of their own - the section is hidden for the rest. */
    private static boolean hasToolOptions() {
        // Only these five tools hide the tool section. Each of them has no options group among the
        // builders below.
        BrushTool tool = BrushSettings.tool();
        return tool != BrushTool.RAISE && tool != BrushTool.LOWER && tool != BrushTool.FLATTEN
                && tool != BrushTool.SMOOTH && tool != BrushTool.ROUGHEN;
    }

    /**
     * Each builder adds its groups to side behind this one header, and each group compares the
     * current tool. So only the chosen tool's options show, and the call order is their order in
     * the column.
     */
    private static void toolSection(int w) {
        SectionHeader header = side.add(new SectionHeader(w, EditorUi::toolSectionTitle, false));
        header.visibleWhen(EditorUi::hasToolOptions);
        paintOptions(w, header);
        treeOptions(w, header);
        plantOptions(w, header);
        biomeOptions(w, header);
        biomeEditorOptions(w, header);
        waterOptions(w, header);
        eraserOptions(w, header);
        erodeOptions(w, header);
        restoreOptions(w, header);
        terraceOptions(w, header);
        snowOptions(w, header);
        pathOptions(w, header);
        decayOptions(w, header);
        sculptOptions(w, header);
        stampOptions(w, header);
        boulderOptions(w, header);
        shapeOptions(w, header);
        lineOptions(w, header);
        selectOptions(w, header);
        measureOptions(w, header);
        inspectOptions(w, header);
        mobOptions(w, header);
        lightOptions(w, header);
        slabOptions(w, header);
        autoPaintOptions(w, header);
        fillOptions(w, header);
    }

    /** The auto-paint rule list and its settings. */
    private static void autoPaintOptions(int w, SectionHeader header) {
        // toolGroup shows this group only while the header is open and AUTOPAINT is the current
        // tool.
        Group g = toolGroup(w, header, BrushTool.AUTOPAINT);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.autopaint_hint"), UiTheme.TEXT_MUTED));
        // One row per rule: an on/off toggle and a button that selects the
        // rule for the block grid below.
        for (int i = 0; i < 4; i++) {
            // The loop index is copied into an effectively final local, because the lambdas below
            // capture it and Java does not allow capturing the changing i.
            int rule = i;
            // The label is a supplier re-read on each draw, so the glyph flips with
            // AutoPaintSettings.on(rule). The cast picks the Button constructor that takes a
            // Supplier rather than a fixed Component.
            g.add(new Button(18, 14, (Supplier<Component>) () -> Component.literal(
                            AutoPaintSettings.on(rule) ? "\u2714" : "\u2716"),
                    () -> AutoPaintSettings.toggle(rule)))
                    .tooltip(Component.translatable("terrabrush.ui.autopaint_toggle_tip"));

            // The select button fills the rest of the row (w - 21 beside the 18-wide toggle). It
            // is disabled while its rule is off and highlighted for the rule whose block the grid
            // below edits.
            g.add(new Button(w - 21, 14, (Supplier<Component>) () -> AutoPaintSettings.label(rule),
                            () -> AutoPaintSettings.select(rule))
                    .selectedWhen(() -> AutoPaintSettings.selected() == rule)
                    .enabledWhen(() -> AutoPaintSettings.on(rule)))
                    .tooltip(Component.translatable("terrabrush.ui.autopaint_pick_tip"));
        }
        // The steep angle is a whole number of degrees from 10 to 85, shown with a degree sign
        // after the rounded value.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.autopaint_steep_deg"), () -> 10.0, () -> 85.0, 1.0,
                AutoPaintSettings::steepDegrees, v -> AutoPaintSettings.setSteepDegrees((int) Math.round(v)),
                v -> EditorUi.whole(v) + "\u00b0"));
        // The high-Y range is fixed at -64 to 320, unlike the mask sliders, which take their range
        // from the loaded level.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.autopaint_high_y"), () -> -64.0, () -> 320.0, 1.0,
                AutoPaintSettings::highY, v -> AutoPaintSettings.setHighY((int) Math.round(v)), EditorUi::whole));
        g.add(new Slider(w, Component.translatable("terrabrush.ui.autopaint_shore_dist"), () -> 1.0, () -> 8.0, 1.0,
                AutoPaintSettings::shoreDistance, v -> AutoPaintSettings.setShoreDistance((int) Math.round(v)),
                EditorUi::whole));
        // Shore distance and depth both run over 1 to 8 in whole steps, rounded before they are
        // stored.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.autopaint_depth"), () -> 1.0, () -> 8.0, 1.0,
                AutoPaintSettings::depth, v -> AutoPaintSettings.setDepth((int) Math.round(v)), EditorUi::whole));

        // The block of the selected rule.
        TextField search = g.add(searchField(w));
        // BlockGrid gets w / BlockGrid.CELL - 1 columns; for a width of 200, that is 11 - 1 = 10.
        g.add(new BlockGrid(w / BlockGrid.CELL - 1, 3,
                new BlockSearch(search, BlockPalette::terrain, BlockPalette::all),
                block -> block == AutoPaintSettings.block(AutoPaintSettings.selected()),
                AutoPaintSettings::setBlock));

        // Auto-paint the current selection.
        action(g, "terrabrush.ui.autopaint_box", ClientBuild::autoPaintSelection,
                ClientBuild::hasSelection);
    }

    /** The slab tool only shows a hint. */
    private static void slabOptions(int w, SectionHeader header) {
        // The slab tool gets an options group like the others, but the group holds only a hint
        // line.
        Group g = toolGroup(w, header, BrushTool.SLABS);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.slabs_hint"), UiTheme.TEXT_MUTED));
    }

    /** The region fill: water or a block, with an optional preview. */
    private static void fillOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.FILL);
        // The values list water first as 1, so the first button calls setFillWater(true) and the
        // second false. The current value maps fillWater() back to 1 or 0 to match.
        choice(g, new String[] {"terrabrush.ui.fill_water", "terrabrush.ui.fill_block"}, new int[] {1, 0},
                () -> ClientBuild.fillWater() ? 1 : 0, v -> ClientBuild.setFillWater(v == 1));
        // A one-button choice works as a checkbox here. The setter ignores the clicked value and
        // flips fillPreview, and the button shows pressed while the preview is on.
        choice(g, new String[] {"terrabrush.ui.fill_preview"}, new int[] {1},
                () -> ClientBuild.fillPreview() ? 1 : 0,
                v -> ClientBuild.setFillPreview(!ClientBuild.fillPreview()));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.fill_hint"), UiTheme.TEXT_MUTED));
        // The block picker sits in its own subgroup so it can hide while the water fill is chosen.
        Group blocks = g.add(new Group(w, true, 3));
        blocks.visibleWhen(() -> !ClientBuild.fillWater());
        materialGrid(blocks, w);
    }

    /** A tab that only exists for its own tool. */
    private static Group toolGroup(int w, SectionHeader header, BrushTool tool) {
        // Every tool group is added straight to side, whichever builder calls this. It shows only
        // when both the header is open and the given tool is current.
        Group group = side.add(new Group(w, true, 3));
        group.visibleWhen(() -> header.isOpen() && BrushSettings.tool() == tool);
        return group;
    }

    private static void paintOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.PAINT);
        // The layer list comes first, so the existing layers sit above the controls that add more.
        g.add(new LayerList(w));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.add_layer"), UiTheme.TEXT_MUTED));
        // Four mix modes with values 0 to 3, passed straight to setPaintMix.
        choice(g, new String[] {"terrabrush.ui.mix_random", "terrabrush.ui.mix_center",
                        "terrabrush.ui.mix_height", "terrabrush.ui.mix_slope"}, new int[] {0, 1, 2, 3},
                BrushSettings::paintMix, BrushSettings::setPaintMix);
        // Depth runs from 1 to 16. Values below 1.5, which means only 1, show the translated
        // "surface" word instead of a number.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.paint_depth"), () -> 1.0, () -> 16.0, 1.0,
                        BrushSettings::paintDepth, v -> BrushSettings.setPaintDepth((int) Math.round(v)),
                        v -> v < 1.5 ? Component.translatable("terrabrush.ui.surface").getString() : whole(v)))
                .tooltip(Component.translatable("terrabrush.ui.paint_depth_tip"));

        // Pick the block to add as a layer: tabs switch between the terrain
        // short list and all blocks, the search narrows by name.
        tabs(g, "terrabrush.ui.tab_terrain", "terrabrush.ui.tab_all",
                () -> showAllBlocks, v -> showAllBlocks = v);
        // The search field is added to the group first and then handed to BlockSearch, so the grid
        // can filter on whatever is typed.
        TextField search = g.add(searchField(w));
        // The first supplier is re-read on each call, so flipping the terrain/all tab changes the
        // grid without rebuilding it. A block is highlighted if any paint layer already uses it,
        // and a click adds another layer.
        g.add(new BlockGrid(w / BlockGrid.CELL - 1, 4,
                new BlockSearch(search, () -> showAllBlocks ? BlockPalette.all() : BlockPalette.terrain(),
                        BlockPalette::all),
                block -> BrushSettings.paintLayers().stream().anyMatch(l -> l.block == block),
                BrushSettings::addPaintLayer));
    }

    private static void treeOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.TREES);
        // The label key switches on singleTree, so the text above the grid follows that setting
        // without rebuilding.
        g.add(new Label(w, () -> Component.translatable(BrushSettings.singleTree()
                        ? "terrabrush.ui.tree_types_single" : "terrabrush.ui.tree_types"), UiTheme.TEXT_MUTED));
        // The sapling grid is nine cells wide. Its row count is fixed once at build time: two rows
        // when there are more than nine saplings, otherwise one.
        g.add(new BlockGrid(9, BlockPalette.saplings().size() > 9 ? 2 : 1, BlockPalette::saplings,
                BrushSettings::treePicked, BrushSettings::toggleTree));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.tree_hint"), UiTheme.TEXT_MUTED));
        // Undergrowth is an on/off button whose pressed look follows BrushSettings.undergrowth.
        Component under = Component.translatable("terrabrush.ui.undergrowth");
        g.add(new Button(font().width(under) + 14, 14, under, BrushSettings::toggleUndergrowth)
                        .selectedWhen(BrushSettings::undergrowth))
                .tooltip(Component.translatable("terrabrush.ui.undergrowth_tip"));
        // Tree shape sliders, two per row.
        int half = (w - 3) / 2;
        // Min and max height share 3 as the lower bound and treeHeightLimit as the upper. At (w -
        // 3) / 2 wide, two sliders fit side by side.
        g.add(new Slider(half, Component.translatable("terrabrush.ui.min_height"),
                        () -> 3.0, BrushSettings::treeHeightLimit, 1.0,
                        BrushSettings::minTreeHeight, v -> BrushSettings.setMinTreeHeight((int) Math.round(v)),
                        EditorUi::whole));
        g.add(new Slider(half, Component.translatable("terrabrush.ui.max_height"),
                        () -> 3.0, BrushSettings::treeHeightLimit, 1.0,
                        BrushSettings::maxTreeHeight, v -> BrushSettings.setMaxTreeHeight((int) Math.round(v)),
                        EditorUi::whole));
        g.add(new Slider(half, Component.translatable("terrabrush.ui.spacing"), () -> 1.0,
                        () -> 32.0, 1.0, BrushSettings::treeSpacing,
                        v -> BrushSettings.setTreeSpacing((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.spacing_tip"));
        // A trunk width of 0 (any value below 0.5) shows the translated "auto" word instead of a
        // number.
        g.add(new Slider(half, Component.translatable("terrabrush.ui.trunk_width"), () -> 0.0,
                        () -> 16.0, 1.0, BrushSettings::trunkWidth,
                        v -> BrushSettings.setTrunkWidth((int) Math.round(v)),
                        v -> v < 0.5 ? Component.translatable("terrabrush.ui.auto").getString() : whole(v)))
                .tooltip(Component.translatable("terrabrush.ui.trunk_width_tip"));
        // Root flare runs from 0 to 1 and is displayed as a percentage.
        g.add(new Slider(half, Component.translatable("terrabrush.ui.root_flare"), () -> 0.0, () -> 1.0, 0.05,
                        BrushSettings::rootFlare, BrushSettings::setRootFlare, EditorUi::percent))
                .tooltip(Component.translatable("terrabrush.ui.root_flare_tip"));
    }

    private static void plantOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.PLANTS);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.plant_types"), UiTheme.TEXT_MUTED));
        TextField search = g.add(searchField(w));
        // Both suppliers give the plant palette, so searching never leaves the plant list. A block
        // is highlighted while BrushSettings.plants contains it, and a click toggles it.
        g.add(new BlockGrid(w / BlockGrid.CELL - 1, 3,
                new BlockSearch(search, BlockPalette::plants, BlockPalette::plants),
                block -> BrushSettings.plants().contains(block), BrushSettings::togglePlant));
        // Growth runs from 0 to 1 in 5% steps and is displayed as a percentage.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.growth"), () -> 0.0, () -> 1.0, 0.05,
                        BrushSettings::growth, BrushSettings::setGrowth, EditorUi::percent))
                .tooltip(Component.translatable("terrabrush.ui.growth_tip"));
    }

    private static void biomeOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.BIOME);
        // Four biome modes with values 0 to 3, handed straight to setBiomeMode.
        choice(g, new String[] {"terrabrush.ui.biome_paint", "terrabrush.ui.biome_replace",
                        "terrabrush.ui.biome_fill", "terrabrush.ui.biome_underground"}, new int[] {0, 1, 2, 3},
                BrushSettings::biomeMode, BrushSettings::setBiomeMode);
        // The list shows the dimension's biomes, or all of them.
        tabs(g, "terrabrush.ui.tab_dimension", "terrabrush.ui.tab_all",
                () -> showAllBiomes, v -> showAllBiomes = v);
        // The show-biomes button is a toggle whose pressed look follows BrushSettings.showBiomes.
        Component show = Component.translatable("terrabrush.ui.show_biomes");
        g.add(new Button(font().width(show) + 14, 14, show, BrushSettings::toggleShowBiomes)
                        .selectedWhen(BrushSettings::showBiomes))
                .tooltip(Component.translatable("terrabrush.ui.show_biomes_tip"));
        // Which parts the biome paint also converts.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.also_change"), UiTheme.TEXT_MUTED));
        // Each pair is {flag, label index}. Flags 1, 2 and 4 go to toggleBiomePart and
        // convertsPart, so the three buttons can be on together. The second number only picks the
        // ground, plants or water key for the label and tooltip.
        int[][] parts = {{1, 0}, {2, 1}, {4, 2}};
        for (int[] part : parts) {
            String key = switch (part[1]) {
                case 0 -> "terrabrush.ui.part_ground";
                case 1 -> "terrabrush.ui.part_plants";
                default -> "terrabrush.ui.part_water";
            };
            Component label = Component.translatable(key);
            g.add(new Button(font().width(label) + 14, 14, label,
                            () -> BrushSettings.toggleBiomePart(part[0]))
                    .selectedWhen(() -> BrushSettings.convertsPart(part[0])))
                    .tooltip(Component.translatable(key + "_tip"));
        }
        // BiomeList.get(showAllBiomes) is re-read through the supplier, so switching tabs changes
        // the list in place. The selected row is the one equal to BrushSettings.biome().
        g.add(new TextGrid<>(w, 2, 8, () -> BiomeList.get(showAllBiomes), BiomeNames::of,
                biome -> biome.equals(BrushSettings.biome()), BrushSettings::setBiome));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.biome_hint"), UiTheme.TEXT_MUTED));
        // Opens the biome editor form below.
        Component editor = Component.translatable("terrabrush.ui.biome_editor_open");
        // The button flips a session-only field, and biomeEditorOptions reads that field to show
        // or hide the form.
        g.add(new Button(font().width(editor) + 14, 14, editor,
                        () -> biomeEditorOpen = !biomeEditorOpen)
                .selectedWhen(() -> biomeEditorOpen))
                .tooltip(Component.translatable("terrabrush.ui.biome_editor_open_tip"));
    }

    /** The biome editor form, shown under the biome tool's options. */
    private static void biomeEditorOptions(int w, SectionHeader header) {
        // This group uses its own visibility test instead of toolGroup, because it needs the extra
        // biomeEditorOpen condition. It is added right after the biome group, so it sits under it.
        Group g = side.add(new Group(w, true, 3));
        g.visibleWhen(() -> header.isOpen() && BrushSettings.tool() == BrushTool.BIOME && biomeEditorOpen);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.biome_editor"), UiTheme.ACCENT));
        // Shows the biome the new one will be based on, or the "none" text while no biome is
        // picked. Save stays disabled in that case.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.biome_editor_base",
                        BrushSettings.biome() == null
                                ? Component.translatable("terrabrush.ui.none")
                                : BiomeNames.of(BrushSettings.biome())), UiTheme.TEXT_MUTED));
        // The fields are captured by the save lambda below and read only when it runs. Typed text
        // stays in them between saves, except where an action explicitly clears it.
        TextField name = g.add(new TextField(w, Component.translatable("terrabrush.ui.biome_editor_name")));
        // Six color fields, parsed by BiomeEditor.parseColor on save.
        String[] colorKeys = {"sky", "fog", "water", "water_fog", "grass", "foliage"};
        // The array order fixes the order of the six colour values in the payload: sky, fog,
        // water, water fog, grass, foliage.
        TextField[] colors = new TextField[colorKeys.length];
        // Half-width fields, so the six colour boxes pair up two per row.
        int half = (w - 3) / 2;
        for (int i = 0; i < colorKeys.length; i++) {
            colors[i] = g.add(new TextField(half, Component.translatable("terrabrush.ui.color_" + colorKeys[i])));
            colors[i].tooltip(Component.translatable("terrabrush.ui.color_tip"));
        }
        // The slider's lowest stop, -1.0, means keep: values at or below -0.975 read "keep" and
        // are sent as NaN. The next stop, -0.95, is already a real temperature.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.temperature"), () -> -1.0, () -> 2.0, 0.05,
                        () -> editTemperature, v -> editTemperature = v,
                        v -> v <= -0.975 ? keep() : String.format(Locale.ROOT, "%.2f", v)))
                .tooltip(Component.translatable("terrabrush.ui.temperature_tip"));
        // Downfall uses the same scheme with an extra stop at -0.05. Any negative value reads
        // "keep" and is sent as NaN; 0 and up are shown as a percentage.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.downfall"), () -> -0.05, () -> 1.0, 0.05,
                        () -> editDownfall, v -> editDownfall = v, v -> v < 0.0 ? keep() : percent(v)))
                .tooltip(Component.translatable("terrabrush.ui.downfall_tip"));
        // The three buttons write -1, 0 or 1 into editPrecipitation, which goes unchanged into the
        // payload.
        choice(g, new String[] {"terrabrush.ui.rain_keep", "terrabrush.ui.rain_none", "terrabrush.ui.rain_yes"},
                new int[] {-1, 0, 1}, () -> editPrecipitation, v -> editPrecipitation = v);
        TextField music = g.add(new TextField(w, Component.translatable("terrabrush.ui.biome_music")));
        music.tooltip(Component.translatable("terrabrush.ui.biome_music_tip"));
        // An ambience particle and how often it appears.
        TextField particle = g.add(new TextField(w, Component.translatable("terrabrush.ui.biome_particle")));
        particle.tooltip(Component.translatable("terrabrush.ui.biome_particle_tip"));
        // Shown with three decimals because the step is 0.005.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.particle_amount"), () -> 0.005, () -> 0.2, 0.005,
                () -> editParticleChance, v -> editParticleChance = v,
                v -> String.format(Locale.ROOT, "%.3f", v)));
        // Save reads everything at click time. Each colour string goes through
        // BiomeEditor.parseColor, the climate sentinels become NaN, and all of it is sent in one
        // BiomeEditPayload with the currently picked base biome.
        g.add(new Button(w, 16, Component.translatable("terrabrush.ui.biome_editor_save"), () -> {
            // rgb[i] lines up with colorKeys[i], so rgb[0] through rgb[5] reach the payload in the
            // same sky-to-foliage order.
            int[] rgb = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                rgb[i] = BiomeEditor.parseColor(colors[i].text());
            }
            // Float.NaN stands for "keep" on the climate values, so a temperature of -1.0 on the
            // slider arrives as NaN rather than -1.0.
            ClientPacketDistributor.sendToServer(new BiomeEditPayload(name.text(), BrushSettings.biome(),
                    rgb[0], rgb[1], rgb[2], rgb[3], rgb[4], rgb[5],
                    editTemperature <= -0.975 ? Float.NaN : (float) editTemperature,
                    editDownfall < 0.0 ? Float.NaN : (float) editDownfall,
                    editPrecipitation, music.text(), particle.text(), (float) editParticleChance));
        }).enabledWhen(() -> BrushSettings.biome() != null && !name.text().isBlank()))
                .tooltip(Component.translatable("terrabrush.ui.biome_editor_save_tip"));
        // The hint sits after the save button and is always shown while the form is open.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.biome_editor_hint"), UiTheme.TEXT_MUTED));
    }

    /** "keep" for a climate slider still at its no-change end. */
    private static String keep() {
        // The text is looked up on every call, so it follows the current language.
        return Component.translatable("terrabrush.ui.keep").getString();
    }

    private static void waterOptions(int w, SectionHeader header) {
        // Water modes 0 to 3 and fluids 0 to 1 are stored as plain ints in BrushSettings.
        Group g = toolGroup(w, header, BrushTool.WATER);
        choice(g, new String[] {"terrabrush.ui.water_add", "terrabrush.ui.water_fill",
                        "terrabrush.ui.water_drain", "terrabrush.ui.water_waterlog"}, new int[] {0, 1, 2, 3},
                BrushSettings::waterMode, BrushSettings::setWaterMode);
        choice(g, new String[] {"terrabrush.ui.fluid_water", "terrabrush.ui.fluid_lava"}, new int[] {0, 1},
                BrushSettings::waterFluid, BrushSettings::setWaterFluid);
        // Mode 1 (fill) gets its own hint; every other water mode shares the general one.
        g.add(new Label(w, () -> Component.translatable(BrushSettings.waterMode() == 1
                        ? "terrabrush.ui.water_fill_hint" : "terrabrush.ui.water_hint"), UiTheme.TEXT_MUTED));
    }

    private static void eraserOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.ERASER);
        // Five eraser modes with values 0 to 4, passed to setEraserMode.
        choice(g, new String[] {"terrabrush.ui.erase_everything", "terrabrush.ui.erase_plants",
                        "terrabrush.ui.erase_buildings", "terrabrush.ui.erase_fluids", "terrabrush.ui.erase_above"},
                new int[] {0, 1, 2, 3, 4},
                BrushSettings::eraserMode, BrushSettings::setEraserMode);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.eraser_hint"), UiTheme.TEXT_MUTED));
    }

    private static void erodeOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.ERODE);
        choice(g, new String[] {"terrabrush.ui.erode_rain", "terrabrush.ui.erode_weather"}, new int[] {0, 1},
                BrushSettings::erodeMode, BrushSettings::setErodeMode);
        // The hint key follows erodeMode: 1 shows the weather hint, anything else the rain hint.
        g.add(new Label(w, () -> Component.translatable(BrushSettings.erodeMode() == 1
                        ? "terrabrush.ui.erode_weather_hint" : "terrabrush.ui.erode_rain_hint"), UiTheme.TEXT_MUTED));
    }

    private static void restoreOptions(int w, SectionHeader header) {
        // The same restoreMode setting is also offered under the selection tool, so changing it
        // here changes it there.
        Group g = toolGroup(w, header, BrushTool.RESTORE);
        choice(g, new String[] {"terrabrush.ui.restore_ground", "terrabrush.ui.restore_everything"}, new int[] {0, 1},
                BrushSettings::restoreMode, BrushSettings::setRestoreMode);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.restore_hint"), UiTheme.TEXT_MUTED));
    }

    private static void stampOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.STAMP);
        // Six stamp kinds with values 0 to 5. The picture list below appears only while stampKind
        // equals StampTools.IMAGE.
        choice(g, new String[] {"terrabrush.ui.stamp_mountain", "terrabrush.ui.stamp_hill",
                        "terrabrush.ui.stamp_mesa", "terrabrush.ui.stamp_crater", "terrabrush.ui.stamp_volcano",
                        "terrabrush.ui.stamp_image"},
                new int[] {0, 1, 2, 3, 4, 5}, BrushSettings::stampKind, BrushSettings::setStampKind);
        // The heightmap picture list - only while the image stamp is selected.
        BooleanSupplier image = () -> BrushSettings.stampKind() == StampTools.IMAGE;
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.heightmap_none"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> image.getAsBoolean() && HeightmapFiles.HEIGHTMAPS.names().isEmpty());
        // Same swap as the brush-picture list: the clickable names show only when HEIGHTMAPS has
        // any, and the row matching picked() is marked.
        g.add(new TextGrid<>(w, 1, 4, HeightmapFiles.HEIGHTMAPS::names, Component::literal,
                        name -> name.equals(HeightmapFiles.HEIGHTMAPS.picked()), HeightmapFiles.HEIGHTMAPS::pick))
                .visibleWhen(() -> image.getAsBoolean() && !HeightmapFiles.HEIGHTMAPS.names().isEmpty());
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.heightmap_hint"), UiTheme.TEXT_MUTED))
                .visibleWhen(image);
        // Stamp height runs from 2 to 128 in whole blocks.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.stamp_height"), () -> 2.0, () -> 128.0, 1.0,
                        BrushSettings::stampHeight, v -> BrushSettings.setStampHeight((int) Math.round(v)),
                        EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.stamp_height_tip"));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.stamp_hint"), UiTheme.TEXT_MUTED));
    }

    private static void sculptOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.SCULPT);
        choice(g, new String[] {"terrabrush.ui.sculpt_dig", "terrabrush.ui.sculpt_build"}, new int[] {0, 1},
                BrushSettings::sculptMode, BrushSettings::setSculptMode);
        // The hint key follows sculptMode: 1 shows the build hint, anything else the dig hint.
        g.add(new Label(w, () -> Component.translatable(BrushSettings.sculptMode() == 1
                        ? "terrabrush.ui.sculpt_build_hint" : "terrabrush.ui.sculpt_dig_hint"), UiTheme.TEXT_MUTED));
        // The building mode shows its material: the picked block, or nearby
        // blocks when none is picked.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.build_with",
                        BrushSettings.paint() == null
                                ? Component.translatable("terrabrush.ui.sculpt_nearby")
                                : BrushSettings.paint().getBlock().getName()), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> BrushSettings.sculptMode() == 1);
    }

    private static void boulderOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.BOULDER);
        // Boulder size runs from 1 to 8, rounded before it is stored.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.boulder_size"), () -> 1.0, () -> 8.0, 1.0,
                        BrushSettings::boulderSize, v -> BrushSettings.setBoulderSize((int) Math.round(v)),
                        EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.boulder_size_tip"));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.boulder_hint"), UiTheme.TEXT_MUTED));
    }

    private static void decayOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.DECAY);
        // Multi-select flags, like the biome "also change" row - each toggles one effect.
        String[] keys = {"terrabrush.ui.decay_weather", "terrabrush.ui.decay_crumble", "terrabrush.ui.decay_overgrow"};
        // Flags 1, 2 and 4 are separate bits, so any mix of the three decay effects can be on at
        // once.
        int[] parts = {1, 2, 4};
        for (int i = 0; i < keys.length; i++) {
            // The flag is copied to a local so each button's lambdas capture their own value.
            int part = parts[i];
            Component label = Component.translatable(keys[i]);
            g.add(new Button(font().width(label) + 14, 14, label, () -> BrushSettings.toggleDecay(part))
                            .selectedWhen(() -> BrushSettings.decays(part)))
                    .tooltip(Component.translatable(keys[i] + "_tip"));
        }
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.decay_hint"), UiTheme.TEXT_MUTED));
    }

    private static void pathOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.PATH);
        // Three path modes stored in ClientPath rather than BrushSettings. Mode 0 (river) also
        // decides the default-material label below.
        choice(g, new String[] {"terrabrush.ui.path_river", "terrabrush.ui.path_road", "terrabrush.ui.path_trail"},
                new int[] {0, 1, 2}, ClientPath::mode, ClientPath::setMode);
        // The depth slider only applies to rivers, so it is hidden for the other modes.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.path_depth"), () -> 1.0, () -> 12.0, 1.0,
                        ClientPath::depth, v -> ClientPath.setDepth((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.path_depth_tip"))
                .visibleWhen(() -> ClientPath.mode() == 0);
        // Building needs at least two points. Removing the last point and clearing need at least
        // one.
        action(g, "terrabrush.ui.path_build", ClientPath::build, () -> ClientPath.pointCount() >= 2);
        action(g, "terrabrush.ui.path_undo_point", ClientPath::removeLast, () -> ClientPath.pointCount() > 0);
        action(g, "terrabrush.ui.path_clear", ClientPath::clear, () -> ClientPath.pointCount() > 0);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.path_hint"), UiTheme.TEXT_MUTED));
        // A picked block overrides the mode's default material.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.build_with",
                        BrushSettings.paint() == null
                                ? Component.translatable(ClientPath.mode() == 0
                                        ? "terrabrush.ui.path_default_bed" : "terrabrush.ui.path_default_road")
                                : BrushSettings.paint().getBlock().getName()), UiTheme.TEXT_MUTED));
        // The path search draws on the terrain palette, falling back to all blocks as the second
        // supplier.
        TextField search = g.add(searchField(w));
        // The picked block is BrushSettings.paint(), the same value the shape, line, sculpt and
        // fill material labels read. A pick here changes their material too.
        g.add(new BlockGrid(w / BlockGrid.CELL - 1, 3,
                new BlockSearch(search, BlockPalette::terrain, BlockPalette::all),
                block -> BrushSettings.paint() != null && BrushSettings.paint().getBlock() == block,
                BrushSettings::setPaint));
    }

    private static void snowOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.SNOW);
        // Four snow modes with values 0 to 3, passed to setSnowMode.
        choice(g, new String[] {"terrabrush.ui.snow_add", "terrabrush.ui.snow_melt", "terrabrush.ui.snow_freeze",
                        "terrabrush.ui.snow_thaw"}, new int[] {0, 1, 2, 3},
                BrushSettings::snowMode, BrushSettings::setSnowMode);
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.snow_hint"), UiTheme.TEXT_MUTED));
    }

    private static void terraceOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.TERRACE);
        // Terrace step runs from 2 to 16 blocks.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.terrace_step"), () -> 2.0, () -> 16.0, 1.0,
                        BrushSettings::terraceStep, v -> BrushSettings.setTerraceStep((int) Math.round(v)),
                        EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.terrace_step_tip"));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.terrace_hint"), UiTheme.TEXT_MUTED));
    }

    private static void shapeOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.SHAPE);
        // The shapes array is captured by the setter lambda, so a button's value turns back into
        // its shape by indexing.
        BuildRequest.Shape[] shapes = BuildRequest.Shape.values();
        String[] keys = new String[shapes.length];
        int[] values = new int[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            // Keys come from each shape's id. The values are array indexes, which match the
            // ordinals because values() returns constants in ordinal order. That lets the current
            // shape be compared through ordinal().
            keys[i] = "terrabrush.ui.shape_" + shapes[i].id;
            values[i] = i;
        }
        choice(g, keys, values, () -> ClientBuild.shape().ordinal(),
                v -> ClientBuild.setShape(shapes[v]));
        // Torus only: hole size and height, bounded by the current brush size.
        BooleanSupplier torus = () -> ClientBuild.shape() == BuildRequest.Shape.TORUS;
        // The hole slider's upper bound follows the brush size: size 4 gives 4 * 2 - 1 = 7, and
        // size 1 still gives 1 through the max. The shown value is capped the same way, but a
        // larger stored value is only rewritten when the slider moves.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.torus_hole"), () -> 0.0,
                        () -> Math.max(1, BrushSettings.size() * 2 - 1), 1.0,
                        () -> Math.min(ClientBuild.torusHole(), BrushSettings.size() * 2 - 1),
                        v -> ClientBuild.setTorusHole((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.torus_hole_tip")).visibleWhen(torus);
        // The height slider works the same way with size * 2 + 1: size 4 allows 9, and size 1
        // gives max(2, 3) = 3.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.torus_height"), () -> 1.0,
                        () -> Math.max(2, BrushSettings.size() * 2 + 1), 1.0,
                        () -> Math.min(ClientBuild.torusHeight(), BrushSettings.size() * 2 + 1),
                        v -> ClientBuild.setTorusHeight((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.torus_height_tip")).visibleWhen(torus);
        // Solid/hollow and place/carve are boolean settings shown as two-button choices mapped to
        // 0 and 1.
        choice(g, new String[] {"terrabrush.ui.solid", "terrabrush.ui.hollow"}, new int[] {0, 1},
                () -> ClientBuild.hollow() ? 1 : 0, v -> ClientBuild.setHollow(v == 1));
        choice(g, new String[] {"terrabrush.ui.place", "terrabrush.ui.carve"}, new int[] {0, 1},
                () -> ClientBuild.carve() ? 1 : 0, v -> ClientBuild.setCarve(v == 1));
        // materialGrid adds the label, search and palette shared with the fill and line tools.
        materialGrid(g, w);
    }

    private static void lineOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.LINE);
        // Straight or curve mode, stored as ClientBuild.lineCurve.
        choice(g, new String[] {"terrabrush.ui.line_straight", "terrabrush.ui.line_curve"}, new int[] {0, 1},
                () -> ClientBuild.lineCurve() ? 1 : 0, v -> ClientBuild.setLineCurve(v == 1));
        // The same carve flag as the shape tool, so switching it here also changes the shape tool.
        choice(g, new String[] {"terrabrush.ui.place", "terrabrush.ui.carve"}, new int[] {0, 1},
                () -> ClientBuild.carve() ? 1 : 0, v -> ClientBuild.setCarve(v == 1));
        // The two modes have different build triggers; show the matching pair.
        Group straight = g.add(new Group(w, true, 3));
        // The straight and curved subgroups test opposite values of lineCurve, so exactly one set
        // of triggers shows.
        straight.visibleWhen(() -> !ClientBuild.lineCurve());
        // Starting a new straight line is always allowed, so the condition is a constant true.
        action(straight, "terrabrush.ui.new_line", ClientBuild::clearLine, () -> true);
        straight.add(new Label(w, () -> Component.translatable("terrabrush.ui.line_hint"), UiTheme.TEXT_MUTED));
        Group curved = g.add(new Group(w, true, 3));
        curved.visibleWhen(ClientBuild::lineCurve);
        // A curve needs at least two points to build. Undo point and clear need at least one.
        action(curved, "terrabrush.ui.curve_build", ClientBuild::buildCurve, () -> ClientBuild.curvePointCount() >= 2);
        action(curved, "terrabrush.ui.curve_undo_point", ClientBuild::removeCurvePoint, () -> ClientBuild.curvePointCount() > 0);
        action(curved, "terrabrush.ui.curve_clear", ClientBuild::clearLine, () -> ClientBuild.curvePointCount() > 0);
        curved.add(new Label(w, () -> Component.translatable("terrabrush.ui.curve_hint"), UiTheme.TEXT_MUTED));
        materialGrid(g, w);
    }

    private static void selectOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.SELECT);
        // Corner picking or paste mode, stored as ClientBuild.pasteMode. The hint below switches
        // with it.
        choice(g, new String[] {"terrabrush.ui.select_corners", "terrabrush.ui.select_paste"}, new int[] {0, 1},
                () -> ClientBuild.pasteMode() ? 1 : 0, v -> ClientBuild.setPasteMode(v == 1));
        // Copy and cut use the same call; the boolean asks for cut. Both need a selection.
        action(g, "terrabrush.ui.copy", () -> ClientBuild.copy(false), ClientBuild::hasSelection);
        action(g, "terrabrush.ui.cut", () -> ClientBuild.copy(true), ClientBuild::hasSelection);
        // Rotate and mirror act on the clipboard, so they are disabled while it is empty.
        action(g, "terrabrush.ui.rotate", ClientBuild::rotate, () -> !ClientBuild.clipboard().isEmpty());
        action(g, "terrabrush.ui.mirror", ClientBuild::mirror, () -> !ClientBuild.clipboard().isEmpty());
        // Clear uses ClientBuild.canClear rather than hasSelection for its enabled state.
        action(g, "terrabrush.ui.clear_selection", ClientBuild::clear, ClientBuild::canClear);
        // Paste toggles.
        choice(g, new String[] {"terrabrush.ui.paste_air"}, new int[] {1},
                () -> ClientBuild.pasteAir() ? 1 : 0,
                v -> ClientBuild.setPasteAir(!ClientBuild.pasteAir()));
        // Like the paste-air toggle above, a one-button choice that flips its flag and shows
        // pressed while it is on.
        choice(g, new String[] {"terrabrush.ui.foundation"}, new int[] {1},
                () -> ClientBuild.foundation() ? 1 : 0,
                v -> ClientBuild.setFoundation(!ClientBuild.foundation()));
        choice(g, new String[] {"terrabrush.ui.random_turn"}, new int[] {1},
                () -> ClientBuild.randomTurn() ? 1 : 0,
                v -> ClientBuild.setRandomTurn(!ClientBuild.randomTurn()));
        // The hint key follows pasteMode.
        g.add(new Label(w, () -> Component.translatable(ClientBuild.pasteMode()
                        ? "terrabrush.ui.paste_hint" : "terrabrush.ui.select_hint"), UiTheme.TEXT_MUTED));

        // Block replace over the selection; both fields get suggestions.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.replace"), UiTheme.ACCENT));
        // Find and with are separate fields, each followed by its own suggestion list and a live
        // description line.
        TextField find = g.add(new TextField(w, Component.translatable("terrabrush.ui.replace_find")));
        find.tooltip(Component.translatable("terrabrush.ui.replace_find_tip"));
        // find passes true and with passes false as the list flag to ClientBuild.lastWord and
        // withPicked.
        suggestionList(g, w, find, true);
        // ClientBuild.describe is re-run on each draw, so the line under each field follows the
        // text as it is typed.
        g.add(new Label(w, () -> Component.literal(ClientBuild.describe(find.text(), true)),
                UiTheme.TEXT_MUTED));
        TextField with = g.add(new TextField(w, Component.translatable("terrabrush.ui.replace_with")));
        with.tooltip(Component.translatable("terrabrush.ui.replace_with_tip"));
        suggestionList(g, w, with, false);
        g.add(new Label(w, () -> Component.literal(ClientBuild.describe(with.text(), false)),
                UiTheme.TEXT_MUTED));

        // Preview the replace, or run it.
        action(g, "terrabrush.ui.replace_preview",
                () -> ClientBuild.replace(find.text(), with.text(), true),
                () -> ClientBuild.hasSelection() && ClientBuild.blockNamed(with.text()) != null);
        // Preview and run share one condition: a selection exists and the with text names a block.
        // The find text is not checked here.
        action(g, "terrabrush.ui.replace_go",
                () -> ClientBuild.replace(find.text(), with.text()),
                () -> ClientBuild.hasSelection() && ClientBuild.blockNamed(with.text()) != null);
        // The label falls back to an empty component when no summary exists, though its visibility
        // hides it in that case anyway.
        g.add(new Label(w, () -> {
            Component summary = ClientEditPreview.replaceSummary();
            return summary == null ? Component.empty() : summary;
        }, UiTheme.ACCENT)).visibleWhen(() -> ClientEditPreview.replaceSummary() != null);

        // Restore the selection, with the mode shared with the restore tool.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.restore_box"), UiTheme.ACCENT));
        // Bound to the same BrushSettings.restoreMode as the restore tool's own buttons.
        choice(g, new String[] {"terrabrush.ui.restore_ground", "terrabrush.ui.restore_everything"}, new int[] {0, 1},
                BrushSettings::restoreMode, BrushSettings::setRestoreMode);
        action(g, "terrabrush.ui.restore_box_go", ClientBuild::restoreSelection, ClientBuild::hasSelection);

        // Protected areas: protect the selection under a name.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.protect"), UiTheme.ACCENT));
        // The name field and the 46-wide button share one row (w - 51 + 46 plus spacing).
        TextField areaName = g.add(new TextField(w - 51, Component.translatable("terrabrush.ui.protect_name")));
        areaName.tooltip(Component.translatable("terrabrush.ui.protect_name_tip"));
        // The name is cleared only after protectSelection returns. The button needs a non-blank
        // name and a selection.
        g.add(new Button(46, 14, Component.translatable("terrabrush.ui.protect_go"), () -> {
            ClientProtection.protectSelection(areaName.text());
            areaName.clear();
        }).enabledWhen(() -> !areaName.text().isBlank() && ClientBuild.hasSelection()))
                .tooltip(Component.translatable("terrabrush.ui.protect_go_tip"));
        // Clicking a row is handled by ClientProtection#click.
        g.add(new TextGrid<>(w, 1, 3, ClientProtection::areas, ClientProtection::label,
                area -> false, ClientProtection::click))
                .visibleWhen(() -> !ClientProtection.areas().isEmpty());
        // The hint shows only when there is at least one protected area to click.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.protect_hint"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> !ClientProtection.areas().isEmpty());

        // Schematics: save the clipboard under a name, pick one from the list.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.schematics"), UiTheme.ACCENT));
        // Same field-and-button layout as the protection row above.
        TextField name = g.add(new TextField(w - 51, Component.translatable("terrabrush.ui.schematic_name")));
        name.tooltip(Component.translatable("terrabrush.ui.schematic_name_tip"));
        // Saving needs a non-blank name and a non-empty clipboard; the field is cleared after
        // ClientSchematics.save returns.
        g.add(new Button(46, 14, Component.translatable("terrabrush.ui.preset_save"), () -> {
            ClientSchematics.save(name.text());
            name.clear();
        }).enabledWhen(() -> !name.text().isBlank() && !ClientBuild.clipboard().isEmpty()))
                .tooltip(Component.translatable("terrabrush.ui.schematic_save_tip"));

        // Saved schematics or the game's structures, with one shared search box.
        tabs(g, "terrabrush.ui.schematics_mine", "terrabrush.ui.schematics_game",
                () -> showGameStructures, v -> showGameStructures = v);
        // One search box serves both tabs, since both feed into the same filtered supplier.
        TextField search = g.add(new TextField(w, Component.translatable("terrabrush.ui.schematic_search")));
        search.tooltip(Component.translatable("terrabrush.ui.schematic_search_tip"));

        // The "none saved" label and the folder line belong to the saved-schematics tab only and
        // hide on the game tab.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.no_schematics"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> !showGameStructures && ClientSchematics.noneSaved());
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.schematic_folder", ClientSchematics.folder()), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> !showGameStructures && !ClientSchematics.folder().isEmpty());
        // filtered is called once at build time and given suppliers for the search text and the
        // tab, so the list follows both without rebuilding. The false predicate means no row is
        // ever drawn as selected.
        TextGrid<String> list = g.add(new TextGrid<>(w, 1, 7,
                ClientSchematics.filtered(search::text, () -> showGameStructures), ClientSchematics::label,
                id -> false, ClientSchematics::pick));
        // The preview shows the entry hovered in the list.
        BooleanSupplier listShown = () -> showGameStructures || !ClientSchematics.noneSaved();
        list.visibleWhen(listShown);
        // The preview reads list::hovered, so it shows whichever entry the mouse is over.
        SchematicPreview preview = g.add(new SchematicPreview(w, list::hovered));
        // The preview needs the list to be shown and its own hasSomething to be true; otherwise it
        // takes no space.
        preview.visibleWhen(() -> listShown.getAsBoolean() && preview.hasSomething());
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.schematic_hint"), UiTheme.TEXT_MUTED));

        // Transfer: download the last loaded schematic, or upload one of the listed files.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.transfer"), UiTheme.ACCENT));
        // The button text is a supplier: it names the last loaded schematic, or shows the "none"
        // text when there is none.
        g.add(new Button(w, 14, (Supplier<Component>) () -> {
            String last = ClientSchematics.lastLoaded();
            return last == null ? Component.translatable("terrabrush.ui.download_none")
                    : Component.translatable("terrabrush.ui.download", ClientSchematics.label(last));
        }, () -> {
            // lastLoaded is read again at click time and null-checked, rather than reusing the
            // value shown in the label.
            String last = ClientSchematics.lastLoaded();
            if (last != null) {
                ClientTransfer.download(last);
            }
        }).enabledWhen(() -> ClientSchematics.lastLoaded() != null))
                .tooltip(Component.translatable("terrabrush.ui.download_tip"));
        // The "nothing to upload" label and the file list swap on whether ClientTransfer.files is
        // empty.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.upload_none"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> ClientTransfer.files().isEmpty());
        // Each file row uses the upload_entry key with the file as its argument; clicking a row
        // passes it to ClientTransfer.upload.
        g.add(new TextGrid<>(w, 1, 3, ClientTransfer::files,
                        file -> Component.translatable("terrabrush.ui.upload_entry", file),
                        file -> false, ClientTransfer::upload))
                .visibleWhen(() -> !ClientTransfer.files().isEmpty());
    }

    /**
     * A block-name suggestion list for a text field. The last word of the
     * field is completed; the list is recomputed only when that word changes.
     */
    private static void suggestionList(Group g, int w, TextField field, boolean list) {
        // Caches one result. Each call compares the field's last word with the word from the
        // previous call, and only runs the lookup when they differ. last starts null, so the first
        // call always computes.
        Supplier<List<Block>> matches = new Supplier<>() {
            private String last = null;
            private List<Block> result = List.of();

            @Override
            public List<Block> get() {
                // The list flag goes to ClientBuild.lastWord, which decides which part of the
                // field counts as the word being completed.
                String word = ClientBuild.lastWord(field.text(), list);
                if (!word.equals(last)) {
                    last = word;
                    // No suggestions once the word names a block exactly.
                    Block exact = ClientBuild.blockNamed(word);
                    // If the word already names a block exactly, ignoring case, the list empties
                    // and the grid hides. For example, "stone" matching a block whose name reads
                    // "Stone" gives no suggestions, while "ston" gives the suggestion list.
                    result = exact != null && exact.getName().getString().equalsIgnoreCase(word)
                            ? List.of() : ClientBuild.suggestions(word);
                }
                return result;
            }
        };
        // matches.get() is called by both the grid and its visibility check, so the cache keeps
        // that to one lookup per change. A click rewrites the field through withPicked, which
        // changes the word and so refreshes the list.
        g.add(new TextGrid<>(w, 2, 3, matches, Block::getName, block -> false,
                block -> field.setText(ClientBuild.withPicked(field.text(), list, block))))
                .visibleWhen(() -> !matches.get().isEmpty());
    }

    // ---- Mobs: a tool like any other, selected from the tool panel ---------

    private static void mobOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.MOBS);
        // Add and remove are one boolean in BrushSettings; the hint below and the light tool use
        // the same pattern.
        choice(g, new String[] {"terrabrush.ui.mobs_add", "terrabrush.ui.mobs_remove"}, new int[] {0, 1},
                () -> BrushSettings.mobRemove() ? 1 : 0, v -> BrushSettings.setMobRemove(v == 1));
        TextField search = g.add(new TextField(w, Component.translatable("terrabrush.ui.mobs_search")));
        // Every placeable entity type, sorted by name. The supplier re-filters
        // only when the search text changes.
        List<EntityType<?>> all = new ArrayList<>();
        // The registry is scanned once at build time and the result kept. Only types that
        // MobPayload.placeable accepts are listed.
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> {
            if (MobPayload.placeable(type)) {
                all.add(type);
            }
        });
        // Sorted once by display name as a plain string, in the language active when the UI was
        // built.
        all.sort(Comparator.comparing(type -> type.getDescription().getString()));
        // Same caching as suggestionList. result starts as the full list, and last starts null so
        // the first call still compares and stores the query.
        Supplier<List<EntityType<?>>> shown = new Supplier<>() {
            private String last = null;
            private List<EntityType<?>> result = all;

            @Override
            public List<EntityType<?>> get() {
                // The query is trimmed and lower-cased once, so " Zom" and "zom" give the same
                // result.
                String query = search.text().trim().toLowerCase(Locale.ROOT);
                if (!query.equals(last)) {
                    last = query;
                    // An empty query returns the full list itself. Otherwise a type stays if its
                    // lower-cased name or its registry key contains the query, so "zom" keeps
                    // every type whose name or key includes those letters.
                    result = query.isEmpty() ? all : all.stream().filter(type ->
                            type.getDescription().getString().toLowerCase(Locale.ROOT).contains(query)
                                    || BuiltInRegistries.ENTITY_TYPE.getKey(type).toString().contains(query)).toList();
                }
                return result;
            }
        };
        // A type is highlighted while BrushSettings.mobTypes contains it, and a click toggles it
        // in or out.
        g.add(new TextGrid<>(w, 2, 8, shown, type -> type.getDescription(),
                type -> BrushSettings.mobTypes().contains(type), BrushSettings::toggleMob));
        g.add(new Label(w, () -> Component.translatable(BrushSettings.mobRemove()
                ? "terrabrush.ui.mobs_remove_hint" : "terrabrush.ui.mobs_hint"), UiTheme.TEXT_MUTED));
    }

    // ---- Light sources: a tool like any other ------------------------------

    private static void lightOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.LIGHTS);
        choice(g, new String[] {"terrabrush.ui.lights_add", "terrabrush.ui.lights_remove"}, new int[] {0, 1},
                () -> BrushSettings.lightRemove() ? 1 : 0, v -> BrushSettings.setLightRemove(v == 1));
        // Level, spacing and height only matter for placing lights, so all three hide in remove
        // mode.
        g.add(new Slider(w, Component.translatable("terrabrush.ui.light_level"), () -> 1.0, () -> 15.0, 1.0,
                BrushSettings::lightLevel, v -> BrushSettings.setLightLevel((int) Math.round(v)), EditorUi::whole))
                .visibleWhen(() -> !BrushSettings.lightRemove());
        g.add(new Slider(w, Component.translatable("terrabrush.ui.light_spacing"), () -> 1.0, () -> 24.0, 1.0,
                BrushSettings::lightSpacing, v -> BrushSettings.setLightSpacing((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.light_spacing_tip"))
                .visibleWhen(() -> !BrushSettings.lightRemove());
        g.add(new Slider(w, Component.translatable("terrabrush.ui.light_height"), () -> 1.0, () -> 8.0, 1.0,
                BrushSettings::lightHeight, v -> BrushSettings.setLightHeight((int) Math.round(v)), EditorUi::whole))
                .tooltip(Component.translatable("terrabrush.ui.light_height_tip"))
                .visibleWhen(() -> !BrushSettings.lightRemove());
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.lights_hint"), UiTheme.TEXT_MUTED));
    }

    // ---- Inspect: a passive readout, shown only while selected -------------

    private static void inspectOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.INSPECT);
        // ClientInspect.lines is re-run on each draw with the current hit, so the readout follows
        // the aimed block and joins its lines with newlines.
        g.add(new Label(w, () -> Component.literal(String.join("\n", ClientInspect.lines(ClientEditor.hit()))),
                UiTheme.TEXT));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.inspect_hint"), UiTheme.TEXT_MUTED));
    }

    private static void measureOptions(int w, SectionHeader header) {
        Group g = toolGroup(w, header, BrushTool.MEASURE);
        // String.valueOf turns ClientBuild's status string into the label text on each draw.
        g.add(new Label(w, () -> Component.literal(String.valueOf(
                ClientBuild.status(BrushTool.MEASURE, ClientEditor.hit()))), UiTheme.TEXT));
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.measure_hint"), UiTheme.TEXT_MUTED));
    }

    /** The building palette (picked block highlighted, search box) for the fill, shape and line tools. */
    private static void materialGrid(Group g, int w) {
        // The label names the picked block, or the "none" text when BrushSettings.paint() is null.
        g.add(new Label(w, () -> Component.translatable("terrabrush.ui.build_with",
                        BrushSettings.paint() == null
                                ? Component.translatable("terrabrush.ui.none") : BrushSettings.paint().getBlock().getName()),
                UiTheme.TEXT_MUTED));
        TextField search = g.add(searchField(w));
        // Both suppliers give the building palette, so searching stays within it. A click sets
        // BrushSettings.paint, the material the fill, shape and line tools read.
        g.add(new BlockGrid(w / BlockGrid.CELL - 1, 3,
                new BlockSearch(search, BlockPalette::building, BlockPalette::building),
                block -> BrushSettings.paint() != null && BrushSettings.paint().getBlock() == block,
                BrushSettings::setPaint));
    }

    /**
     * The mask section hides for the same tools as the brush section, through usesSize.
     */
    private static void maskSection(int w) {
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.mask"),
                true));
        header.visibleWhen(EditorUi::usesSize);
        BooleanSupplier open = () -> header.isOpen() && usesSize();
        // The lists are the ones BrushSettings.onlyAffect and neverAffect return, and maskList
        // edits them directly through remove, clear and addPickedTo.
        maskList(w, open, "terrabrush.ui.only_affect", BrushSettings.onlyAffect());
        maskList(w, open, "terrabrush.ui.never_affect", BrushSettings.neverAffect());
        // The bottom end of the range means "no minimum": dragging to worldMinY stores NO_MIN_Y
        // and shows "off". A stored NO_MIN_Y is shown at worldMinY. So with a level minimum of
        // -64, -64 reads "off" and -63 is a real limit.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.min_y"),
                        EditorUi::worldMinY, EditorUi::worldMaxY, 1.0,
                        () -> BrushSettings.maskMinY() == BrushSettings.NO_MIN_Y ? worldMinY() : BrushSettings.maskMinY(),
                        v -> BrushSettings.setMaskMinY(v <= worldMinY() ? BrushSettings.NO_MIN_Y : (int) Math.round(v)),
                        v -> v <= worldMinY() ? off() : whole(v)))
                .tooltip(Component.translatable("terrabrush.ui.min_y_tip"))
                .visibleWhen(open);
        // The mirror case for the top: at or above worldMaxY it stores NO_MAX_Y and reads "off",
        // and a stored NO_MAX_Y is shown at the top of the range.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.max_y"),
                        EditorUi::worldMinY, EditorUi::worldMaxY, 1.0,
                        () -> BrushSettings.maskMaxY() == BrushSettings.NO_MAX_Y ? worldMaxY() : BrushSettings.maskMaxY(),
                        v -> BrushSettings.setMaskMaxY(v >= worldMaxY() ? BrushSettings.NO_MAX_Y : (int) Math.round(v)),
                        v -> v >= worldMaxY() ? off() : whole(v)))
                .tooltip(Component.translatable("terrabrush.ui.max_y_tip"))
                .visibleWhen(open);
        // Slope limits only apply to painting tools, so click tools hide them even with the
        // section open.
        BooleanSupplier openBrush = () -> open.getAsBoolean() && !BrushSettings.tool().isClickTool();
        // A minimum slope of 0 reads "off". Any other value shows as whole degrees.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.min_slope"), () -> 0.0, () -> 90.0, 1.0,
                        BrushSettings::minSlope, v -> BrushSettings.setMinSlope((int) Math.round(v)),
                        v -> v < 0.5 ? off() : whole(v) + "\u00b0"))
                .tooltip(Component.translatable("terrabrush.ui.min_slope_tip"))
                .visibleWhen(openBrush);
        // A maximum slope of 90 (above 89.5) reads "off", the counterpart of the minimum's 0.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.max_slope"), () -> 0.0, () -> 90.0, 1.0,
                        BrushSettings::maxSlope, v -> BrushSettings.setMaxSlope((int) Math.round(v)),
                        v -> v > 89.5 ? off() : whole(v) + "\u00b0"))
                .tooltip(Component.translatable("terrabrush.ui.max_slope_tip"))
                .visibleWhen(openBrush);
    }

    // ---- Mask block lists ---------------------------------------------------

    private static void maskList(int w, BooleanSupplier open, String key, List<Block> list) {
        // Builds one labelled row: chips for the blocks in the list, then add and clear buttons.
        // All of it is gated by the section's open test.
        side.add(new Label(w, () -> Component.translatable(key), UiTheme.TEXT_MUTED)).visibleWhen(open);
        Group row = side.add(new Group(w, true, 2));
        row.visibleWhen(open);
        // The chips take w - 66, leaving room for the two 30-wide buttons and the gaps. A chip
        // click removes that block from the live list.
        row.add(new BlockChips(w - 66, () -> list, list::remove));
        // "+" adds the picked block through BrushSettings.addPickedTo and is disabled while no
        // block is picked.
        row.add(new Button(30, 16, Component.literal("+"),
                () -> BrushSettings.addPickedTo(list))
                .enabledWhen(() -> BrushSettings.paint() != null))
                .tooltip(Component.translatable("terrabrush.ui.add_picked"));
        // Clear empties the live list itself and is disabled when it is already empty.
        row.add(new Button(30, 16, Component.translatable("terrabrush.ui.clear"),
                list::clear).enabledWhen(() -> !list.isEmpty()));
    }

    // ---- Fly speed ---------------------------------------------------------

    private static void flySection(int w) {
        // The header text shows the fly speed as a rounded percentage plus the multiplier, so both
        // are visible while the section is folded.
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.fly",
                Math.round(FlySpeed.percent() * 100), FlySpeed.multiplier()), true));
        // Speed runs from 10% to 100%. Each change notifies EditorOverlays and then saves through
        // UiLayout, so the value persists with the layout.
        side.add(new Slider(w, Component.translatable("terrabrush.ui.fly_speed"), () -> 0.1, () -> 1.0, 0.05,
                        FlySpeed::percent, v -> {
                            FlySpeed.setPercent(v);
                            EditorOverlays.flySpeedChanged();
                            UiLayout.save(floating);
                        }, EditorUi::percent))
                .tooltip(Component.translatable("terrabrush.ui.fly_speed_tip"))
                .visibleWhen(header::isOpen);
        // Speed multiplier buttons, saved with the layout like the slider.
        Group row = side.add(new Group(w, true, 2));
        row.visibleWhen(header::isOpen);
        // Four buttons share the row; (w - 6) / 4 leaves room for the three gaps.
        int quarter = (w - 6) / 4;
        for (int m = 1; m <= 4; m++) {
            int value = m;
            // Each button sets its own multiplier from 1 to 4, notifies the overlays and saves, in
            // the same order as the slider.
            row.add(new Button(quarter, 14, Component.literal("x" + m), () -> {
                        FlySpeed.setMultiplier(value);
                        EditorOverlays.flySpeedChanged();
                        UiLayout.save(floating);
                    }).selectedWhen(() -> FlySpeed.multiplier() == value))
                    .tooltip(Component.translatable("terrabrush.ui.fly_multiplier_tip", m));
        }
    }

    // ---- History: undo steps, pick one to rewind to ------------------------

    private static void historySection(int w) {
        // The count leaves out rows marked redo, so steps waiting to be redone are not included in
        // the number on the header.
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.history",
                ClientHistory.rows().stream().filter(r -> !r.redo()).count()), true));
        // The empty-history label and the list swap on ClientHistory.rows() being empty. The hint
        // and clear button follow the list.
        side.add(new Label(w, () -> Component.translatable("terrabrush.ui.history_empty"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> header.isOpen() && ClientHistory.rows().isEmpty());
        // The false predicate means no row is drawn as selected; what a click does is left to
        // ClientHistory.click.
        side.add(new TextGrid<>(w, 1, 6, ClientHistory::rows, ClientHistory::label,
                row -> false, ClientHistory::click))
                .visibleWhen(() -> header.isOpen() && !ClientHistory.rows().isEmpty());
        side.add(new Label(w, () -> Component.translatable("terrabrush.ui.history_hint"), UiTheme.TEXT_MUTED))
                .visibleWhen(() -> header.isOpen() && !ClientHistory.rows().isEmpty());
        // The clear button's label and click handling come from ClientHistory.
        side.add(new Button(w, 14, (Supplier<Component>) ClientHistory::clearLabel, ClientHistory::clearClicked))
                .tooltip(Component.translatable("terrabrush.ui.history_clear_tip"))
                .visibleWhen(() -> header.isOpen() && !ClientHistory.rows().isEmpty());
    }

    // ---- Presets -----------------------------------------------------------

    private static void presetSection(int w) {
        SectionHeader header = side.add(new SectionHeader(w, () -> Component.translatable("terrabrush.ui.presets"),
                true));
        Group row = side.add(new Group(w, true, 2));
        row.visibleWhen(header::isOpen);
        // The name field and the 46-wide save button share one row: w - 48 plus 46 and the row
        // gap.
        TextField name = row.add(new TextField(w - 48, Component.translatable("terrabrush.ui.preset_name")));
        name.tooltip(Component.translatable("terrabrush.ui.preset_name_tip"));
        // Save needs a non-blank name, and the field is cleared once BrushPresets.save returns.
        row.add(new Button(46, 14, Component.translatable("terrabrush.ui.preset_save"), () -> {
            BrushPresets.save(name.text());
            name.clear();
        }).enabledWhen(() -> !name.text().isBlank()))
                .tooltip(Component.translatable("terrabrush.ui.preset_save_tip"));
        // The saved presets list sits under the name row and folds with the header.
        side.add(new PresetList(w)).visibleWhen(header::isOpen);
    }

    // ---- small helpers for the declarative panels above --------------------

    private static Font font() {
        // Read on each call, so label widths measured at build time use whatever font the client
        // has then.
        return Minecraft.getInstance().font;
    }

    /** Render width of {@code text} in the given font. */
    static int width(Font font, Component text) {
        return font.width(text);
    }

    /** A row of toggle buttons where one stays active: click to select, shown against {@code current}. */
    private static void choice(Group g, String[] keys, int[] values, IntSupplier current,
                               IntConsumer set) {
        // keys and values are parallel arrays: button i shows keys[i] and writes values[i], and
        // values must be at least as long as keys. Each button looks up a "_tip" key for its
        // tooltip and shows pressed while current returns its value.
        for (int i = 0; i < keys.length; i++) {
            int value = values[i];
            Component label = Component.translatable(keys[i]);
            g.add(new Button(font().width(label) + 14, 14, label, () -> set.accept(value))
                            .selectedWhen(() -> current.getAsInt() == value))
                    .tooltip(Component.translatable(keys[i] + "_tip"));
        }
    }

    /** A one-shot action button sized to its label. */
    private static void action(Group g, String key, Runnable onClick, BooleanSupplier enabled) {
        // The button width is the label's text width plus 14, and its tooltip key is the action
        // key with "_tip" appended.
        Component label = Component.translatable(key);
        g.add(new Button(font().width(label) + 14, 14, label, onClick).enabledWhen(enabled))
                .tooltip(Component.translatable(key + "_tip"));
    }

    /** The search box the block pickers carry - one style, one place. */
    private static TextField searchField(int w) {
        // Only creates and styles the field; the caller adds it to its group before handing it to
        // a picker.
        TextField field = new TextField(w, Component.translatable("terrabrush.ui.search"));
        field.tooltip(Component.translatable("terrabrush.ui.search_tip"));
        return field;
    }

    /** Two tab buttons (mine/game, terrain/all) with one tab held down - click flips it. */
    private static void tabs(Group g, String first, String second, BooleanSupplier secondSelected,
                             Consumer<Boolean> set) {
        // Both tabs are a fixed 70 wide. Exactly one shows pressed, because the second follows
        // secondSelected and the first its negation.
        g.add(new Button(70, 14, Component.translatable(first), () -> set.accept(false))
                .selectedWhen(() -> !secondSelected.getAsBoolean()));
        g.add(new Button(70, 14, Component.translatable(second), () -> set.accept(true))
                .selectedWhen(secondSelected));
    }

    /**
     * Rounds before truncating, so 2.5 shows "3". Math.round rounds halves up, so -2.5 shows "-2".
     */
    private static String whole(double v) {
        return String.valueOf((int) Math.round(v));
    }

    /**
     * The fraction is rounded to a whole percent: 0.4 gives "40%" and 0.05 gives "5%".
     */
    private static String percent(double v) {
        return Math.round(v * 100) + "%";
    }

    /**
     * Shared by the jitter, mask-Y and slope sliders to show their "no limit" end.
     */
    private static String off() {
        return Component.translatable("terrabrush.ui.off").getString();
    }

    private static int worldMinY() {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to -64 while no level is loaded, so the mask sliders still have a range.
        return mc.level == null ? -64 : mc.level.getMinY();
    }

    private static int worldMaxY() {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to 319 while no level is loaded.
        return mc.level == null ? 319 : mc.level.getMaxY();
    }

    /**
     * Builds the strip's first line by appending parts separated by three spaces. For a painting
     * tool without density or build status, with size 5, strength 0.50, falloff 0.25 and a hit at
     * 10, 64, -3, it reads "<tool>   Size 5   Strength 0.50   Falloff 0.25   <shape>   X 10 Y 64 Z
     * -3".
     */
    private static Component statusLine() {
        StringBuilder s = new StringBuilder();
        BrushTool current = BrushSettings.tool();
        s.append(current.displayName().getString());
        // Builder-tool state, if the tool has any.
        String buildStatus = ClientBuild.status(current, ClientEditor.hit());
        // ClientBuild.status may return null for tools with no builder state; in that case nothing
        // is appended.
        if (buildStatus != null) {
            s.append("   ").append(buildStatus);
        }
        if (usesSize()) {
            s.append(String.format(Locale.ROOT, "   Size %d", BrushSettings.size()));
        }
        // For density tools, density is appended here and the strength part of the format below
        // becomes an empty string, so strength is not printed twice or at all.
        if (BrushSettings.usesDensity()) {
            // Density-based tools show their density in place of strength.
            s.append("   Density ").append(EditorUi.percent(BrushSettings.brushPower()));
        }
        if (usesBrush()) {
            s.append(String.format(Locale.ROOT, "%s   Falloff %.2f   %s",
                    BrushSettings.usesDensity() ? "" : String.format(Locale.ROOT, "   Strength %.2f",
                            BrushSettings.strength()),
                    BrushSettings.falloff(),
                    Component.translatable("terrabrush.shape." + BrushSettings.shape().id).getString()));
        }
        // The limit is printed only when one is set and the current tool is one of the height
        // tools.
        if (BrushSettings.targetY() != BrushRequest.NO_TARGET && usesHeight()) {
            s.append("   Limit Y ").append(BrushSettings.targetY());
        }
        if (current == BrushTool.BIOME && BrushSettings.biome() != null) {
            s.append("   Biome ").append(BiomeNames.of(BrushSettings.biome()).getString());
        }
        BlockState paint = BrushSettings.paint();
        // The block name is printed only for SHAPE and LINE, even though other tools also read
        // BrushSettings.paint().
        if (paint != null && (current == BrushTool.SHAPE || current == BrushTool.LINE)) {
            s.append("   Block ").append(paint.getBlock().getName().getString());
        }
        BlockHitResult hit = ClientEditor.hit();
        // ClientEditor.hit() is asked again here, separately from the build-status call above.
        if (hit != null) {
            BlockPos p = hit.getBlockPos();
            s.append(String.format(Locale.ROOT, "   X %d Y %d Z %d", p.getX(), p.getY(), p.getZ()));
        }
        return Component.literal(s.toString());
    }

    private static void resetLayout() {
        // Setting x and y to -1 makes the next render place the side column again at its default
        // spot below the strip. Un-collapsing shows every section's panel again.
        for (Panel p : floating) {
            p.x = -1;
            p.y = -1;
            p.collapsed = false;
        }
        // Drop the saved layout so the default positions apply again.
        UiLayout.delete();
    }

    // ---- rendering + input dispatch ----------------------------------------

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Nothing is built or drawn while the editor is off, so the widget tree appears only on
        // the first active frame.
        if (!ClientEditor.isActive()) {
            return;
        }
        build();
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        int mx = (int) mouseX();
        int my = (int) mouseY();

        // The drag position is applied before layout, so the snap result is then clamped to the
        // screen in the same frame.
        if (dragging != null) {
            dragging.x = mx - dragOffsetX;
            dragging.y = my - dragOffsetY;
            snap(dragging, screenW, screenH);
        } else if (pressed != null) {
            // Keep forwarding drags to the pressed panel, even outside it.
            pressed.mouseDragged(mx, my);
        }

        // Size the info strip to its text (within the screen) and center it at the top.
        int needed = Math.max(infoStatus.naturalWidth(), Math.max(infoHelp.naturalWidth(), infoHelp2.naturalWidth()));
        // The strip fits its widest line plus 12, capped at the screen width minus both edges, and
        // never narrower than 300. A needed width of 350 on a 400-wide screen gives min(396, 362)
        // = 362.
        info.width = Math.max(300, Math.min(screenW - EDGE * 2, needed + 10 + 2));
        for (Label line : new Label[] {infoStatus, infoHelp, infoHelp2}) {
            // Each line is resized to the strip's new inner width every frame, since info.width
            // can change with the text.
            line.setWidth(info.innerWidth());
        }
        // The lines are stacked by hand: the first at 0, the first help line one unit below it,
        // and the second help line directly under that.
        infoStatus.setY(0);
        infoHelp.setY(infoStatus.bottom() + 1);
        infoHelp2.setY(infoHelp.bottom());
        // Integer division centres the strip; an odd leftover unit goes to the right side.
        info.x = (screenW - info.width) / 2;
        info.y = EDGE;

        // Without a position yet, the side column goes below the info strip;
        // its height is limited to what is left of the screen.
        if (side.x < 0) {
            // A negative x means the side column has no position yet, at startup or after
            // resetLayout. It then goes to the left edge, 4 units below the strip.
            side.x = EDGE;
            side.y = info.y + info.height() + 4;
        }
        // The column may use the screen height below its top edge, minus the edge margin; max(0,
        // y) keeps a negative y from adding height. With a screen height of 300 and y = 40, that
        // gives 258.
        side.maxHeight = screenH - Math.max(0, side.y) - EDGE;

        // Every panel is clamped after the drag and default placement, so a saved position from a
        // larger window is pulled back on screen.
        for (Panel p : floating) {
            clamp(p, screenW, screenH);
        }
        // The strip is drawn first and the floating panels over it in list order, with the
        // overlays last on top of everything.
        info.render(g, mx, my);
        for (Panel p : floating) {
            p.render(g, mx, my);
        }
        EditorOverlays.render(g, mx, my, screenW, screenH);
    }

    /** Snap to nearby panel edges / screen edges so panels line up with each other. */
    private static void snap(Panel p, int screenW, int screenH) {
        // Candidate edges for the dragged panel: the screen edges, the line under the strip, and
        // edges of each other panel.
        int w = p.width;
        int h = p.height();
        List<Integer> xs = new ArrayList<>(List.of(EDGE, screenW - w - EDGE));
        // The middle y candidate is the same "below the strip" line render uses for the default
        // column position.
        List<Integer> ys = new ArrayList<>(List.of(EDGE, info.y + info.height() + 4, screenH - h - EDGE));
        for (Panel other : floating) {
            if (other == p) {
                continue;
            }
            // For each other panel: align left edges, sit just right of it, or sit just left of
            // it. Vertically, only top edges are matched.
            xs.add(other.x);
            xs.add(other.x + other.width + EDGE);
            xs.add(other.x - w - EDGE);
            ys.add(other.y);
        }
        p.x = nearest(p.x, xs);
        p.y = nearest(p.y, ys);
    }

    /**
     * Returns the first candidate within SNAP in list order, not the closest one. For value 5,
     * with EDGE = 2 listed first, it returns 2, even if a later candidate were exactly 5.
     */
    private static int nearest(int value, List<Integer> candidates) {
        for (int c : candidates) {
            if (Math.abs(c - value) <= SNAP) {
                return c;
            }
        }
        return value;
    }

    private static void clamp(Panel p, int screenW, int screenH) {
        // Keeps the whole panel width on screen. If the panel is wider than the screen, the max(0,
        // ...) pins it to x = 0.
        p.x = Mth.clamp(p.x, 0, Math.max(0, screenW - p.width));
        // Keeps the panel's top at least 12 units above the bottom, so a strip of it stays
        // reachable even when it is taller than the space left.
        p.y = Mth.clamp(p.y, 0, Math.max(0, screenH - 12));
    }

    /** Whether the mouse is over the info strip or any floating panel. */
    public static boolean isOverUi(double mx, double my) {
        // Before the first active render, the panels do not exist yet, so the mouse is never over
        // the UI.
        if (!built) {
            return false;
        }
        if (info.contains(mx, my)) {
            return true;
        }
        for (Panel p : floating) {
            if (p.contains(mx, my)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a click through the panels, top-most first. Clicks on nothing
     * fall through to world interaction.
     */
    public static boolean mouseClicked(double mx, double my, int button) {
        if (!built) {
            return false;
        }
        // Walks from the end of the list, which is drawn last and so sits on top. The first panel
        // that does not return NONE takes the click.
        for (int i = floating.size() - 1; i >= 0; i--) {
            Panel p = floating.get(i);
            Panel.Click result = p.mouseClicked(mx, my, button);
            if (result == Panel.Click.NONE) {
                continue;
            }
            // Raise the panel to the top.
            floating.remove(i);
            // Removing and re-adding the panel at the end raises it, both for drawing and for the
            // next click.
            floating.add(p);
            // START_DRAG records the grab offset so render can move the panel. Any other result
            // marks the panel as pressed instead.
            if (result == Panel.Click.START_DRAG) {
                dragging = p;
                dragOffsetX = (int) mx - p.x;
                dragOffsetY = (int) my - p.y;
            } else {
                pressed = p; // route this button's release back, wherever the mouse roamed
                // A plain click can change panel state, such as folding a section, so the layout
                // is saved right away.
                UiLayout.save(floating);
            }
            return true;
        }
        // Clicks on the info strip are swallowed too.
        return info.contains(mx, my);
    }

    /**
     * Ends either kind of hold. A finished drag saves the new position, and a pressed panel gets
     * its release even if the mouse has left it.
     */
    public static void mouseReleased() {
        if (dragging != null) {
            dragging = null;
            UiLayout.save(floating);
        }
        if (pressed != null) {
            pressed.mouseReleased();
            pressed = null;
        }
    }

    /** True while a panel is being dragged or held pressed. */
    public static boolean isDragging() {
        // Counts a held press as dragging too, so callers treat a slider being held the same as a
        // panel being moved.
        return dragging != null || pressed != null;
    }

    /**
     * Offers the scroll to the panels top-most first; the first that consumes it wins. Unlike a
     * click, scrolling does not raise the panel.
     */
    public static boolean mouseScrolled(double mx, double my, double delta) {
        if (!built) {
            return false;
        }
        for (int i = floating.size() - 1; i >= 0; i--) {
            if (floating.get(i).mouseScrolled(mx, my, delta)) {
                return true;
            }
        }
        // Scrolling over the info strip is consumed as well.
        return info.contains(mx, my);
    }
}
