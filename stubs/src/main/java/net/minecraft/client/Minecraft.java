// Stand-in for Minecraft's Minecraft client (host API; the host can't be had here).
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The game client: the local player in its level, the options and key mappings, the mouse and
 * keyboard, the GUI. The launcher ticks it 20 times a second and has it draw a frame after each
 * tick, into an image the window's size.
 */
public class Minecraft {
    private static Minecraft instance;

    private List<GuiGraphicsExtractor.DrawnText> frameText = List.of();
    @Nullable
    private WorldView worldView;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final Gui gui;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;

    private final Window window = new Window(1280, 720, 2);
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Consumer<String> console;
    private final BufferedImage frame = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
    @Nullable
    private ClientPacketListener connection;

    /** The client of a new game; {@code console} prints what the player is shown. */
    public Minecraft(Consumer<String> console) {
        instance = this;
        this.console = console;
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public boolean hasShiftDown() {
        return (keyboardHandler.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (keyboardHandler.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean hasAltDown() {
        return (keyboardHandler.modifiers() & GLFW.GLFW_MOD_ALT) != 0;
    }

    /** A screen taking or giving back text input; the stand-in's keyboard always types into the open screen. */
    public void onTextInputFocusChange(Screen screen, boolean focused) {
    }

    /** The texts the last frame's GUI drew, in order. */
    public List<GuiGraphicsExtractor.DrawnText> frameText() {
        return frameText;
    }

    /** The launcher's window draws the world under the GUI; without one the GUI is drawn over the sky. */
    public void setWorldView(WorldView worldView) {
        this.worldView = worldView;
    }

    /** Draws the world as seen from the camera into the frame. */
    public interface WorldView {
        void draw(BufferedImage frame, Camera camera, ClientLevel level);
    }

    /** The frame last drawn. */
    public BufferedImage frame() {
        return frame;
    }

    /** Shows a line to the player; the launcher prints it. */
    public void print(String line) {
        console.accept(line);
    }

    /** The player enters the level; the game holds the cursor. */
    public void joinWorld(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        mouseHandler.grabMouse();
    }

    /** The player leaves the level: listeners hear it first, then the screen closes and the player and level go. */
    public void leaveWorld() {
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        gui.setScreen(null);
        player = null;
        level = null;
        connection = null;
        mouseHandler.releaseMouse();
    }

    /**
     * One client tick: the payloads that came in are handled, then the tick's work between
     * {@link ClientTickEvent.Pre} and {@link ClientTickEvent.Post}: with no screen open, the
     * hotbar keys and the attack, use and pick keys are read, and the player moves by the movement keys.
     */
    public void tick() {
        if (connection != null) connection.handlePending();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        if (player != null && gui.screen() == null) {
            for (KeyMapping slot : options.keyHotbarSlots) {
                while (slot.consumeClick()) {
                    // the stand-in's player holds nothing, so the slot changes nothing
                }
            }
            // Only the event is posted and its result is ignored: no attack, use or pick follows,
            // unlike Minecraft, which acts on the key unless a listener cancels the event.
            for (KeyMapping key : new KeyMapping[] {options.keyAttack, options.keyUse, options.keyPickItem}) {
                while (key.consumeClick()) NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(key));
            }
            player.aiStep();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: {@link RenderFrameEvent.Pre}, the world from the camera at the player's eye (the
     * stand-in draws no 3D: the level events are posted, their geometry goes nowhere), then the GUI.
     */
    public void renderFrame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        Camera camera = gameRenderer.mainCamera();
        if (player != null && level != null) {
            camera.setup(player, options.fov().get());
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                    new PoseStack(), camera));
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = camera.position();
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), new SubmitNodeCollector()));
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, window.getGuiScale());
        if (worldView != null && player != null && level != null) {
            worldView.draw(frame, camera, level);
        } else {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF78A7FF);
        }
        // The partial tick is always zero here, so nothing is interpolated between ticks as
        // Minecraft does.
        gui.render(graphics, DeltaTracker.ZERO);
        graphics.finish();
        frameText = graphics.drawnText();
    }
}
