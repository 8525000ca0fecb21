/*
 * Drives a running client through the editor the way a user would, each test starting from the
 * plain brush the base class sets and most of them opening the editor with B first. Inputs go
 * through the game's key, button, scroll and mouse calls, and a tick lets client and server act on
 * them. Assertions then read the client statics in ClientEditor, BrushSettings, ClientBuild and
 * ClientHistory, or the server world through ground(). Server answers are imitated by sending
 * payloads on the player's connection and ticking once. The logout test restarts the game in the
 * same directory and assigns new game and level fields, which the tests after it then use.
 */
package com.galnetec.terrabrush.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_1;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_4;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_B;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_R;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_W;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_Y;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_Z;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.client.editor.BrushPresets;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.client.editor.FlySpeed;
import com.galnetec.terrabrush.network.ClipboardInfoPayload;
import com.galnetec.terrabrush.network.EditorStatePayload;
import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

/** The editor on the client: its key, the server's answers, strokes, undo, wheel, pick, free look, picker, logout. */
class ClientEditorTest extends EditorHostTest {

    /**
     * In normal play the client grabs the mouse, so a grabbed mouse means the editor is off; an
     * open editor releases it so the cursor can move over the world and the UI.
     */
    private static boolean mouseHeld() {
        return Minecraft.getInstance().mouseHandler.isMouseGrabbed();
    }

    @Test
    void bAsksTheServerAndItsAnswerTurnsTheEditorOnAndOff() {
        ServerPlayer dev = game.player();
        // One tick first, so the client has grabbed the mouse before B is pressed.
        game.tick();
        assertTrue(mouseHeld());
        tap(GLFW_KEY_B);
        assertFalse(ClientEditor.isActive(), "only a request went out");
        // The editor turns on only with the server's answer, one tick after the press, and the
        // server has moved the player to spectator by then.
        game.tick();
        assertTrue(ClientEditor.isActive());
        assertEquals(GameType.SPECTATOR, dev.gameMode());
        assertFalse(mouseHeld(), "the editor frees the mouse");

        tap(GLFW_KEY_B);
        game.tick();
        assertFalse(ClientEditor.isActive());
        assertEquals(GameType.CREATIVE, dev.gameMode());
        assertTrue(mouseHeld());

        // Without access B only says so.
        game.input("console /deop Dev");
        // The tick lets the console command run before B is tried again.
        game.tick();
        tap(GLFW_KEY_B);
        game.tick();
        assertFalse(ClientEditor.isActive());
        assertEquals(GameType.CREATIVE, dev.gameMode());
        // Exactly one overlay message for the one refused press.
        assertEquals(1, printed(OVERLAY + "You are not allowed to use the Terra Brush editor"));
    }

    /** How far a key held for 20 ticks moves the player, once the fly speed is applied. */
    private double flown(int key, double percent) {
        // The percent is set and a tick runs before the start point is read, so the whole measured
        // run uses the new speed.
        FlySpeed.setPercent(percent);
        game.tick();
        var from = game.player().position();
        game.pressKey(key);
        // Twenty ticks at Minecraft's twenty a second are one second of flight, so the distance
        // returned is a speed in blocks per second.
        game.tick(20);
        game.releaseKey(key);
        return game.player().position().distanceTo(from);
    }

    @Test
    void wFliesTheEditorForwardAtItsFlySpeedAndSpaceRaisesIt() {
        openEditor();
        ServerPlayer dev = game.player();
        double z = dev.getZ();
        // The half-speed run goes first, and the full-speed run that follows must cover twice its
        // distance.
        double half = flown(GLFW_KEY_W, 0.5);
        assertTrue(dev.getZ() > z, "forward along the yaw, south");
        assertEquals(flown(GLFW_KEY_W, 1) / 2, half, 1e-6);
        // Height is read after both forward runs, so only the Space run counts toward the ten
        // blocks.
        double y = dev.getY();
        flown(GLFW_KEY_SPACE, 1);
        assertEquals(y + 10, dev.getY(), 1e-3, "ten blocks a second at the normal speed");
    }

    @Test
    void theServersStateCapsTheBrushAndADeniedStateTurnsTheEditorOff() {
        openEditor();
        // A size of 30 drops to 12 once this state arrives, so the payload's 12 works as the brush
        // size limit here.
        BrushSettings.setSize(30);
        game.player().connection.send(new EditorStatePayload(true, 12, 64, 20_000, 50));
        game.tick();
        assertEquals(12, BrushSettings.size());

        // The denied state closes the editor and gives the mouse back, as closing with B does.
        game.player().connection.send(EditorStatePayload.DENIED);
        game.tick();
        assertFalse(ClientEditor.isActive());
        assertTrue(mouseHeld());
    }

