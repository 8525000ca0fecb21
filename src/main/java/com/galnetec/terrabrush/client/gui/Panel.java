/*
 * Lays out, draws and routes mouse input for one floating window of widgets. Widget positions are
 * relative to a content origin: x + PAD across, and y + header height + PAD down, shifted up by
 * scroll. Each render, click, drag and scroll recomputes that origin and passes absolute
 * coordinates to the widget. In stacked mode contentHeight rewrites each visible widget's y, so
 * any height query also re-lays the stack. A widget that accepts a press becomes active and gets
 * drags until mouseReleased. The Click result tells the caller whether a press missed, was
 * consumed, or hit a draggable title bar.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** One draggable, collapsible window holding a stack of widgets. */
public class Panel {
    /**
     * Used both as the title bar height and as the side of the square collapse hit box at the
     * title's right end.
     */
    public static final int TITLE_HEIGHT = 12;
    public static final int PAD = 5;
    /** Vertical gap between stacked widgets — every row shares it, so spacing is uniform. */
    private static final int STACK_GAP = 4;
    /**
     * Pixels moved per wheel event; only the sign of the wheel delta is used, so fast scrolling
     * does not move further.
     */
    private static final int SCROLL_STEP = 16;

    public final String id;
    private final Component title;

    public int width;
    /**
     * Screen position of the top-left corner; starts at -1 and is only ever set by outside code
     * writing the public fields.
     */
    public int x = -1;
    public int y = -1;

    public boolean collapsed;
    public boolean draggable = true;
    public boolean hasTitle = true;
    public boolean collapsible = true;

    /** When true, widgets are laid out in a vertical stack that the panel sizes itself to. */
    public boolean stacked;
    /** Panels taller than this scroll their widget area instead of filling the screen. */
    public int maxHeight = Integer.MAX_VALUE;

    /**
     * How far the content is shifted upward, clamped into [0, maxScroll()] on every render and
     * wheel step.
     */
    private int scroll;
    private final List<Widget> widgets = new ArrayList<>();
    /**
     * Widget that accepted the last press inside this panel; it receives drags until the release
     * clears it.
     */
    @Nullable
    private Widget active;

    public Panel(String id, Component title, int width) {
        this.id = id;
        this.title = title;
        this.width = width;
    }

