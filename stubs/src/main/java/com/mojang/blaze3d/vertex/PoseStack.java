// Stand-in for Minecraft's PoseStack (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translations; the stand-in draws no 3D, so only the offsets are kept. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0));
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    public Pose last() {
        return stack.peek();
    }

    /** A place in the world's drawing space. */
    public static final class Pose {
        private float x;
        private float y;
        private float z;

        private Pose(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Pose copy() {
            return new Pose(x, y, z);
        }

        public void translate(float dx, float dy, float dz) {
            x += dx;
            y += dy;
            z += dz;
        }
    }
}
