/*
 * Factories zero whichever of stroke or fill they don't set, so a style holds only the colours it
 * was built with.
 */
package com.galnetec.terrabrush.client.render;

/** Visual style for immediate-mode gizmos. Colours are packed ARGB. */
public record GizmoStyle(int stroke, float strokeWidth, int fill) {

    public static GizmoStyle stroke(int argb, float width) {
        return new GizmoStyle(argb, width, 0);
    }

    public static GizmoStyle stroke(int argb) {
        return new GizmoStyle(argb, 2f, 0);
    }

    public static GizmoStyle fill(int argb) {
        return new GizmoStyle(0, 0, argb);
    }

    public static GizmoStyle strokeAndFill(int stroke, float width, int fill) {
        return new GizmoStyle(stroke, width, fill);
    }

    public boolean hasStroke() {
        // Unsigned shift keeps only the alpha byte, so 0x80FF0000 gives 0x80 while 0x00FF0000
        // counts as no stroke despite its red channel.
        return (stroke >>> 24) != 0;
    }

    public boolean hasFill() {
        return (fill >>> 24) != 0;
    }
}
