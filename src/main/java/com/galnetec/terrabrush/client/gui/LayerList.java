/*
 * Shows one row per paint layer from BrushSettings, with the block icon, name, share of the total
 * weight, the weight between minus and plus buttons, and a remove button. The layer list is read
 * again on every call, so nothing is cached here. Drawing, clicks and tooltips all place the
 * buttons through the same removeX, plusX and minusX helpers.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.BrushSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The editable list of paint layers, with weight steppers and remove buttons. */
public class LayerList extends Widget {
	/**
	 * Row height; layerAt maps a click to a row by dividing the vertical offset by this.
	 */
	private static final int ROW = 20;
	private static final int BUTTON = 14;

	public LayerList(int width) {
		super(width, ROW);
	}

	@Override
	public int bottom() {
		// At least one row is reserved so the empty-list message has room.
		this.height = Math.max(1, BrushSettings.paintLayers().size()) * ROW;
		return y + height;
	}

	private int total() {
		int total = 0;
		for (BrushSettings.PaintLayer layer : BrushSettings.paintLayers()) {
			total += layer.weight();
		}
		// The floor of 1 keeps the percent division defined when all weights sum to zero.
		return Math.max(1, total);
	}

	/**
	 * Buttons are placed right to left; with ax 0 and width 200, remove sits at 184, plus at 162
	 * and minus at 130.
	 */
	private int removeX(int ax) {
		return ax + width - BUTTON - 2;
	}

	private int plusX(int ax) {
		return removeX(ax) - BUTTON - 8;
	}

	/**
	 * The extra 18 px between minus and plus holds the centred weight number.
	 */
	private int minusX(int ax) {
		return plusX(ax) - BUTTON - 18;
	}

	@Override
	public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
		Font font = Minecraft.getInstance().font;
		List<BrushSettings.PaintLayer> layers = BrushSettings.paintLayers();
		if (layers.isEmpty()) {
			g.text(font, Component.translatable("terrabrush.ui.no_layers"), ax + 2, ay + 6, UiTheme.TEXT_MUTED, false);
			return;
		}
		int total = total();
		for (int i = 0; i < layers.size(); i++) {
			BrushSettings.PaintLayer layer = layers.get(i);
			int ry = ay + i * ROW;
			UiTheme.softRect(g, ax, ry, width, ROW - 2, 0xFF2A3A45);
			g.item(new ItemStack(layer.block), ax + 2, ry + 1);
			// Weights 1 and 2 give a total of 3, so the shares are 33% and 67%.
			int percent = Math.round(layer.weight() * 100f / total);
			// The name is cut short to leave 50 px for the percentage drawn left of the minus
			// button.
			String name = font.plainSubstrByWidth(layer.block.getName().getString(), minusX(ax) - ax - 50);
			g.text(font, name, ax + 21, ry + 5, UiTheme.TEXT, false);
			String share = percent + "%";
			g.text(font, share, minusX(ax) - 6 - font.width(share), ry + 5, UiTheme.TEXT_MUTED, false);
			button(g, font, minusX(ax), ry + 2, "-", mouseX, mouseY);
			String weight = String.valueOf(layer.weight());
			g.text(font, weight, minusX(ax) + BUTTON + (plusX(ax) - minusX(ax) - BUTTON - font.width(weight)) / 2, ry + 5, UiTheme.TEXT, false);
			button(g, font, plusX(ax), ry + 2, "+", mouseX, mouseY);
			button(g, font, removeX(ax), ry + 2, "x", mouseX, mouseY);
		}
	}

	private static void button(GuiGraphicsExtractor g, Font font, int bx, int by, String text, int mouseX, int mouseY) {
		boolean hover = UiTheme.inside(mouseX, mouseY, bx, by, BUTTON, BUTTON);
		UiTheme.softRect(g, bx, by, BUTTON, BUTTON, hover ? UiTheme.BUTTON_HOVER : 0xFF13191E);
		g.text(font, text, bx + (BUTTON - font.width(text)) / 2 + 1, by + 3, UiTheme.TEXT, false);
	}

	@Nullable
	private BrushSettings.PaintLayer layerAt(double my, int ay) {
		// An offset of 45 px gives index 2; indexes outside the list give null.
		int index = (int) ((my - ay) / ROW);
		List<BrushSettings.PaintLayer> layers = BrushSettings.paintLayers();
		return index >= 0 && index < layers.size() ? layers.get(index) : null;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
		BrushSettings.PaintLayer layer = layerAt(my, ay);
		if (layer == null) {
			return true;
		}
		// Only the x position is checked, because the row was already chosen from y; clicks
		// elsewhere are still consumed by returning true.
		if (mx >= removeX(ax) && mx < removeX(ax) + BUTTON) {
			BrushSettings.removePaintLayer(layer);
		}
		else if (mx >= plusX(ax) && mx < plusX(ax) + BUTTON) {
			layer.changeWeight(1);
		}
		else if (mx >= minusX(ax) && mx < minusX(ax) + BUTTON) {
			layer.changeWeight(-1);
		}
		return true;
	}

	@Override
	@Nullable
	public Component tooltipAt(double mx, double my, int ax, int ay) {
		BrushSettings.PaintLayer layer = layerAt(my, ay);
		if (layer == null) {
			return null;
		}
		// Tooltip zones are wider than the buttons: anything from the remove button rightwards
		// says remove, and everything from minus up to it, including plus, says weight.
		if (mx >= removeX(ax)) {
			return Component.translatable("terrabrush.ui.layer_remove");
		}
		if (mx >= minusX(ax)) {
			return Component.translatable("terrabrush.ui.layer_weight");
		}
		return layer.block.getName();
	}
}
