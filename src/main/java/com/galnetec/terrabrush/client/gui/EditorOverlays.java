/*
 * Draws and drives the editor's screen overlays, with all state kept in static fields.
 * brushChanged and flySpeedChanged stamp a time that makes render show a readout near the cursor
 * for a short while. openPicker builds the selector cells once, with absolute screen positions,
 * into the shared items list. closePicker and renderPicker then hit-test and draw from that list,
 * so openPicker must run before them. render draws the readout, then the selector, then the help
 * panel, so help paints on top.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.BrushPresets;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.FlySpeed;
import com.galnetec.terrabrush.tool.BrushTool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * The client-only chrome: the brush size/power readout that flashes briefly
 * after a change, the flying-speed readout, the brush-selector grid,
 * and the help screen. State lives in statics.
 */
public final class EditorOverlays {
	/**
	 * Readout lifetime in milliseconds, counted from lastBrushChange against Util.getMillis() on
	 * each render.
	 */
	private static final int READOUT_MS = 1500;
	/**
	 * Cell pitch of the selector grid; cells are drawn and hit-tested 2 px narrower and 1 px
	 * shorter, which leaves gaps between them.
	 */
	private static final int CELL_W = 62;
	private static final int CELL_H = 13;

	private static boolean helpOpen;
	/**
	 * Both kinds of change share this timestamp, and flySpeedShown decides which readout text it
	 * flashes.
	 */
	private static long lastBrushChange;

	private static boolean pickerOpen;
	private static int pickerX;
	private static int pickerY;
	private static final List<Item> items = new ArrayList<>();

	/**
	 * openPicker sets exactly one of tool or preset per item; closePicker checks tool first.
	 */
	private record Item(@Nullable BrushTool tool, @Nullable String preset, Component label, int x, int y) {}

	private EditorOverlays() {}

	// --- Help screen ---

	/** Toggles the help screen. */
	public static void toggleHelp() {
		helpOpen = !helpOpen;
	}

	/** Whether the help screen is open. */
	public static boolean helpOpen() {
		return helpOpen;
	}

	/** Closes the help screen. */
	public static void closeHelp() {
		helpOpen = false;
	}

	// --- Transient readout ---

	private static boolean flySpeedShown;

	/** Reports a size/power change so the readout flashes. */
	public static void brushChanged() {
		lastBrushChange = Util.getMillis();
		// Clearing the flag lets a brush change replace a flying-speed readout that is still on
		// screen.
		flySpeedShown = false;
	}

	/** Reports a flying-speed change so the readout flashes. */
	public static void flySpeedChanged() {
		lastBrushChange = Util.getMillis();
		flySpeedShown = true;
	}

	// --- Brush-selector grid ---

	/** Whether the selector is currently open. */
	public static boolean pickerOpen() {
		return pickerOpen;
	}

