/*
 * Gives a server host test the inputs a user gives the client and the reads a test makes
 * afterwards. Every input helper ends with a tick, except scrollWith and the modifier release in
 * tapWith, so a test usually reads state the client has already acted on. aim reads the block the
 * editor sees under the cursor, and ground reads the server world's heightmap, so a stroke can be
 * checked where it lands.
 */
package com.galnetec.terrabrush.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The host with its client, driven as the user does: keys, the mouse in the window (1280 x 720,
 * the cursor starting in its middle) and its buttons, a tick after each.
 */
public abstract class EditorHostTest extends ServerHostTest {
    /**
     * Prefix of the overlay messages that the tests count with printed().
     */
    protected static final String OVERLAY = "[Dev overlay] ";
    protected static final int LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;
    protected static final int RIGHT = GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    protected static final int MIDDLE = GLFW.GLFW_MOUSE_BUTTON_MIDDLE;

    /** The brush carries over from the tests before in this JVM, as the client's state does. */
    @BeforeEach
    protected void plainBrush() {
        // The paste transform is reset as well, since the wheel test leaves turns and a raise on
        // it.
        ClientBuild.resetPasteTransform();
        BrushSettings.setTool(BrushTool.RAISE);
        BrushSettings.setSize(8);
        BrushSettings.setStrength(0.5);
        BrushSettings.clearHeight();
    }

    /** A key pressed and let go, then a tick. */
    protected void tap(int key) {
        game.pressKey(key);
        game.releaseKey(key);
        game.tick();
    }

    /** A key tapped while a modifier key is held. */
    protected void tapWith(int modifier, int key) {
        // The modifier stays down through tap's tick, so the key is handled with it held.
        game.pressKey(modifier);
        tap(key);
        game.releaseKey(modifier);
    }

    /** A mouse button pressed and let go, then a tick. */
    protected void click(int button) {
        game.pressButton(button);
        game.releaseButton(button);
        game.tick();
    }

    /** A wheel turn while a modifier key is held. */
    protected void scrollWith(int modifier, double delta) {
        game.pressKey(modifier);
        // No tick here: the wheel tests read the settings straight after each turn, so the scroll
        // takes effect as it is delivered.
        game.scroll(delta);
        game.releaseKey(modifier);
    }

    /** B, and the server's answer. */
    protected void openEditor() {
        tap(GLFW.GLFW_KEY_B);
        // The second tick is for the server's answer, which is what turns the editor on.
        game.tick();
        assertTrue(ClientEditor.isActive(), "the editor is on");
    }

    /** The player hangs at x, y, z looking straight down; the camera follows at the next frame. */
    protected void lookDown(double x, double y, double z) {
        // Yaw 0 and pitch 90, straight down.
        game.player().snapTo(x, y, z, 0, 90);
        game.tick(2);
    }

    /** The cursor moves to window pixel x, y: the block under it. */
    BlockPos aim(double x, double y) {
        game.moveMouse(x, y);
        game.tick();
        // hit is null when no block is under the cursor, as over the UI.
        BlockHitResult hit = ClientEditor.hit();
        assertNotNull(hit, "a block under the cursor");
        return hit.getBlockPos();
    }

    /** The height of the ground (no leaves) in the column. */
    int ground(BlockPos column) {
        // This heightmap gives the y just above the top motion-blocking block, leaves not counted,
        // so a raised column shows as a larger number.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
    }
}