    @Test
    void holdingTheLeftButtonRaisesTheGroundUnderTheCursor() {
        openEditor();
        List<BrushTool> keyed = new ArrayList<>();
        // GLFW_KEY_1 to GLFW_KEY_9 are consecutive codes, so GLFW_KEY_1 + i walks the number keys
        // in order; each tap's tick applies the choice before it is read.
        for (int i = 0; i < 9; i++) {
            tap(GLFW_KEY_1 + i);
            keyed.add(BrushSettings.tool());
        }
        assertEquals(List.of(BrushTool.RAISE, BrushTool.LOWER, BrushTool.FLATTEN, BrushTool.SMOOTH, BrushTool.PAINT,
                BrushTool.TREES, BrushTool.PLANTS, BrushTool.BIOME, BrushTool.WATER), keyed);
        // Back to Raise before the stroke, since the loop left Water chosen.
        tap(GLFW_KEY_1);
        assertEquals(BrushTool.RAISE, BrushSettings.tool());

        // Hanging at y 100 and looking straight down puts the ground under the window's centre
        // pixel, 640 by 360.
        lookDown(0.5, 100, 0.5);
        BlockPos under = aim(640, 360);
        int before = ground(under);
        game.pressButton(LEFT);
        // Two ticks give the first change, and six more with the button held must raise the column
        // further, so the stroke keeps applying while the button is down.
        game.tick(2);
        int first = ground(under);
        game.tick(6);
        int held = ground(under);
        game.releaseButton(LEFT);
        settle();
        int raised = ground(under);
        assertTrue(before < first && first < held, "heights " + before + ", " + first + ", " + held);
        // Twelve more ticks after the release must leave the height at raised.
        game.tick(12);
        assertEquals(raised, ground(under), "the stroke ended with the button");
    }

    @Test
    void ctrlZAndCtrlYUndoAndRedoTheStroke() {
        ServerPlayer dev = game.player();
        openEditor();
        lookDown(0.5, 100, 0.5);
        BlockPos under = aim(640, 360);
        int before = ground(under);
        game.pressButton(LEFT);
        game.tick(6);
        game.releaseButton(LEFT);
        settle();
        int raised = ground(under);
        // The server's latest history list names the stroke. The client must show just that one
        // row; its second field turns true after Ctrl+Z and back to false after Ctrl+Y.
        HistoryListPayload.Entry stroke = last(dev, HistoryListPayload.class).undo().get(0);
        assertEquals(List.of(new ClientHistory.Row(stroke, false, 1)), ClientHistory.rows());

        // Ctrl+Z must bring the column back to its height before the stroke.
        tapWith(GLFW_KEY_LEFT_CONTROL, GLFW_KEY_Z);
        settle();
        assertEquals(before, ground(under));
        assertEquals(List.of(new ClientHistory.Row(stroke, true, 1)), ClientHistory.rows());

        tapWith(GLFW_KEY_LEFT_CONTROL, GLFW_KEY_Y);
        settle();
        assertEquals(raised, ground(under));
        assertEquals(List.of(new ClientHistory.Row(stroke, false, 1)), ClientHistory.rows());
    }

    @Test
    void theWheelSizesTheBrushAndTurnsAndRaisesThePaste() {
        openEditor();
        // From the size 8 and strength 0.5 that plainBrush sets, these four turns together must
        // end at size 10 and strength 0.45.
        scrollWith(GLFW_KEY_LEFT_CONTROL, 1);
        scrollWith(GLFW_KEY_LEFT_CONTROL, 3);
        scrollWith(GLFW_KEY_LEFT_ALT, -1);
        game.scroll(1);
        assertEquals(10, BrushSettings.size());
        assertEquals(0.45, BrushSettings.strength(), 1e-9);

        // A clipboard from the server; the Select tool's buttons pick the tool and paste mode.
        game.player().connection.send(new ClipboardInfoPayload(3, 2, 4, 24));
        game.tick();
        BrushSettings.setTool(BrushTool.SELECT);
        ClientBuild.setPasteMode(true);
        // With a clipboard known and paste mode on, these three turns go to the paste, ending at
        // one paste turn and a raise of 2, and the brush size stays 10.
        game.scroll(1);
        scrollWith(GLFW_KEY_LEFT_CONTROL, 1);
        scrollWith(GLFW_KEY_LEFT_CONTROL, 1);
        assertEquals(1, ClientBuild.pasteTurns());
        assertEquals(2, ClientBuild.pasteRaise());
        assertEquals(10, BrushSettings.size(), "the paste took the wheel");
    }

