// Stand-in for Minecraft's GuiGraphicsExtractor (host API; the host can't be had here).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.material.MapColor;

/**
 * Draws the GUI of one frame with Java2D into an image the window's size, in GUI units (window
 * pixels divided by the GUI scale). Colours are 0xAARRGGBB.
 */
public class GuiGraphicsExtractor {
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    /**
     * Java2D's monospaced glyphs differ from the widths Font reports, so drawn text can look wider
     * or narrower than the layout made for it.
     */
    private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static boolean textDrawable = true;

    private final Graphics2D graphics;
    private final int guiWidth;
    private final int guiHeight;
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<DrawnText> drawnText = new ArrayList<>();
    @Nullable
    private Tooltip tooltip;

    private record Tooltip(Font font, Component text, int x, int y) {
    }

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        this.guiWidth = (int) Math.ceil((double) image.getWidth() / guiScale);
        this.guiHeight = (int) Math.ceil((double) image.getHeight() / guiScale);
        graphics.scale(guiScale, guiScale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(TEXT_FONT);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Fills the rectangle between the two corners (the second one outside it). */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-unit frame just inside the rectangle. */
    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        drawnText.add(new DrawnText(text, x, y));
        if (shadow) drawText(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        drawText(text, x, y, argb);
    }

    /** A text with a colour of its own is drawn in that colour. */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        int color = text instanceof MutableComponent mutable && mutable.getColor() != null
                ? argb & 0xFF000000 | mutable.getColor() : argb;
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(font, text.text(), x, y, argb, shadow);
    }

    private void drawText(String text, int x, int y, int argb) {
        if (!textDrawable || text.isEmpty()) return;
        // A colour without alpha is drawn opaque, as the host does.
        graphics.setColor(new Color((argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb, true));
        try {
            graphics.drawString(text, x, y + 7);
        } catch (RuntimeException | InternalError ex) {
            // A machine without fonts draws no text; the layout, made of Font's widths, stays the same.
            textDrawable = false;
        }
    }

    /** The item's icon, 16 square: its block's map colour in a darker frame. */
    public void item(ItemStack stack, int x, int y) {
        // Only the block's map colour is drawn here, not the item's model as in Minecraft.
        MapColor color = stack.getBlock().defaultBlockState().getMapColor(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        int rgb = color == MapColor.NONE ? 0x8B8B8B : color.col;
        fill(x, y, x + 16, y + 16, 0xFF000000 | (rgb & 0xFEFEFE) >> 1);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
    }

    /**
     * Draws the part {@code u, v, uWidth, vHeight} of the texture (in units of a texture
     * {@code textureWidth x textureHeight}) stretched over {@code width x height} at {@code x, y}.
     * The texture is the PNG at assets/namespace/path on the class path; a missing one draws nothing.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // The pipeline argument is ignored, so blending and other pipeline state have no effect
        // here.
        BufferedImage image = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load).orElse(null);
        if (image == null) return;
        double sx = (double) image.getWidth() / textureWidth;
        double sy = (double) image.getHeight() / textureHeight;
        graphics.drawImage(image, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + uWidth) * sx), (int) Math.round((v + vHeight) * sy), null);
    }

    private static Optional<BufferedImage> load(Identifier texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

    /** Drawing is cut to the rectangle (and to the ones enabled before it) until disabled. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Shape outer = graphics.getClip();
        scissors.push(outer == null ? new Rectangle(0, 0, guiWidth, guiHeight) : outer);
        graphics.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        // Disabling with no scissor enabled clears the clip here, where Minecraft throws for a
        // scissor stack underflow.
        graphics.setClip(scissors.isEmpty() ? null : scissors.pop());
    }

    /** A tooltip drawn over everything once this frame's GUI is drawn. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = new Tooltip(font, text, x, y);
    }

    /** Every text drawn so far, in order. */
    public List<DrawnText> drawnText() {
        return drawnText;
    }

    /** A text and where its top left corner was drawn, in GUI units. */
    public record DrawnText(String text, int x, int y) {
    }

    /** The end of the frame's GUI: the tooltip, if one was set. */
    public void finish() {
        if (tooltip != null) {
            Tooltip tip = tooltip;
            tooltip = null;
            int width = tip.font().width(tip.text()) + 6;
            int height = tip.font().lineHeight + 5;
            int x = Math.max(0, Math.min(tip.x() + 12, guiWidth - width));
            int y = Math.max(0, Math.min(tip.y() - 12, guiHeight - height));
            // A flat box in fixed colours, where Minecraft draws its tooltip background and frame
            // sprites.
            fill(x, y, x + width, y + height, 0xF0100010);
            outline(x, y, width, height, 0x505000FF);
            text(tip.font(), tip.text(), x + 3, y + 3, 0xFFFFFFFF, false);
        }
        graphics.dispose();
    }
}
