package com.galnetec.terrabrush.client.gui;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A read-only text line that word-wraps to its width. */
public class Label extends Widget {
	private final Supplier<Component> text;
	private final int color;

	/**
	 * Creates a label.
	 *
	 * @param width wrap width in pixels
	 * @param text supplier for the text, re-evaluated on every layout and draw
	 * @param color ARGB text color
	 */
	public Label(int width, Supplier<Component> text, int color) {
		// The initial height is one line; bottom() recomputes it from the wrapped text.
		super(width, lineHeight());
		this.text = text;
		this.color = color;
	}

	private static int lineHeight() {
		return Minecraft.getInstance().font.lineHeight + 1;
	}

	private List<FormattedCharSequence> lines() {
		// A wrap width of at least 10px prevents zero or negative widths from reaching the split.
		return Minecraft.getInstance().font.split(text.get(), Math.max(10, width));
	}

	/** The pixel width of the unwrapped text. */
	public int naturalWidth() {
		return Minecraft.getInstance().font.width(text.get());
	}

	/** Sets how wide the text wraps to. */
	public void setWidth(int width) {
		this.width = width;
	}

	/** Moves the label vertically. */
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int bottom() {
		// Empty text still reserves one line of height.
		height = Math.max(1, lines().size()) * lineHeight();
		return y + height;
	}

	@Override
	public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
		Font font = Minecraft.getInstance().font;
		int lineY = ay;
		for (FormattedCharSequence line : lines()) {
			g.text(font, line, ax, lineY, color, false);
			lineY += lineHeight();
		}
	}
}
