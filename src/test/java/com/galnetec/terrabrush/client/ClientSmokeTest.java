package com.galnetec.terrabrush.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;

class ClientSmokeTest extends HostTest {
    void click(int key) {
        game.pressKey(key);
        game.releaseKey(key);
    }

    @Test
    void bTogglesTheEditorThroughTheServer() {
        game.tick(2);
        assertTrue(ClientEditorState.isAllowed());
        Minecraft mc = Minecraft.getInstance();
        assertTrue(mc.mouseHandler.isMouseGrabbed());
        click(GLFW.GLFW_KEY_B);
        game.tick(3);
        assertTrue(ClientEditor.isActive());
        assertEquals(GameType.SPECTATOR, game.player().gameMode());
        assertFalse(mc.mouseHandler.isMouseGrabbed());

        // stroke
        click(GLFW.GLFW_KEY_1);
        game.tick();
        assertEquals(BrushTool.RAISE, BrushSettings.tool());
        game.moveMouse(640, 500);
        game.tick();
        var hit = ClientEditor.hit();
        assertNotNull(hit);
        BlockPos at = hit.getBlockPos();
        int before = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
        game.pressButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(10);
        game.releaseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(20);
        int after = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
        System.out.println("height " + before + " -> " + after + " at " + at);
        assertTrue(after > before);
        assertFalse(ClientHistory.rows().isEmpty());

        // undo with ctrl+z
        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        click(GLFW.GLFW_KEY_Z);
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tick(20);
        assertEquals(before, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()));

        click(GLFW.GLFW_KEY_B);
        game.tick(3);
        assertFalse(ClientEditor.isActive());
        assertEquals(GameType.CREATIVE, game.player().gameMode());
        assertTrue(mc.mouseHandler.isMouseGrabbed());
        game.output().forEach(System.out::println);
    }
}