	/** Opens the selector centered on the mouse and kept on screen, skipping if already open. */
	public static void openPicker(int mouseX, int mouseY, int screenW, int screenH) {
		if (pickerOpen) {
			return;
		}
		pickerOpen = true;
		items.clear();
		List<String> presets = BrushPresets.names();
		// One column per category, plus one extra column for presets only when any presets exist.
		int columns = BrushTool.Category.values().length + (presets.isEmpty() ? 0 : 1);
		int rows = 0;
		for (BrushTool.Category category : BrushTool.Category.values()) {
			int count = 0;
			for (BrushTool tool : BrushTool.values()) {
				count += tool.category == category ? 1 : 0;
			}
			rows = Math.max(rows, count);
		}
		// Rows are the tallest category or the preset count capped at 14; for example, categories
		// of 5, 8 and 3 tools with 20 presets give 14 rows.
		rows = Math.max(rows, Math.min(presets.size(), 14));
		int width = columns * CELL_W;
		// The extra row is the header line, so items start at row 1.
		int height = (rows + 1) * CELL_H;
		// Centres on the mouse, then clamps to the right edge before the left; with screenW 400,
		// width 248 and mouseX 390, this gives min(150, 266) = 150, and a grid wider than the
		// screen pins to x = 2.
		pickerX = Math.max(2, Math.min(screenW - width - 2, mouseX - width / 2));
		pickerY = Math.max(2, Math.min(screenH - height - 2, mouseY - height / 2));
		int column = 0;
		for (BrushTool.Category category : BrushTool.Category.values()) {
			int row = 1;
			for (BrushTool tool : BrushTool.values()) {
				if (tool.category == category) {
					items.add(new Item(tool, null, tool.displayName(), pickerX + column * CELL_W, pickerY + row * CELL_H));
					row++;
				}
			}
			column++;
		}
		// column now equals the category count, so presets fill the last column.
		int row = 1;
		for (String preset : presets) {
			// Same 14-row cap as the row count above, so presets never overflow the panel height.
			if (row > 14) {
				break;
			}
			items.add(new Item(null, preset, Component.literal(preset), pickerX + column * CELL_W, pickerY + row * CELL_H));
			row++;
		}
	}

	/** Closes and applies the highlighted brush or preset. */
	public static void closePicker(double mouseX, double mouseY) {
		if (!pickerOpen) {
			return;
		}
		// The selector is closed before the hit-test, so releasing outside every cell just
		// dismisses it.
		pickerOpen = false;
		Item item = itemAt(mouseX, mouseY);
		if (item == null) {
			return;
		}
		if (item.tool() != null) {
			BrushSettings.setTool(item.tool());
		} else if (item.preset() != null) {
			BrushPresets.load(item.preset());
		}
	}

	@Nullable
	private static Item itemAt(double mouseX, double mouseY) {
		for (Item item : items) {
			// The hit box matches the drawn cell size, and the first match in list order wins.
			if (UiTheme.inside(mouseX, mouseY, item.x(), item.y(), CELL_W - 2, CELL_H - 1)) {
				return item;
			}
		}
		return null;
	}

	/** Draws the readout, the selector, and the help screen. */
	static void render(GuiGraphicsExtractor g, int mouseX, int mouseY, int screenW, int screenH) {
		Font font = Minecraft.getInstance().font;
		// The readout is hidden while the selector is open so it doesn't cover the grid.
		if (Util.getMillis() - lastBrushChange < READOUT_MS && !pickerOpen) {
			LocalPlayer player = Minecraft.getInstance().player;
			// The flying text needs a player; without one the brush readout is shown instead, and
			// the percentage values are fractions scaled to whole numbers.
			Component text = flySpeedShown && player != null
				? Component.translatable("terrabrush.ui.readout_fly",
					Math.round(FlySpeed.percent() * 100.0), FlySpeed.multiplier())
				: Component.translatable(BrushSettings.usesDensity()
					? "terrabrush.ui.readout_density" : "terrabrush.ui.readout",
					BrushSettings.size(), Math.round(BrushSettings.brushPower() * 100.0));
			int w = font.width(text) + 8;
			// The readout sits 12 px right of and below the cursor and is clamped only against the
			// right and bottom edges.
			int x = Math.min(screenW - w - 2, mouseX + 12);
			int y = Math.min(screenH - 14, mouseY + 12);
			UiTheme.softRect(g, x, y, w, 12, UiTheme.panel());
			g.text(font, text, x + 4, y + 2, UiTheme.TEXT, false);
		}
		if (pickerOpen) {
			renderPicker(g, font, mouseX, mouseY);
		}
		if (helpOpen) {
			renderHelp(g, font, screenW, screenH);
		}
	}

