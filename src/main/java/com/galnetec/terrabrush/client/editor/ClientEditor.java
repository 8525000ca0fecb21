package com.galnetec.terrabrush.client.editor;

import com.mojang.blaze3d.platform.InputConstants;
import com.galnetec.terrabrush.client.ClientEditorState;
import com.galnetec.terrabrush.client.gui.EditorOverlays;
import com.galnetec.terrabrush.client.gui.EditorUi;
import com.galnetec.terrabrush.client.render.Gizmos;
import com.galnetec.terrabrush.network.BrushApplyPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.HistoryPayload;
import com.galnetec.terrabrush.network.MobPayload;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.StampTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Client side of the editor: owns the editor toggle, mouse capture and brush application. */
@EventBusSubscriber(modid = "terrabrush", value = Dist.CLIENT)
public final class ClientEditor {

    private ClientEditor() {}

    public static final String KEY_CATEGORY = "key.category.terrabrush.main";

    public static final KeyMapping TOGGLE_KEY = new KeyMapping("key.terrabrush.toggle_editor",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, KEY_CATEGORY);
    public static final KeyMapping UNDO_KEY = new KeyMapping("key.terrabrush.undo",
        KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, KEY_CATEGORY);
    public static final KeyMapping REDO_KEY = new KeyMapping("key.terrabrush.redo",
        KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, KEY_CATEGORY);
    public static final KeyMapping HELP_KEY = new KeyMapping("key.terrabrush.help",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, KEY_CATEGORY);
    /** Hold to open the quick picker under the cursor. Bound to R by default. */
    public static final KeyMapping PICKER_KEY = new KeyMapping("key.terrabrush.picker",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, KEY_CATEGORY);

    /** Ticks between paint dabs while the button is held. */
    private static final int DAB_INTERVAL_TICKS = 3;

    private static boolean active;
    private static boolean rotating;
    private static boolean painting;
    private static int ticksSinceDab;
    /** Client-local id of the current paint stroke, sent with every request. */
    private static int strokeId;
    /** The stroke the cached stamp centre belongs to; a new stroke re-picks a fresh centre. */
    private static int stampStroke = -1;
    private static BlockPos stampAt;
    private static double lastMouseX;
    private static double lastMouseY;
    private static @Nullable BlockHitResult hit;

    public static boolean isActive() {
        return active;
    }

    /**
     * The block the cursor is aimed at this frame, or {@code null} when off-target or over the UI.
     * Raycast in the render frame.
     */
    public static @Nullable BlockHitResult hit() {
        return hit;
    }

