// Stand-in for the game's window (the host's part; the host can't be had here).
package net.minecraft.client.main;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An AWT window showing each frame: the world drawn plainly (a coarse ray cast, each block in its
 * map colour, shaded by the face it shows), the GUI over it. Its keyboard and mouse go to the
 * launcher's input methods on the main thread; F12 opens the mods' settings, closing it stops the game.
 */
final class GameWindow implements Minecraft.WorldView {
    private static final int CELL = 8;
    private static final int REACH = 96;
    private static final int SKY = 0x78A7FF;

    /**
     * Minecraft's window gets GLFW callbacks on its render thread. Here AWT's event thread fills
     * this queue, and pollInput empties it on the game thread, so input reaches the game only
     * between ticks.
     */
    private final Queue<Consumer<Main>> input = new ConcurrentLinkedQueue<>();
    private final Canvas canvas = new Canvas();
    private final int width;
    private final int height;

    private GameWindow(int width, int height) {
        this.width = width;
        this.height = height;
        Frame frame = new Frame("Terra Brush");
        canvas.setPreferredSize(new Dimension(width, height));
        canvas.setFocusTraversalKeysEnabled(false);
        frame.add(canvas);
        frame.pack();
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                input.add(game -> game.input("stop"));
            }
        });
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_F12) {
                    input.add(game -> game.input("mods"));
                    return;
                }
                int key = glfwKey(event);
                if (key != GLFW.GLFW_KEY_UNKNOWN) input.add(game -> game.pressKey(key));
            }

            @Override
            public void keyReleased(KeyEvent event) {
                int key = glfwKey(event);
                if (key != GLFW.GLFW_KEY_UNKNOWN) input.add(game -> game.releaseKey(key));
            }

            @Override
            public void keyTyped(KeyEvent event) {
                char typed = event.getKeyChar();
                if (typed >= ' ' && typed != KeyEvent.CHAR_UNDEFINED && typed != 127
                        && (event.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0) {
                    input.add(game -> game.typeChars(String.valueOf(typed)));
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent event) {
                double x = event.getX();
                double y = event.getY();
                input.add(game -> game.moveMouse(x, y));
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                mouseMoved(event);
            }

            @Override
            public void mousePressed(MouseEvent event) {
                canvas.requestFocusInWindow();
                int button = glfwButton(event);
                if (button >= 0) input.add(game -> game.pressButton(button));
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                int button = glfwButton(event);
                if (button >= 0) input.add(game -> game.releaseButton(button));
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                double delta = -event.getPreciseWheelRotation();
                input.add(game -> game.scroll(delta));
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addMouseWheelListener(mouse);
        frame.setVisible(true);
        canvas.requestFocusInWindow();
    }

    /** Opens the window at the client's size and has the client draw the world through it. */
    static GameWindow open(Minecraft minecraft) {
        GameWindow window = new GameWindow(minecraft.getWindow().getScreenWidth(), minecraft.getWindow().getScreenHeight());
        minecraft.setWorldView(window);
        return window;
    }

    /** Hands the keys and mouse moves that came in since the last frame to the game. */
    void pollInput(Main game) {
        for (Consumer<Main> event; (event = input.poll()) != null; ) event.accept(game);
    }

    void show(BufferedImage frame) {
        Graphics graphics = canvas.getGraphics();
        if (graphics == null) return;
        graphics.drawImage(frame, 0, 0, width, height, null);
        graphics.dispose();
    }

    /** One ray per cell of {@link #CELL} pixels, up to {@link #REACH} blocks long. */
    @Override
    public void draw(BufferedImage frame, Camera camera, ClientLevel level) {
        // Minecraft renders chunks on the GPU as textured, lit block models. This stub casts one
        // ray per CELL-sized square and fills the square with one map colour, so the picture only
        // hints at block shapes.
        Vec3 eye = camera.position();
        Vector3f forward = camera.forwardVector();
        Vector3f up = camera.upVector();
        Vector3f left = camera.leftVector();
        double tan = Math.tan(Math.toRadians(camera.getFov()) / 2);
        double aspect = (double) frame.getWidth() / frame.getHeight();
        for (int py = 0; py < frame.getHeight(); py += CELL) {
            for (int px = 0; px < frame.getWidth(); px += CELL) {
                double sx = (2.0 * (px + CELL / 2.0) / frame.getWidth() - 1) * tan * aspect;
                double sy = (1 - 2.0 * (py + CELL / 2.0) / frame.getHeight()) * tan;
                double dx = forward.x - left.x * sx + up.x * sy;
                double dy = forward.y - left.y * sx + up.y * sy;
                double dz = forward.z - left.z * sx + up.z * sy;
                int rgb = cast(level, eye, dx, dy, dz);
                for (int y = py; y < Math.min(py + CELL, frame.getHeight()); y++) {
                    for (int x = px; x < Math.min(px + CELL, frame.getWidth()); x++) frame.setRGB(x, y, 0xFF000000 | rgb);
                }
            }
        }
    }

    /** The colour the ray meets: the first block with a map colour, shaded by its face and faded with distance. */
    private static int cast(ClientLevel level, Vec3 eye, double dx, double dy, double dz) {
        double scale = REACH / Math.sqrt(dx * dx + dy * dy + dz * dz);
        BlockHitResult hit = level.clip(eye, new Vec3(eye.x + dx * scale, eye.y + dy * scale, eye.z + dz * scale),
                state -> !state.isAir() && color(state) != 0);
        if (hit.getType() == HitResult.Type.MISS) return SKY;
        double shade = switch (hit.getDirection().getAxis()) {
            case X -> 0.8;
            case Y -> 1;
            case Z -> 0.65;
        };
        double fog = Math.min(1, Math.sqrt(hit.getBlockPos().distToCenterSqr(eye)) / REACH);
        return mix(color(level.getBlockState(hit.getBlockPos())), shade, fog);
    }

    private static int color(BlockState state) {
        return state.getMapColor(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).col;
    }

    private static int mix(int color, double shade, double fog) {
        int r = (int) ((color >> 16 & 0xFF) * shade * (1 - fog) + (SKY >> 16 & 0xFF) * fog);
        int g = (int) ((color >> 8 & 0xFF) * shade * (1 - fog) + (SKY >> 8 & 0xFF) * fog);
        int b = (int) ((color & 0xFF) * shade * (1 - fog) + (SKY & 0xFF) * fog);
        return r << 16 | g << 8 | b;
    }

    private static int glfwButton(MouseEvent event) {
        // GLFW also reports buttons beyond the third; here any AWT button other than the first
        // three maps to -1 and is dropped.
        return switch (event.getButton()) {
            case MouseEvent.BUTTON1 -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            case MouseEvent.BUTTON2 -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            case MouseEvent.BUTTON3 -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            default -> -1;
        };
    }

    /** AWT's key code as GLFW's; letters, digits and most punctuation share their codes. */
    private static int glfwKey(KeyEvent event) {
        // GLFW hands Minecraft a key code for every key. This mapping covers only the keys listed,
        // and every other key gives GLFW_KEY_UNKNOWN and is dropped, so keys such as Home, End,
        // Page Up or Insert never reach the game.
        int code = event.getKeyCode();
        boolean right = event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z || code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) return code;
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) return GLFW.GLFW_KEY_F1 + code - KeyEvent.VK_F1;
        if (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9) return GLFW.GLFW_KEY_KP_0 + code - KeyEvent.VK_NUMPAD0;
        return switch (code) {
            case KeyEvent.VK_SPACE, KeyEvent.VK_COMMA, KeyEvent.VK_MINUS, KeyEvent.VK_PERIOD, KeyEvent.VK_SLASH,
                    KeyEvent.VK_SEMICOLON, KeyEvent.VK_EQUALS, KeyEvent.VK_OPEN_BRACKET, KeyEvent.VK_BACK_SLASH,
                    KeyEvent.VK_CLOSE_BRACKET -> code;
            case KeyEvent.VK_QUOTE -> GLFW.GLFW_KEY_APOSTROPHE;
            case KeyEvent.VK_BACK_QUOTE -> GLFW.GLFW_KEY_GRAVE_ACCENT;
            case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
            case KeyEvent.VK_ENTER -> event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
                    ? GLFW.GLFW_KEY_KP_ENTER : GLFW.GLFW_KEY_ENTER;
            case KeyEvent.VK_TAB -> GLFW.GLFW_KEY_TAB;
            case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_DELETE -> GLFW.GLFW_KEY_DELETE;
            case KeyEvent.VK_RIGHT -> GLFW.GLFW_KEY_RIGHT;
            case KeyEvent.VK_LEFT -> GLFW.GLFW_KEY_LEFT;
            case KeyEvent.VK_DOWN -> GLFW.GLFW_KEY_DOWN;
            case KeyEvent.VK_UP -> GLFW.GLFW_KEY_UP;
            case KeyEvent.VK_SHIFT -> right ? GLFW.GLFW_KEY_RIGHT_SHIFT : GLFW.GLFW_KEY_LEFT_SHIFT;
            case KeyEvent.VK_CONTROL -> right ? GLFW.GLFW_KEY_RIGHT_CONTROL : GLFW.GLFW_KEY_LEFT_CONTROL;
            case KeyEvent.VK_ALT -> right ? GLFW.GLFW_KEY_RIGHT_ALT : GLFW.GLFW_KEY_LEFT_ALT;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }
}
