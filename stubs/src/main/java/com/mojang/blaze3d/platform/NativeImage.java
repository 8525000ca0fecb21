// Stand-in for Minecraft's NativeImage (host API; the host can't be had here).
package com.mojang.blaze3d.platform;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory, read from a PNG. */
public final class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not a PNG image");
        return new NativeImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * The pixel as 32 bits with the alpha in the top byte. A grey picture's stored values are
     * handed as they are, the grey in each colour channel, not brightened through a colour space.
     */
    public int getPixel(int x, int y) {
        if (image.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_GRAY) return image.getRGB(x, y);
        Raster raster = image.getRaster();
        int max = (1 << raster.getSampleModel().getSampleSize(0)) - 1;
        int grey = raster.getSample(x, y, 0) * 255 / max;
        int alpha = raster.getNumBands() > 1 ? raster.getSample(x, y, 1) * 255 / max : 255;
        return alpha << 24 | grey << 16 | grey << 8 | grey;
    }

    @Override
    public void close() {
        // This only flushes the BufferedImage, while Minecraft's NativeImage frees its off-heap
        // pixel memory on close.
        image.flush();
    }
}
