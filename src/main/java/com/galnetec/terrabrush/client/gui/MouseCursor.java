package com.galnetec.terrabrush.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.galnetec.terrabrush.TerraBrush;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

/**
 * Moves the mouse cursor to a given position and, when its fields can be
 * found through reflection, updates the position stored in
 * {@link MouseHandler} as well.
 */
final class MouseCursor {

	private static Field xpos;
	private static Field ypos;
	private static boolean looked;

	private MouseCursor() {
	}

	static void moveTo(Minecraft mc, double x, double y) {
		InputConstants.grabOrReleaseMouse(mc.getWindow().getWindow(), InputConstants.CURSOR_NORMAL, x, y);
		// The fields are looked up only once. A failure is remembered, so it is not retried on
		// every move.
		if (!looked) {
			looked = true;
			try {
				xpos = MouseHandler.class.getDeclaredField("xpos");
				ypos = MouseHandler.class.getDeclaredField("ypos");
				xpos.setAccessible(true);
				ypos.setAccessible(true);
			} catch (ReflectiveOperationException | RuntimeException e) {
				TerraBrush.LOGGER.debug("Terra Brush: can't set the mouse position directly", e);
				xpos = null;
				ypos = null;
			}
		}
		// This also stores the new position in the MouseHandler, so the position the game holds
		// matches the moved cursor.
		if (xpos != null && ypos != null) {
			try {
				xpos.setDouble(mc.mouseHandler, x);
				ypos.setDouble(mc.mouseHandler, y);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// After a failed write, only the window cursor is moved on later calls.
				xpos = null;
				ypos = null;
			}
		}
	}
}
