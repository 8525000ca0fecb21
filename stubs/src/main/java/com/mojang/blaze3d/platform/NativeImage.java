// Stand-in for Minecraft's NativeImage (host API; the host can't be had here).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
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

    /** The pixel as 32 bits with the alpha in the top byte. */
    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    @Override
    public void close() {
        image.flush();
    }
}