    @Test
    void middleClickPicksHeightBlockAndBiomeAndCtrlMiddleClearsTheHeight() {
        openEditor();
        // Bricks and no biome are set first, so the values read after the click can only have come
        // from the pick.
        BrushSettings.setPaint(Blocks.BRICKS);
        BrushSettings.setBiome(null);
        lookDown(0.5, 100, 0.5);
        BlockPos under = aim(640, 360);
        click(MIDDLE);
        assertEquals(under.getY(), BrushSettings.targetY());
        assertEquals(level.getBlockState(under), BrushSettings.paint());
        assertEquals(level.getBiome(under).unwrapKey().orElseThrow(), BrushSettings.biome());
        assertEquals(1, printed(OVERLAY + "Picked height Y " + under.getY() + ", block "
                + level.getBlockState(under).getBlock().getName().getString() + ", biome "));

        // Ctrl is held around the second middle click. Integer.MIN_VALUE is what targetY reads
        // once the height limit is cleared.
        game.pressKey(GLFW_KEY_LEFT_CONTROL);
        click(MIDDLE);
        game.releaseKey(GLFW_KEY_LEFT_CONTROL);
        assertEquals(Integer.MIN_VALUE, BrushSettings.targetY());
        assertEquals(1, printed(OVERLAY + "Height limit cleared"));
    }

    @Test
    void rightDragTurnsThePlayerAndThePickerChoosesAToolAndEndsAHeldStroke() {
        ServerPlayer dev = game.player();
        openEditor();
        lookDown(0.5, 100, 0.5);
        // The right button is held while the mouse moves 100 pixels to the right; the tick lets
        // the turn reach the player.
        game.pressButton(RIGHT);
        game.moveMouse(740, 360);
        game.tick();
        game.releaseButton(RIGHT);
        // 100 pixels at the default sensitivity: 1 unit a pixel, 0.15 degree a unit.
        assertEquals(15f, dev.getYRot(), 1e-3);
        game.moveMouse(640, 360);
        game.tick();
        assertEquals(15f, dev.getYRot(), 1e-3, "the free mouse alone turns nothing");

        // Left is held when R goes down, which starts a stroke; the picker opening must end it,
        // and the unchanged heights below check that.
        game.pressButton(LEFT);
        game.pressKey(GLFW_KEY_R);
        game.tick();
        game.releaseButton(LEFT);
        // "Boulders" in the picker's Nature column, opened around the cursor.
        game.moveMouse(570, 372);
        // Letting R go with the cursor over an entry chooses that entry.
        game.releaseKey(GLFW_KEY_R);
        game.tick();
        assertEquals(BrushTool.BOULDER, BrushSettings.tool());
        settle();
        // Heights over the whole area are taken after settle and must match after twelve more
        // ticks.
        int[] heights = heights();
        game.tick(12);
        assertArrayEquals(heights, heights(), "no dabs after the release");
    }

    private int[] heights() {
        // Index i maps to x = i % 33 - 16 and z = i / 33 - 16, covering -16 to 16 on both axes row
        // by row. For example, i = 34 gives x -15, z -15. This is the area under lookDown(0.5,
        // 100, 0.5).
        int[] out = new int[33 * 33];
        for (int i = 0; i < out.length; i++) out[i] = ground(new BlockPos(i % 33 - 16, 0, i / 33 - 16));
        return out;
    }

    @Test
    void logoutSavesTheBrushOfAnOpenEditorAndTheNextStartLoadsIt() throws Exception {
        // The brush file under the game directory, checked after each logout.
        Path saved = dir.resolve("config/terrabrush/last-brush.json");
        openEditor();
        // Key 4 chooses Smooth, the fourth tool the number keys pick.
        tap(GLFW_KEY_4);
        BrushSettings.setSize(5);
        ClientBuild.select(new BlockPos(0, 70, 0), new BlockPos(3, 72, 3));
        // Stopping with the editor open writes the brush to the file and leaves the editor off,
        // access gone and no selection, as the asserts after it check.
        game.stop();
        assertTrue(Files.readString(saved).contains("\"tool\": \"smooth\""));
        assertFalse(ClientEditor.isActive());
        assertFalse(ClientEditorState.isAllowed());
        assertFalse(ClientBuild.hasSelection());

        // A new game session: the brush is read once, when the editor first opens.
        BrushSettings.setTool(BrushTool.RAISE);
        BrushSettings.setSize(9);
        // lastLoaded is a static, so it keeps its value in this JVM across the restart; it is set
        // false here, as a new process would start, so the restarted game reads the file again.
        Field once = BrushPresets.class.getDeclaredField("lastLoaded");
        once.setAccessible(true);
        once.setBoolean(null, false);
        // The restart reuses dir, so the saved file is still there; level must be taken again from
        // the new server.
        game = Main.start(dir, Dist.CLIENT);
        level = game.server().overworld();
        game.tick();
        // Until the editor opens, the brush is still what was set just above.
        assertEquals(BrushTool.RAISE, BrushSettings.tool());
        openEditor();
        assertEquals(BrushTool.SMOOTH, BrushSettings.tool());
        assertEquals(5, BrushSettings.size());

        // Closed before the logout, the editor leaves the file as B's close wrote it.
        tap(GLFW_KEY_B);
        game.tick();
        BrushSettings.setSize(3);
        game.stop();
        assertTrue(Files.readString(saved).contains("\"size\": 5"));
    }
}