	private static void renderPicker(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
		// Column count and bottom are recovered from the item positions; for example, an item at
		// pickerX + 3 * CELL_W yields 4 columns.
		int columns = 0;
		int bottom = pickerY;
		for (Item item : items) {
			columns = Math.max(columns, (item.x() - pickerX) / CELL_W + 1);
			bottom = Math.max(bottom, item.y() + CELL_H);
		}
		UiTheme.softRect(g, pickerX - 3, pickerY - 3, columns * CELL_W + 4, bottom - pickerY + 5, UiTheme.panel());
		int column = 0;
		for (BrushTool.Category category : BrushTool.Category.values()) {
			g.text(font, category.displayName(), pickerX + column * CELL_W + 2, pickerY + 2, UiTheme.ACCENT, false);
			column++;
		}
		// The presets header shows under the same condition that added the preset column in
		// openPicker.
		if (items.stream().anyMatch(i -> i.preset() != null)) {
			g.text(font, Component.translatable("terrabrush.ui.presets"), pickerX + column * CELL_W + 2, pickerY + 2, UiTheme.ACCENT, false);
		}
		Item hovered = itemAt(mouseX, mouseY);
		for (Item item : items) {
			boolean current = item.tool() != null && item.tool() == BrushSettings.tool();
			// The hover fill overrides the current-tool fill.
			int fill = item == hovered ? 0xFF3CC8DC : current ? 0x60FFFFFF : 0x30FFFFFF;
			UiTheme.softRect(g, item.x(), item.y(), CELL_W - 2, CELL_H - 1, fill);
			int textX = item.x() + 3;
			if (item.tool() != null) {
				ToolIcons.draw(g, item.tool(), item.x() + 1, item.y() + 1, 10);
				// Tool cells reserve room for the 10 px icon, and the label is cut to whatever
				// width remains.
				textX = item.x() + 13;
			}
			String text = font.plainSubstrByWidth(item.label().getString(), CELL_W - (textX - item.x()) - 3);
			g.text(font, text, textX, item.y() + 2, item == hovered ? UiTheme.TEXT_ON_ACCENT : UiTheme.TEXT, false);
		}
	}

	private static void renderHelp(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
		// The panel is capped at 360 px wide or the screen width less 20, with 6 px text padding
		// on each side.
		int width = Math.min(360, screenW - 20);
		List<FormattedCharSequence> lines = new ArrayList<>();
		lines.addAll(font.split(Component.translatable("terrabrush.help.title"), width - 12));
		lines.add(FormattedCharSequence.EMPTY);
		for (int i = 1; i <= 12; i++) {
			String key = "terrabrush.help.general" + i;
			Component line = Component.translatableWithFallback(key, "");
			if (!line.getString().isEmpty()) {
				lines.addAll(font.split(line, width - 12));
			}
		}
		lines.add(FormattedCharSequence.EMPTY);
		BrushTool tool = BrushSettings.tool();
		lines.addAll(font.split(Component.translatable("terrabrush.help.tool_title", tool.displayName()), width - 12));
		lines.addAll(font.split(Component.translatableWithFallback("terrabrush.help.tool." + tool.id(), ""), width - 12));
		lines.add(FormattedCharSequence.EMPTY);
		lines.addAll(font.split(Component.translatable("terrabrush.help.close"), width - 12));
		// Each line takes lineHeight + 1 px, plus 6 px padding above and below.
		int height = lines.size() * (font.lineHeight + 1) + 12;
		int x = (screenW - width) / 2;
		// The top is clamped to 4, so a panel taller than the screen starts near the top and runs
		// off the bottom.
		int y = Math.max(4, (screenH - height) / 2);
		g.fill(x, y, x + width, y + height, 0xF0141B21);
		g.outline(x, y, width, height, UiTheme.ACCENT);
		int lineY = y + 6;
		for (int i = 0; i < lines.size(); i++) {
			// Only the first wrapped line of the title gets the accent colour.
			int color = i == 0 ? UiTheme.ACCENT : UiTheme.TEXT;
			g.text(font, lines.get(i), x + 6, lineY, color, false);
			lineY += font.lineHeight + 1;
		}
	}
}