    /**
     * Widgets are drawn and hit-tested in insertion order, and the first match takes a click,
     * scroll or tooltip.
     */
    public <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }

    public int innerWidth() {
        return width - PAD * 2;
    }

    private int head() {
        return hasTitle ? TITLE_HEIGHT : 0;
    }

    /**
     * Stacked example: visible heights 14 and 22 give y=0, then cy=18, y=18, then cy=44; 44 -
     * STACK_GAP = 40. Hidden widgets keep their old y, and an empty stack yields max(0, -4) = 0.
     */
    private int contentHeight() {
        if (stacked) {
            int cy = 0;
            for (Widget widget : widgets) {
                if (!widget.isVisible()) {
                    continue;
                }
                widget.y = cy;
                cy = widget.bottom() + STACK_GAP;
            }
            return Math.max(0, cy - STACK_GAP);
        }
        int bottom = 0;
        for (Widget widget : widgets) {
            if (widget.isVisible()) {
                bottom = Math.max(bottom, widget.bottom());
            }
        }
        return bottom;
    }

    public int height() {
        if (collapsed) {
            return head();
        }
        // Content plus padding, capped by maxHeight but never below head + 40. Example: head 12,
        // content 300, maxHeight 200 gives min(322, 200) = 200, so the view is 178 and maxScroll
        // is 122.
        return Math.min(head() + contentHeight() + PAD * 2, Math.max(head() + 40, maxHeight));
    }

    private int viewHeight() {
        return height() - head() - PAD * 2;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - viewHeight());
    }

    private int contentX() {
        return x + PAD;
    }

    private int contentY() {
        return y + head() + PAD - scroll;
    }

    /**
     * Checks only the vertical band between the title bar and the bottom edge; horizontal
     * containment is left to callers.
     */
    private boolean inView(double my) {
        return my >= y + head() && my < y + height();
    }

    public boolean contains(double mx, double my) {
        return UiTheme.inside(mx, my, x, y, width, height());
    }

    public boolean isOverTitle(double mx, double my) {
        return hasTitle && UiTheme.inside(mx, my, x, y, width, TITLE_HEIGHT);
    }

    private boolean isOverCollapse(double mx, double my) {
        return hasTitle && collapsible && UiTheme.inside(mx, my, x + width - TITLE_HEIGHT, y, TITLE_HEIGHT, TITLE_HEIGHT);
    }

    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        int h = height();
        // Clamped before anything uses contentY, because content may have shrunk since the last
        // frame and left scroll past the end.
        scroll = Mth.clamp(scroll, 0, maxScroll());

        UiTheme.softRect(g, x, y, width, h, UiTheme.panel());
        if (hasTitle) {
            UiTheme.softRect(g, x, y, width, TITLE_HEIGHT, UiTheme.PANEL_TITLE);
            g.fill(x + 1, y, x + width - 1, y + 1, UiTheme.ACCENT);
            g.text(font, this.title, x + PAD, y + 2, UiTheme.ACCENT, false);
            if (this.collapsible) {
                boolean hover = isOverCollapse(mouseX, mouseY);
                String sign = this.collapsed ? "+" : "-";
                g.text(font, sign, x + width - PAD - 1 - font.width(sign) / 2, y + 2, hover ? UiTheme.TEXT : UiTheme.TEXT_MUTED, false);
            }
        }
        if (this.collapsed) {
            return;
        }

        int cx = contentX();
        int cy = contentY();
        boolean scrolls = maxScroll() > 0;
        if (scrolls) {
            // Clips widgets to the area under the title only when the content overflows; otherwise
            // drawing is unclipped.
            g.enableScissor(x, y + head() + 1, x + width, y + h - 1);
        }
        for (Widget widget : widgets) {
            if (widget.isVisible()) {
                // A pointer over the title or outside the band is passed as -10000, so widgets
                // show no hover state.
                widget.render(g, cx + widget.x, cy + widget.y, mouseX, inView(mouseY) ? mouseY : -10000);
            }
        }
        if (scrolls) {
            g.disableScissor();
            int trackTop = y + head() + 2;
            int trackHeight = h - head() - 4;
            int content = contentHeight();
            // The thumb is proportional to the visible share, at least 12 pixels. With h 200, head
            // 12, content 300: track 184, thumb 184*178/300 = 109, and scroll 61 puts thumbY
            // 75*61/122 = 37 below trackTop.
            int thumb = Math.max(12, trackHeight * viewHeight() / Math.max(1, content));
            int thumbY = trackTop + (trackHeight - thumb) * scroll / Math.max(1, maxScroll());
            g.fill(x + width - 3, trackTop, x + width - 1, trackTop + trackHeight, UiTheme.TRACK);
            g.fill(x + width - 3, thumbY, x + width - 1, thumbY + thumb, UiTheme.ACCENT);
        }

        // The tooltip comes from the first visible widget under the pointer; the search stops
        // there even if that widget returns null.
        if (inView(mouseY)) {
            for (Widget widget : widgets) {
                if (widget.isVisible() && widget.isOver(mouseX, mouseY, cx, cy)) {
                    Component tip = widget.tooltipAt(mouseX, mouseY, cx + widget.x, cy + widget.y);
                    if (tip != null) {
                        g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
                    }
                    break;
                }
            }
        }
    }

    // --- Interaction ----------

    public enum Click {NONE, HANDLED, START_DRAG}

    /**
     * The collapse box is tested before the title because it lies inside the title bar.
     */
    public Click mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) {
            return Click.NONE;
        }
        if (isOverCollapse(mx, my)) {
            collapsed = !collapsed;
            return Click.HANDLED;
        }
        if (isOverTitle(mx, my)) {
            return draggable ? Click.START_DRAG : Click.HANDLED;
        }
        // A collapsed panel, or a press outside the content band, still consumes the click.
        if (collapsed || !inView(my)) {
            return Click.HANDLED; // scrolled-away content can't be clicked
        }
        int cx = contentX();
        int cy = contentY();
        // The press counts as HANDLED even if no widget accepts it, so clicks on empty panel space
        // are not passed on.
        for (Widget widget : widgets) {
            if (widget.isVisible() && widget.isOver(mx, my, cx, cy)
                    && widget.mouseClicked(mx, my, cx + widget.x, cy + widget.y, button)) {
                active = widget;
                break;
            }
        }
        return Click.HANDLED;
    }

    public void mouseDragged(double mx, double my) {
        if (active != null) {
            // The origin is recomputed on each drag, so a scroll change during the drag is
            // followed.
            active.mouseDragged(mx, my, contentX() + active.x, contentY() + active.y);
        }
    }

    public void mouseReleased() {
        if (active != null) {
            active.mouseReleased();
            active = null;
        }
    }

    /**
     * Widgets under the pointer get the wheel first; otherwise the panel scrolls. Any point inside
     * the panel consumes the event, even when collapsed or over the title.
     */
    public boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) {
            return false;
        }
        if (!collapsed && inView(my)) {
            int cx = contentX();
            int cy = contentY();
            for (Widget widget : widgets) {
                if (widget.isVisible() && widget.isOver(mx, my, cx, cy)
                        && widget.mouseScrolled(mx, my, cx + widget.x, cy + widget.y, delta)) {
                    return true;
                }
            }
            // Positive delta lowers scroll, moving back toward the top of the content.
            scroll = Mth.clamp(scroll - (int) Math.signum(delta) * SCROLL_STEP, 0, maxScroll());
        }
        return true;
    }
}