    @SubscribeEvent
    static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
        event.register(UNDO_KEY);
        event.register(REDO_KEY);
        event.register(HELP_KEY);
        event.register(PICKER_KEY);
    }

    @SubscribeEvent
    static void registerHud(RegisterGuiLayersEvent event) {
        event.registerBelow(VanillaGuiLayers.OVERLAY_MESSAGE,
            Identifier.fromNamespaceAndPath("terrabrush", "editor_ui"), EditorUi::render);
    }

    /** Switch the editor on or off; an active editor releases the mouse cursor. */
    public static void setActive(boolean value) {
        if (active == value) return;
        active = value;
        if (value) {
            // Re-push client-side data to the server on entering the editor.
            ClientSchematics.refresh();
            HeightmapFiles.HEIGHTMAPS.resend();
            HeightmapFiles.BRUSHES.resend();
            AutoPaintSettings.resend();
            BrushPresets.loadLastOnce();
        } else {
            BrushPresets.saveLast();
        }
        // Both switching on and switching off drop transient drag, stroke and hover state.
        rotating = false;
        painting = false;
        hit = null;
        EditorOverlays.closeHelp();
        OtherEditors.clear();
        var mc = Minecraft.getInstance();
        // While a screen is open, that screen owns the cursor, so it is left alone.
        if (mc.gui.screen() == null) {
            if (active) {
                mc.mouseHandler.releaseMouse();
            } else {
                mc.mouseHandler.grabMouse();
            }
        }
    }

    /** Leaving the world drops all editor state. */
    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Presets are saved only if the editor was on; otherwise state the user never touched
        // would overwrite them.
        if (active) BrushPresets.saveLast();
        active = false;
        rotating = false;
        painting = false;
        hit = null;
        ClientBuild.reset();
    }

    /** While the editor is active, hotbar keys pick brush tools instead of hotbar slots. */
    @SubscribeEvent
    static void onClientTickPre(ClientTickEvent.Pre event) {
        var mc = Minecraft.getInstance();
        // Runs before the vanilla tick handles the hotbar keys. Consuming the clicks here keeps
        // the selected slot unchanged.
        if (!active || mc.player == null || mc.gui.screen() != null) return;
        KeyMapping[] slots = mc.options.keyHotbarSlots;
        for (int i = 0; i < slots.length; i++) {
            // Every queued press is applied and the last one wins. Slots with no tool leave the
            // current tool unchanged.
            while (slots[i].consumeClick()) {
                BrushTool picked = BrushTool.bySlot(i);
                if (picked != null) BrushSettings.setTool(picked);
            }
        }
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Only a request is sent. The local active flag is not changed here.
        while (TOGGLE_KEY.consumeClick()) {
            if (active) {
                ClientPacketDistributor.sendToServer(new EditorModePayload(false));
            } else if (ClientEditorState.isAllowed()) {
                ClientPacketDistributor.sendToServer(new EditorModePayload(true));
            } else {
                mc.player.sendOverlayMessage(Component.translatable("terrabrush.editor.not_allowed"));
            }
        }
        while (UNDO_KEY.consumeClick()) {
            if (active) ClientPacketDistributor.sendToServer(new HistoryPayload(false));
        }
        while (REDO_KEY.consumeClick()) {
            if (active) ClientPacketDistributor.sendToServer(new HistoryPayload(true));
        }
        while (HELP_KEY.consumeClick()) {
            if (active) EditorOverlays.toggleHelp();
        }
        // The picker follows the key's held state.
        if (active && mc.gui.screen() == null) {
            var win = mc.getWindow();
            if (PICKER_KEY.isDown()) {
                EditorOverlays.openPicker((int) EditorUi.mouseX(),
                    (int) EditorUi.mouseY(),
                    win.getGuiScaledWidth(), win.getGuiScaledHeight());
            } else {
                EditorOverlays.closePicker(
                    EditorUi.mouseX(),
                    EditorUi.mouseY());
            }
        }
        // Drain queued picker clicks; only the held state matters.
        while (PICKER_KEY.consumeClick()) { /* held-state only */ }

        // The editor needs a free cursor; release it if something grabbed it.
        if (active && mc.gui.screen() == null && mc.mouseHandler.isMouseGrabbed()) {
            mc.mouseHandler.releaseMouse();
        }

        if (active) {
            FlySpeed.apply(mc.player);
            OtherEditors.tick(hit);
        }

        // Opening a screen or leaving the editor ends the stroke. Returning does not resume
        // painting without a new press.
        if (painting) {
            if (active && mc.gui.screen() == null) {
                // Together with the reset in dab(), this dabs every third tick while the button is
                // held. The first dab of a stroke fires on the press itself.
                if (++ticksSinceDab >= DAB_INTERVAL_TICKS) {
                    dab(mc);
                }
            } else {
                painting = false;
            }
        }
    }

    /** One brush application at the current cursor hit. */
    private static void dab(Minecraft mc) {
        // The counter resets before the hit check, so a dab with no target still waits a full
        // interval.
        ticksSinceDab = 0;
        if (hit == null) return;

        // Tools that need a selection stop the stroke instead of sending requests the server
        // can only reject.
        var tool = BrushSettings.tool();
        var paint = BrushSettings.paint();
        String missing = switch (tool) {
            // Paint needs either a single paint block or at least one paint layer.
            case PAINT -> paint == null && BrushSettings.paintLayers().isEmpty() ? "terrabrush.editor.pick_paint" : null;
            case TREES -> BrushSettings.species().isEmpty() && BrushSettings.modTrees().isEmpty() ? "terrabrush.editor.pick_trees" : null;
            case PLANTS -> BrushSettings.plants().isEmpty() ? "terrabrush.editor.pick_plants" : null;
            case BIOME -> BrushSettings.biome() == null ? "terrabrush.editor.pick_biome" : null;
            default -> null;
        };
        if (missing != null) {
            mc.player.sendOverlayMessage(Component.translatable(missing));
            painting = false;
            return;
        }

        BlockPos strokeCenter = hit.getBlockPos();
        // Jitter offsets each dab randomly within jitter * size of the cursor.
        double jitter = BrushSettings.jitter();
        // STAMP is excluded because its centre is pinned per stroke further down.
        if (jitter > 0 && tool != BrushTool.STAMP && mc.level != null) {
            double range = jitter * BrushSettings.size();
            double angle = mc.level.getRandom().nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads offsets evenly over the disc's
            // area rather than bunching them near the cursor. For example, jitter 0.5 and size 10
            // give a range of 5, so offsets reach at most 5 blocks.
            double distance = Math.sqrt(mc.level.getRandom().nextDouble()) * range;
            int jx = strokeCenter.getX() + (int) Math.round(Math.cos(angle) * distance);
            int jz = strokeCenter.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // Sample the landing column's own surface; only follow jitters that land near the
            // cursor's height.
            int jy = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, jx, jz) - 1;
            // The allowed height difference is at least 8 blocks and grows with the brush. Size 4
            // allows 8 and size 20 allows 20. A jitter landing on a cliff or in a pit is dropped
            // and the dab stays on the cursor.
            if (Math.abs(jy - strokeCenter.getY()) <= Math.max(8, BrushSettings.size())) {
                strokeCenter = new BlockPos(jx, jy, jz);
            }
        }

        // A terrain stamp needs a picked heightmap; fail here (client-side) instead of on every
        // dab at the server.
        if (tool == BrushTool.STAMP && BrushSettings.stampKind() == StampTools.IMAGE) {
            if (HeightmapFiles.HEIGHTMAPS.picked() == null) {
                mc.player.sendOverlayMessage(
                    Component.translatable("terrabrush.ui.heightmap_pick"));
                painting = false;
                return;
            }
            HeightmapFiles.HEIGHTMAPS.ensureSent();
        }
        if (BrushSettings.shape() == BrushShape.IMAGE) {
            HeightmapFiles.BRUSHES.ensureSent();
        }
        if (tool == BrushTool.AUTOPAINT) AutoPaintSettings.ensureSent();
        // Stamp-once: the first dab of a stroke picks the centre; follow-up dabs re-stamp the
        // same spot.
        if (tool == BrushTool.STAMP) {
            // A new stroke id, or no cached centre yet, adopts this dab's centre. Later dabs in
            // the same stroke reuse it, so holding the button re-stamps one spot.
            if (stampStroke != strokeId || stampAt == null) {
                stampStroke = strokeId;
                stampAt = strokeCenter;
            }
            strokeCenter = stampAt;
        }

        // MOBS is an entity tool and has its own payload.
        if (tool == BrushTool.MOBS) {
            List<Identifier> kinds = new ArrayList<>();
            for (EntityType<?> type : BrushSettings.mobTypes()) {
                kinds.add(BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
            // In removal mode an empty kind list is allowed.
            if (kinds.isEmpty() && !BrushSettings.mobRemove()) {
                mc.player.sendOverlayMessage(Component.translatable("terrabrush.editor.pick_mobs"));
                painting = false;
                return;
            }
            ClientPacketDistributor.sendToServer(new MobPayload(
                strokeCenter, BrushSettings.size(), (float) BrushSettings.strength(),
                BrushSettings.mobRemove(), kinds, strokeId));
            // MOBS sends only the mob payload and never a BrushApplyPayload.
            return;
        }

        var request = new BrushRequest(tool, strokeCenter, BrushSettings.size(),
            (float) BrushSettings.strength(), BrushSettings.targetY(), Optional.ofNullable(paint),
            BrushSettings.mask(), BrushSettings.plantSettings(),
            Optional.ofNullable(BrushSettings.biome()), BrushSettings.biomeParts(),
            BrushSettings.style(), BrushSettings.toolMode(), strokeId, BrushSettings.mirror());
        ClientPacketDistributor.sendToServer(new BrushApplyPayload(request));
    }

    /**
     * Sample the block under the cursor into the brush settings: surface level, material and
     * biome.
     */
    private static void pick(Minecraft mc) {
        // Ctrl+pick clears the target level instead of adopting one.
        if (mc.hasControlDown()) {
            BrushSettings.clearHeight();
            mc.player.sendOverlayMessage(
                Component.translatable("terrabrush.editor.height_cleared"));
            return;
        }
        if (hit == null || mc.level == null) return;
        var pos = hit.getBlockPos();
        var state = mc.level.getBlockState(pos);
        BrushSettings.pick(pos.getY(), state);
        if (BrushSettings.tool() == BrushTool.PAINT
                && !state.isAir()) {
            // With the paint tool the picked block is also added as a paint layer.
            BrushSettings.addPaintLayer(state.getBlock());
        }
        var biome = mc.level.getBiome(pos);
        biome.unwrapKey().ifPresent(BrushSettings::setBiome);
        mc.player.sendOverlayMessage(Component.translatable(
            "terrabrush.editor.picked_biome", pos.getY(),
            state.getBlock().getName(), BiomeNames.of(biome)));
    }

    /** Mouse buttons while the editor is active: left uses the tool, right rotates, middle picks. */
    @SubscribeEvent
    static void onMouseButton(InputEvent.MouseButton.Pre event) {
        var mc = Minecraft.getInstance();
        if (!active || mc.gui.screen() != null) return;

        // Any action other than a press, including a release, is treated as a release.
        boolean press = event.getAction() == GLFW.GLFW_PRESS;
        // The active editor swallows every mouse button.
        event.setCanceled(true);
        // While the picker is open, any press closes it.
        if (EditorOverlays.pickerOpen() && press) {
            EditorOverlays.closePicker(
                EditorUi.mouseX(),
                EditorUi.mouseY());
            return;
        }
        // A press outside the open help panel closes it without also using the tool.
        if (press
            && EditorOverlays.helpOpen()
            && !EditorUi.isOverUi(
                EditorUi.mouseX(),
                EditorUi.mouseY())) {
            EditorOverlays.closeHelp();
            return;
        }
        // A release also falls through to the switch below, so it still stops painting, ends
        // rotation and finishes a select drag.
        if (!press) {
            EditorUi.mouseReleased();
        } else {
            // A left press handled by the UI must not also reach the world.
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && EditorUi.mouseClicked(
                    EditorUi.mouseX(),
                    EditorUi.mouseY(), event.getButton())) {
                return;
            }
            // While picking the mirror origin, a left click sets it instead of using the tool.
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && BrushSettings.isPickingMirror()) {
                // With no target, the click is consumed and the origin stays as it was.
                if (hit != null) {
                    BrushSettings.setMirrorOrigin(hit.getBlockPos());
                    mc.player.sendOverlayMessage(
                        Component.translatable("terrabrush.editor.mirror_set",
                            hit.getBlockPos().getX(), hit.getBlockPos().getZ()));
                }
                return;
            }
        }
        switch (event.getButton()) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT -> {
                var clickTool = BrushSettings.tool();
                if (clickTool.isClickTool()) {
                    // Select presses start a drag that resolves on release; other click tools
                    // act on press.
                    if (press && clickTool == BrushTool.SELECT) {
                        ClientBuild.pressSelect(mc, hit);
                    } else if (press && hit != null) {
                        ClientBuild.click(mc, clickTool, hit);
                    } else if (!press) {
                        ClientBuild.release(mc);
                    }
                } else if (press) {
                    // Stroke ids stay positive: 0 is the value before any press and the counter
                    // wraps from Integer.MAX_VALUE back to 1. A new stroke therefore never equals
                    // the initial stampStroke of -1, so the first STAMP dab of every stroke picks
                    // a fresh centre.
                    strokeId = strokeId == Integer.MAX_VALUE ? 1 : strokeId + 1;
                    painting = true;
                    dab(mc);
                } else {
                    painting = false;
                }
            }
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> {
                rotating = press;
                // The last position is reset on both press and release. Otherwise the first
                // rotating frame would turn by the whole distance the mouse moved since the
                // previous drag.
                lastMouseX = mc.mouseHandler.xpos();
                lastMouseY = mc.mouseHandler.ypos();
            }
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> {
                if (press) pick(mc);
            }
            default -> { }
        }
    }

    /** Scroll goes to the UI first, then to the select tool's adjustments; Ctrl changes the brush
     *  size and Alt the brush power. Otherwise scroll is swallowed while the editor is active. */
    @SubscribeEvent
    static void onScroll(InputEvent.MouseScrollingEvent event) {
        var mc = Minecraft.getInstance();
        if (!active || mc.gui.screen() != null) return;
        // Only the direction of the scroll counts. A delta of 3.0 becomes one click and -0.5
        // becomes minus one. A zero delta returns without cancelling, so the event passes on.
        int clicks = (int) Math.signum(event.getScrollDeltaY());
        if (clicks == 0) return;

        if (EditorUi.mouseScrolled(
                EditorUi.mouseX(),
                EditorUi.mouseY(), clicks)) {
            event.setCanceled(true);
            return;
        }
        if (BrushSettings.tool() == BrushTool.SELECT) {
            boolean done;
            // In paste mode every scroll goes to the paste adjustment, with Ctrl passed as a flag,
            // and Alt and Shift have no separate meaning.
            if (ClientBuild.pasteMode()) {
                done = ClientBuild.scroll(clicks, mc.hasControlDown());
            } else if (mc.hasAltDown()) {
                done = ClientBuild.scroll(clicks, false);
            } else if (mc.hasControlDown()) {
                done = ClientBuild.scroll(clicks, true);
            } else if (mc.hasShiftDown()) {
                done = ClientBuild.grow(clicks);
            } else {
                done = false;
            }
            if (done) {
                event.setCanceled(true);
                return;
            }
        }
        // Ctrl = brush size, Alt = brush power; plain scroll does nothing.
        if (mc.hasControlDown()) {
            BrushSettings.changeSize(clicks);
            EditorOverlays.brushChanged();
            event.setCanceled(true);
        } else if (mc.hasAltDown()) {
            // Each scroll click changes brush power by 0.05.
            BrushSettings.changeBrushPower(clicks * BrushSettings.STRENGTH_STEP);
            EditorOverlays.brushChanged();
            event.setCanceled(true);
        } else {
            // Scroll is cancelled here too, so plain scrolling never changes the hotbar slot while
            // the editor is on.
            event.setCanceled(true);
        }
    }

    /** While the editor is active, vanilla attack/use/pick keys do nothing. */
    @SubscribeEvent
    static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (active) {
            event.setCanceled(true);
            // Prevents the arm swing animation that the cancelled interaction would otherwise
            // show.
            event.setSwingHand(false);
        }
    }

    /** Per render frame: free-look while RMB is held, and the cursor raycast for previews. */
    @SubscribeEvent
    static void onFrame(RenderFrameEvent.Pre event) {
        var mc = Minecraft.getInstance();
        // Cleared before the active check, so gizmos from the last frame disappear as soon as the
        // editor is switched off.
        Gizmos.clear();
        if (!active || mc.player == null || mc.level == null) return;

        if (rotating && mc.gui.screen() == null) {
            double mx = mc.mouseHandler.xpos();
            double my = mc.mouseHandler.ypos();
            double dx = mx - lastMouseX;
            double dy = my - lastMouseY;
            lastMouseX = mx;
            lastMouseY = my;
            // This uses the same cubic curve as vanilla mouse look. Sensitivity 0.5 gives factor
            // 0.5, and 0.5³ × 8 = 1.0 degree per pixel of mouse movement.
            double factor = mc.options.sensitivity().get() * 0.6 + 0.2;
            double sensitivity = factor * factor * factor * 8;
            double invert = mc.options.invertYMouse().get() ? -1 : 1;
            mc.player.turn(dx * sensitivity, dy * sensitivity * invert);
        }

        // No world target while the cursor is over or dragging the UI.
        boolean overUi = EditorUi.isDragging()
            || EditorUi.isOverUi(
                EditorUi.mouseX(),
                EditorUi.mouseY());
        // Over the UI or under a screen the hit is null. Dabs and click tools then have nothing to
        // act on.
        hit = mc.gui.screen() == null && !overUi ? CursorRaycast.pick(mc) : null;

        var tool = BrushSettings.tool();
        // SHAPE is a click tool but still previews the brush footprint.
        if (hit != null && (!tool.isClickTool() || tool == BrushTool.SHAPE)) {
            BrushPreview.emit(mc.level, hit, BrushSettings.size(), BrushSettings.brushPower());
            // Mirrored copies of the cursor footprint.
            for (var echo : BrushSettings.mirror().centers(hit.getBlockPos(), mc.level)) {
                // Echoes that fall on the cursor itself are skipped so the footprint is not drawn
                // twice.
                if (!echo.equals(hit.getBlockPos())) {
                    BrushPreview.emit(mc.level, echo, BrushSettings.size(), BrushSettings.brushPower());
                }
            }
        }
        BrushPreview.emitMirrorLines(mc.level);
        if (tool == BrushTool.LIGHTS && hit != null) {
            BrushPreview.emitLights(mc.level, hit.getBlockPos(), BrushSettings.size());
        }
        // Biome overlay around the cursor, or around the player when nothing is aimed at.
        if (tool == BrushTool.BIOME && BrushSettings.showBiomes()) {
            BiomeOverlay.emit(mc.level, hit != null ? hit.getBlockPos() : mc.player.blockPosition());
        }
        // Called even with a null hit, so a drag in progress is updated when the cursor moves
        // off-target.
        ClientBuild.drag(mc, hit);
        ClientBuild.emitPreview(tool, hit);
        OtherEditors.emit();
        ClientProtection.emit();
        ClientEditPreview.emit();
    }

    /** Hide the crosshair while the editor is up. */
    @SubscribeEvent
    static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (active && event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            event.setCanceled(true);
        }
    }
}
