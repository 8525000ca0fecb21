package com.galnetec.terrabrush.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/** A single-line search box. Clicking it opens a text-input screen so the cursor is
 *  freed for typing (held via {@code onTextInputFocusChange}); a small x clears it.
 *  Clicking outside the field passes the click on to the editor. */
public class TextField extends Widget {
    /**
     * Caps the text at 96 characters, both when set from code and when typed.
     */
    private static final int MAX_LENGTH = 96;
    /**
     * Width of the clear zone at the right edge. Render keeps it free of text.
     */
    private static final int CLEAR = 12;

    private final Component placeholder;
    private final StringBuilder text = new StringBuilder();
    private boolean focused;
    /** Where this widget was last drawn, so the typing screen knows its hit box. */
    private int lastX;
    private int lastY;

    public TextField(int width, Component placeholder) {
        super(width, 14);
        this.placeholder = placeholder;
    }

    public String text() {
        return text.toString();
    }

    public void clear() {
        text.setLength(0);
    }

    public void setText(String value) {
        text.setLength(0);
        text.append(value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        lastX = ax;
        lastY = ay;
        Font font = Minecraft.getInstance().font;
        UiTheme.softRect(g, ax, ay, width, height, 0xFF13191E);
        g.outline(ax, ay, width, height, focused ? UiTheme.ACCENT : UiTheme.DIVIDER);

        // Text area left after 4 px padding on each side and the clear zone. For example, a width
        // of 100 leaves 100 - 8 - 12 = 80 px.
        int textWidth = width - 8 - CLEAR;
        if (text.isEmpty() && !focused) {
            g.text(font, placeholder, ax + 4, ay + 3, UiTheme.TEXT_MUTED, false);
        } else {
            // Show the tail of the string so the caret end stays visible.
            String shown = text.toString();
            while (font.width(shown) > textWidth && !shown.isEmpty()) shown = shown.substring(1);
            g.text(font, shown, ax + 4, ay + 3, UiTheme.TEXT, false);
            // The caret blinks, on for 500 ms and then off for 500 ms.
            if (focused && (Util.getMillis() / 500) % 2 == 0) {
                int cx = ax + 4 + font.width(shown);
                g.fill(cx, ay + 2, cx + 1, ay + height - 2, 0xFFFFFFFF);
            }
        }
        if (!text.isEmpty()) {
            boolean hover = UiTheme.inside(mouseX, mouseY, clearX(ax), ay, CLEAR, height);
            g.text(font, "x", clearX(ax) + 3, ay + 3, hover ? UiTheme.TEXT : UiTheme.TEXT_MUTED, false);
        }
    }

    private int clearX(int ax) {
        return ax + width - CLEAR - 1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        // Only x is tested, so any click at or right of the clear zone counts. With empty text,
        // that zone focuses the field instead of clearing it.
        if (!text.isEmpty() && mx >= clearX(ax)) {
            text.setLength(0);
            return true;
        }
        // A click on an already focused field opens no second typing screen. The click is still
        // consumed.
        if (!focused) {
            focused = true;
            Minecraft.getInstance().gui.setScreen(new TypingScreen(this));
        }
        return true;
    }

    @Override
    public @Nullable Component tooltipAt(double mx, double my, int ax, int ay) {
        return !text.isEmpty() && mx >= clearX(ax)
                ? Component.translatable("terrabrush.ui.search_clear") : tooltip;
    }

    /**
     * Uses the last drawn position because the typing screen's mouse events carry no panel origin.
     */
    private boolean contains(double mx, double my) {
        return UiTheme.inside(mx, my, lastX, lastY, width, height);
    }

    /** Transparent screen that captures keys so they type into the field. Closed by
     *  clicking outside the field (the click then goes to the editor), by Escape or by
     *  Enter. On close the cursor is released at its current position. */
    private static final class TypingScreen extends Screen {
        private final TextField field;

        TypingScreen(TextField field) {
            super(Component.empty());
            this.field = field;
        }

        @Override
        protected void init() {
            // Claims text-input focus so keystrokes arrive here. removed() hands it back.
            Minecraft.getInstance().onTextInputFocusChange(this, true);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // The editor screen renders its own panels; this one is invisible.
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            int key = event.key();
            // 41 escape, 40 enter, 88 numpad enter, 42 backspace
            if (key == 41 || key == 40 || key == 88) {
                onClose();
            } else if (key == 42 && !field.text.isEmpty()) {
                if (event.hasControlDown()) {
                    field.text.setLength(0);
                } else {
                    field.text.deleteCharAt(field.text.length() - 1);
                }
            }
            // Every key is consumed, so none reaches other handlers while typing.
            return true;
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            // Disallowed characters are dropped without notice, and so is anything past
            // MAX_LENGTH.
            if (event.isAllowedChatCharacter() && field.text.length() < MAX_LENGTH) {
                field.text.append(event.codepointAsString());
            }
            return true;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (field.contains(event.x(), event.y())) {
                // A click on the clear zone empties the field but keeps typing open.
                if (!field.text.isEmpty() && event.x() >= field.clearX(field.lastX)) {
                    field.text.setLength(0);
                }
                return true;
            }
            // Clicked somewhere else in the game: leave typing, then act there.
            onClose();
            EditorUi.mouseClicked(event.x(), event.y(), event.button());
            return true;
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            // Releases and scrolls go on to the editor even while typing, so this screen doesn't
            // swallow them.
            EditorUi.mouseReleased();
            return true;
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
            EditorUi.mouseScrolled(mx, my, scrollY);
            return true;
        }

        @Override
        public void onClose() {
            // Cleared even when this screen is no longer current.
            field.focused = false;
            Minecraft mc = Minecraft.getInstance();
            // Only act while this screen is shown. Otherwise setScreen(null) would close whatever
            // replaced it.
            if (mc.gui.screen() == this) {
                // Read before the screen is closed so the cursor can be released at the same spot.
                double cursorX = mc.mouseHandler.xpos();
                double cursorY = mc.mouseHandler.ypos();
                mc.gui.setScreen(null);
                if (mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.releaseMouse();
                InputConstants.releaseMouse(mc.getWindow(), cursorX, cursorY);
                mc.mouseHandler.resyncMousePosition();
            }
        }

        @Override
        public void removed() {
            // Also covers the case where another screen replaces this one without onClose.
            field.focused = false;
            Minecraft.getInstance().onTextInputFocusChange(this, false);
        }
    }
}
