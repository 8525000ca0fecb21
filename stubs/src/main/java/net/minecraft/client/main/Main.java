// Stand-in for Minecraft's game launcher (the host's part; the host can't be had here).
package net.minecraft.client.main;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Starts the host: loads the mods from the game folder's point of view, posts the lifecycle
 * events, starts the integrated server, logs the player in and joins the client to it (not with
 * {@code --server}), then ticks the server and the client 20 times a second, the client drawing a
 * frame after each tick. Standard input is the chat: a line starting with {@code /} is the
 * player's command, {@code console /...} the console's; a line {@code stop}, or the end of input,
 * stops the game. Keyboard and mouse come in through {@link #pressKey} and the methods after it.
 */
public final class Main {
    private static final int TICKS_PER_CONFIG_CHECK = 20;
    private static volatile Main current;

    private final List<ModContainer> mods;
    private final MinecraftServer server;
    private final ServerPlayer player;
    @Nullable
    private final Minecraft minecraft;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private boolean running = true;

    private Main(Path gameDir, Dist dist, String name, int opLevel) {
        current = this;
        LogCapture.install();
        FMLPaths.setGameDir(gameDir);
        NeoForge.EVENT_BUS.reset();
        NetworkRegistry.reset();
        minecraft = dist == Dist.CLIENT ? new Minecraft(this::print) : null;
        mods = ModLoader.loadMods(dist);
        postToMods(new FMLCommonSetupEvent());
        if (minecraft != null) postToMods(new FMLClientSetupEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        Map<Identifier, IPayloadHandler<?>> clientHandlers = new HashMap<>();
        if (minecraft != null) {
            postToMods(new RegisterKeyMappingsEvent(minecraft.options.keyMappings));
            minecraft.options.keyMappings.forEach(KeyMapping::reset);
            postToMods(new RegisterGuiLayersEvent(minecraft.gui.layers()));
            postToMods(new RegisterClientPayloadHandlersEvent(clientHandlers));
        }
        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"), this::print);
        ServerLifecycleHooks.setCurrentServer(server);
        server.start();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = server.login(name, opLevel);
        if (minecraft != null) {
            // Minecraft joins its integrated server through an in-memory Netty connection. Here
            // the client listener's receive is handed straight to the player's connection instead.
            ClientPacketDistributor.setConnection(player.connection);
            ClientPacketListener connection = new ClientPacketListener(minecraft, clientHandlers);
            ClientLevel level = new ClientLevel(player.level());
            minecraft.joinWorld(level, new LocalPlayer(minecraft, level, player), connection);
            player.connection.setClient(connection::receive);
        }
    }

    /** Starts the host in {@code gameDir} without a window, with the player Dev (op level 4) logged in; the caller ticks it. */
    public static Main start(Path gameDir, Dist dist) {
        return new Main(gameDir, dist, "Dev", 4);
    }

    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of("run");
        Dist dist = Dist.CLIENT;
        String name = "Dev";
        int opLevel = 4;
        List<String> others = new ArrayList<>();
        // Minecraft's own launcher parses named options such as --gameDir and --username. This
        // loop reads --server, --name, --op and --player by hand and takes any other argument as
        // the game folder.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--server" -> dist = Dist.DEDICATED_SERVER;
                case "--name" -> name = args[++i];
                case "--op" -> opLevel = Integer.parseInt(args[++i]);
                case "--player" -> others.add(args[++i]);
                default -> gameDir = Path.of(args[i]);
            }
        }
        Main game = new Main(gameDir, dist, name, opLevel);
        for (String other : others) game.server.login(other, 0);
        GameWindow window = game.minecraft != null && !GraphicsEnvironment.isHeadless() ? GameWindow.open(game.minecraft) : null;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ex) {
                // the end of input stops the game like "stop" does
            }
            lines.add("stop");
        }, "Input reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (game.running) {
            // A real dedicated server reads standard input as console commands. Here a plain line
            // is the player's chat, a line starting with a slash is the player's command, and only
            // the console prefix runs as the console.
            for (String line; game.running && (line = lines.poll()) != null; ) game.input(line);
            if (window != null) window.pollInput(game);
            if (!game.running) break;
            game.tick();
            if (window != null) window.show(game.minecraft.frame());
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        System.exit(0);
    }

    /**
     * One server tick, then one client tick and a frame; once a second, settings files changed
     * on disk are read again.
     */
    public void tick() {
        // Minecraft runs the integrated server on its own thread and draws frames apart from
        // ticks. Here one thread runs one server tick, one client tick and exactly one frame per
        // 50 ms step, so the frame rate equals the tick rate.
        server.tickServer();
        if (server.getTickCount() % TICKS_PER_CONFIG_CHECK == 0) mods.forEach(ModContainer::reloadChangedConfigs);
        if (minecraft != null) {
            minecraft.tick();
            minecraft.renderFrame();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** A line typed into the chat: a command with {@code /}, a console command after {@code console}, or chat. */
    public void input(String line) {
        String text = line.trim();
        if (text.equals("stop")) {
            stop();
        } else if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.player(player), text);
        } else if (text.equals("mods")) {
            openModSettings();
        } else if (text.startsWith("console ")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.console(server), text.substring(8).trim());
        } else if (!text.isEmpty()) {
            // Chat only reaches the output here. In Minecraft it goes to the server, which
            // broadcasts it to every player.
            print("<" + player.getName().getString() + "> " + text);
        }
    }

    /** Stops the game the way the host does: the client leaves, then the server: stopping, players out, the world saved, stopped. */
    public void stop() {
        if (!running) return;
        running = false;
        if (minecraft != null) minecraft.leaveWorld();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer online : List.copyOf(server.getPlayerList().getPlayers())) server.logout(online);
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        print("Stopped");
    }

    /** The host's mod list: opens the settings screen a mod registered. */
    private void openModSettings() {
        if (minecraft == null) {
            print("A dedicated server shows no screens");
            return;
        }
        for (ModContainer mod : mods) {
            // NeoForge's mod list lets the user pick one mod. Here every mod that registered a
            // factory has its screen set in turn, each with the screen before it as parent.
            mod.getCustomExtension(IConfigScreenFactory.class)
                    .ifPresent(factory -> minecraft.gui.setScreen(factory.createScreen(mod, minecraft.gui.screen())));
        }
    }

    /** A key goes down, by its GLFW key code ({@code GLFW_KEY_B}...). */
    public void pressKey(int key) {
        client().keyboardHandler.keyPress(key, GLFW.GLFW_PRESS);
    }

    public void releaseKey(int key) {
        client().keyboardHandler.keyPress(key, GLFW.GLFW_RELEASE);
    }

    /** Each character of the text is typed. */
    public void typeChars(String text) {
        text.codePoints().forEach(client().keyboardHandler::charTyped);
    }

    /** The cursor moves to {@code x, y} in the window (0, 0 top left; the window is 1280 x 720). */
    public void moveMouse(double x, double y) {
        client().mouseHandler.onMove(x, y);
    }

    /** A mouse button goes down: {@code GLFW_MOUSE_BUTTON_LEFT} (0), right (1) or middle (2). */
    public void pressButton(int button) {
        client().mouseHandler.onButton(button, GLFW.GLFW_PRESS);
    }

    public void releaseButton(int button) {
        client().mouseHandler.onButton(button, GLFW.GLFW_RELEASE);
    }

    /** The wheel turns: positive away from the user. */
    public void scroll(double deltaY) {
        client().mouseHandler.onScroll(deltaY);
    }

    private Minecraft client() {
        if (minecraft == null) throw new IllegalStateException("A dedicated server has no client");
        return minecraft;
    }

    /** The local player. */
    public ServerPlayer player() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    public List<ModContainer> mods() {
        return mods;
    }

    /** Everything printed so far: log lines, chat and messages to the player. */
    public List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    private void postToMods(Event event) {
        for (ModContainer mod : mods) mod.getEventBus().post(event);
    }

    /** Keeps each log message in the output of the running host. */
    private static final class LogCapture extends AbstractAppender {
        private static boolean installed;

        private LogCapture() {
            super("HostOutput", null, null, true, Property.EMPTY_ARRAY);
        }

        static synchronized void install() {
            if (installed) return;
            installed = true;
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            LogCapture capture = new LogCapture();
            capture.start();
            context.getConfiguration().getRootLogger().addAppender(capture, null, null);
            context.updateLoggers();
        }

        @Override
        public void append(LogEvent event) {
            Main game = current;
            if (game != null) game.output.add(event.getMessage().getFormattedMessage());
        }
    }
}
