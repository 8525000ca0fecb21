package com.galnetec.terrabrush.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Holds children either at their own positions, or, with
 * {@code flow = true}, as a left-to-right flow that wraps within the group width.
 */
public class Group extends Widget {
	private final List<Widget> children = new ArrayList<>();
	private final boolean flow;
	private final int gap;

	@Nullable
	private Widget active;

	/** Creates a non-flowing group of the given width (gap 2). */
	public Group(int width) {
		this(width, false, 2);
	}

	/**
	 * Creates a group.
	 *
	 * @param flow when true children flow left-to-right and wrap
	 * @param gap horizontal and vertical gap between flowed children in pixels
	 */
	public Group(int width, boolean flow, int gap) {
		super(width, 0);
		this.flow = flow;
		this.gap = gap;
	}

	/** Adds a child, returning it for chaining. */
	public <W extends Widget> W add(W widget) {
		children.add(widget);
		return widget;
	}

	/** The usable width inside the group (its full width). */
	public int innerWidth() {
		return width;
	}

	/**
	 * Non-flow groups leave children at their own x and y.
	 */
	private void layout() {
		if (!flow) {
			return;
		}
		int cx = 0;
		int cy = 0;
		int rowHeight = 0;
		for (Widget child : children) {
			if (!child.isVisible()) {
				continue;
			}
			// The cx > 0 check keeps a child wider than the group at the start of a row instead of
			// opening an empty row first.
			if (cx > 0 && cx + child.width > width) {
				cx = 0;
				cy += rowHeight + gap;
				rowHeight = 0;
			}
			child.x = cx;
			child.y = cy;
			cx += child.width + gap;
			// bottom() is used because it may recompute the child's height, for example for a
			// wrapping Label or a nested Group.
			rowHeight = Math.max(rowHeight, child.bottom() - child.y);
		}
	}

	@Override
	public int bottom() {
		// Flow positions are only refreshed here; render and input use whatever the last bottom()
		// call set.
		layout();
		int bottom = 0;
		for (Widget child : children) {
			if (child.isVisible()) {
				bottom = Math.max(bottom, child.bottom());
			}
		}
		// Height is measured from the group's own origin, since child positions are relative to
		// it.
		height = bottom;
		return y + height;
	}

	@Override
	public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
		for (Widget child : children) {
			if (child.isVisible()) {
				child.render(g, ax + child.x, ay + child.y, mouseX, mouseY);
			}
		}
	}

	@Nullable
	private Widget childAt(double mx, double my, int ax, int ay) {
		// On overlap, the first visible child in insertion order wins.
		for (Widget child : children) {
			if (child.isVisible() && child.isOver(mx, my, ax, ay)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
		Widget child = childAt(mx, my, ax, ay);
		// Drags and releases go to the child that accepted the press, even after the mouse leaves
		// it.
		if (child != null && child.mouseClicked(mx, my, ax + child.x, ay + child.y, button)) {
			active = child;
		}
		// Clicks anywhere in the group are consumed, even when no child takes them.
		return true;
	}

	@Override
	public void mouseDragged(double mx, double my, int ax, int ay) {
		if (active != null) {
			active.mouseDragged(mx, my, ax + active.x, ay + active.y);
		}
	}

	@Override
	public void mouseReleased() {
		if (active != null) {
			active.mouseReleased();
			active = null;
		}
	}

	@Override
	public boolean mouseScrolled(double mx, double my, int ax, int ay, double delta) {
		Widget child = childAt(mx, my, ax, ay);
		return child != null && child.mouseScrolled(mx, my, ax + child.x, ay + child.y, delta);
	}

	@Override
	@Nullable
	public Component tooltipAt(double mx, double my, int ax, int ay) {
		Widget child = childAt(mx, my, ax, ay);
		// The group's own tooltip is used only when no child is under the mouse; a child with no
		// tooltip yields null.
		return child == null ? tooltip : child.tooltipAt(mx, my, ax + child.x, ay + child.y);
	}
}
