/*
 * Public methods add line, quad, point and text records to shared static lists, and the
 * after-particles world stage draws them and then empties all four lists even if drawing throws.
 * Quads and screen-sized points share one position-colour quad mesh drawn with the debug quad
 * type. Lines are grouped into half-pixel width buckets, each drawn through a cached custom line
 * render type. Text goes through the vanilla debug floating-text path. The cuboid and rect helpers
 * turn a GizmoStyle into queued quads for the fill and edge lines for the stroke.
 */
package com.galnetec.terrabrush.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Immediate-mode 3D gizmos: queue lines, filled quads/cuboids, points and billboarded
 * text, and have them drawn after particles in the world-render pass. Queues are cleared
 * after every frame, so the caller re-queues every frame it wants something visible.
 * <p>
 * Thread-safety: everything must be called from the client thread.
 */
@EventBusSubscriber(modid = "terrabrush", value = Dist.CLIENT)
public final class Gizmos {

    /**
     * Endpoints are in world space; width is in pixels and is rounded to a half-pixel bucket and
     * scaled by window width only at draw time.
     */
    private record Line(Vec3 a, Vec3 b, int color, float width) {}

    private record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {}

    private record Point(Vec3 at, int color, float size) {}

    private record Text(String text, Vec3 at, int color, float scale) {}

    /**
     * Filled by the queueing methods and read by draw; clear empties them after each frame that
     * had something queued.
     */
    private static final List<Line> LINES = new ArrayList<>();
    private static final List<Quad> QUADS = new ArrayList<>();
    private static final List<Point> POINTS = new ArrayList<>();
    private static final List<Text> TEXTS = new ArrayList<>();

    /**
     * Line render types are built lazily per width and cached, so per-frame line draws
     * allocate nothing after the first use of each width.
     */
    private static final Map<Integer, RenderType> LINE_TYPES = new HashMap<>();

    private Gizmos() {}

    /** Drop everything queued so far. */
    public static void clear() {
        LINES.clear();
        QUADS.clear();
        POINTS.clear();
        TEXTS.clear();
    }

    // ---- Queueing ----------------------------------------------------

    /** 3D line segment. */
    public static void line(Vec3 a, Vec3 b, int argb, float width) {
        LINES.add(new Line(a, b, argb, width));
    }

    public static void line(Vec3 a, Vec3 b, int argb) {
        // Default width of 2 pixels, the same default as GizmoStyle.stroke(int).
        line(a, b, argb, 2f);
    }

    /** Line segment with a small arrow head at {@code b}. */
    public static void arrow(Vec3 a, Vec3 b, int argb, float width) {
        line(a, b, argb, width);
        Vec3 dir = b.subtract(a);
        double length = dir.length();
        // A near-zero segment has no usable direction for a head, so only the shaft is queued.
        if (length < 1e-6) {
            return;
        }
        // Head length is a quarter of the shaft, capped at 0.5 blocks, and points from b back
        // toward a: a shaft of length 4 gives 0.5, and length 1 gives 0.25.
        Vec3 back = dir.scale(-Math.min(0.5, length * 0.25) / length);
        // arbitrary perpendicular for the head fins
        Vec3 up = Math.abs(dir.y / length) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // Up switches to +X when dir is within about 26 degrees of vertical so the cross product
        // stays well away from zero; side and side2 are perpendicular to dir and to each other,
        // each 0.6 times the head length, giving four fins around the tip.
        Vec3 side = dir.cross(up).normalize().scale(back.length() * 0.6);
        Vec3 side2 = dir.cross(side).normalize().scale(back.length() * 0.6);
        line(b, b.add(back).add(side), argb, width);
        line(b, b.add(back).subtract(side), argb, width);
        line(b, b.add(back).add(side2), argb, width);
        line(b, b.add(back).subtract(side2), argb, width);
    }

    /** Screen-sized point (constant pixel size regardless of distance). */
    public static void point(Vec3 at, int argb, float size) {
        // Size is in pixels; draw turns it into world units each frame from the field of view, the
        // window height and the point's distance to the camera.
        POINTS.add(new Point(at, argb, size));
    }

    /** Axis-aligned cuboid, filled and/or outlined according to the style. */
    public static void cuboid(AABB box, GizmoStyle style) {
        // Corners 0-3 run around the bottom face and 4-7 around the top in the same order, so c[i
        // + 4] is directly above c[i].
        Vec3[] c = {
            new Vec3(box.minX, box.minY, box.minZ), new Vec3(box.maxX, box.minY, box.minZ),
            new Vec3(box.maxX, box.minY, box.maxZ), new Vec3(box.minX, box.minY, box.maxZ),
            new Vec3(box.minX, box.maxY, box.minZ), new Vec3(box.maxX, box.maxY, box.minZ),
            new Vec3(box.maxX, box.maxY, box.maxZ), new Vec3(box.minX, box.maxY, box.maxZ)
        };
        if (style.hasFill()) {
            int f = style.fill();
            QUADS.add(new Quad(c[0], c[1], c[2], c[3], f)); // bottom
            QUADS.add(new Quad(c[7], c[6], c[5], c[4], f)); // top
            QUADS.add(new Quad(c[0], c[4], c[5], c[1], f)); // -z
            QUADS.add(new Quad(c[1], c[5], c[6], c[2], f)); // +x
            QUADS.add(new Quad(c[2], c[6], c[7], c[3], f)); // +z
            QUADS.add(new Quad(c[3], c[7], c[4], c[0], f)); // -x
        }
        if (style.hasStroke()) {
            int s = style.stroke();
            float w = style.strokeWidth();
            // Each pass adds one bottom edge, the matching top edge and one vertical edge, so four
            // passes give all twelve edges; (i + 1) % 4 wraps corner 3 back to corner 0.
            for (int i = 0; i < 4; i++) {
                line(c[i], c[(i + 1) % 4], s, w);
                line(c[i + 4], c[((i + 1) % 4) + 4], s, w);
                line(c[i], c[i + 4], s, w);
            }
        }
    }

    /** Queue a rect gizmo value (e.g. a selection face). */
    public static void addGizmo(RectGizmo rect) {
        // The fill quad and the outline both use the corners in a-b-c-d order, so callers must
        // give them in winding order around the rect.
        GizmoStyle style = rect.style();
        if (style.hasFill()) {
            QUADS.add(new Quad(rect.a(), rect.b(), rect.c(), rect.d(), style.fill()));
        }
        if (style.hasStroke()) {
            line(rect.a(), rect.b(), style.stroke(), style.strokeWidth());
            line(rect.b(), rect.c(), style.stroke(), style.strokeWidth());
            line(rect.c(), rect.d(), style.stroke(), style.strokeWidth());
            line(rect.d(), rect.a(), style.stroke(), style.strokeWidth());
        }
    }

    /**
     * Camera-facing floating text at a block's centre, shifted down by {@code line} text
     * lines (line 0 at the centre). Drawn as vanilla debug text.
     */
    public static void billboardTextOverBlock(String text, BlockPos pos, int line, int argb, float scale) {
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5 - line * 0.25 * scale, pos.getZ() + 0.5);
        TEXTS.add(new Text(text, at, argb, scale));
    }

    // ---- Drawing -----------------------------------------------------

    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; only the after-particles stage draws and
        // clears.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (LINES.isEmpty() && QUADS.isEmpty() && POINTS.isEmpty() && TEXTS.isEmpty()) {
            return;
        }
        // The finally block empties the queues even if drawing throws, so primitives cannot pile
        // up from frame to frame.
        try {
            draw(event.getPoseStack(), event.getCamera());
        } finally {
            clear();
        }
    }

    private static void draw(PoseStack poseStack, Camera camera) {
        // Each vertex has the camera position subtracted before the pose is applied, keeping the
        // float coordinates small near the viewer.
        Vec3 cam = camera.position();
        PoseStack.Pose pose = poseStack.last();

        // Filled quads (+ camera-facing point markers).
        if (!QUADS.isEmpty() || !POINTS.isEmpty()) {
            // Quads and points go into one buffer and one debugQuads draw call.
            BufferBuilder quads = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            for (Quad q : QUADS) {
                vertex(quads, pose, q.a(), cam, q.color());
                vertex(quads, pose, q.b(), cam, q.color());
                vertex(quads, pose, q.c(), cam, q.color());
                vertex(quads, pose, q.d(), cam, q.color());
            }
            if (!POINTS.isEmpty()) {
                Minecraft mc = Minecraft.getInstance();
                // perPixel is the world size of one screen pixel at distance 1: view height
                // 2·tan(fov/2) over window height. With fov 90 and height 1080 it is about
                // 0.00185, so a size-10 point 20 blocks away gets a half-extent of
                // 10·0.5·0.00185·20 ≈ 0.185 blocks. The max with 1 avoids dividing by zero when
                // the height is zero.
                double perPixel = 2 * Math.tan(Math.toRadians(mc.options.fov().get()) / 2)
                        / Math.max(1, mc.getWindow().getHeight());
                Vector3f left = camera.leftVector();
                Vector3f up = camera.upVector();
                for (Point p : POINTS) {
                    // The distance floor of 0.05 keeps a point at the camera position from
                    // shrinking to zero size.
                    double half = p.size() * 0.5 * perPixel * Math.max(0.05, p.at().distanceTo(cam));
                    Vec3 l = new Vec3(left.x(), left.y(), left.z()).scale(half);
                    Vec3 u = new Vec3(up.x(), up.y(), up.z()).scale(half);
                    // Corners go left-up, left-down, right-down, right-up along the camera's left
                    // and up vectors, so the square always faces the viewer.
                    vertex(quads, pose, p.at().add(l).add(u), cam, p.color());
                    vertex(quads, pose, p.at().add(l).subtract(u), cam, p.color());
                    vertex(quads, pose, p.at().subtract(l).subtract(u), cam, p.color());
                    vertex(quads, pose, p.at().subtract(l).add(u), cam, p.color());
                }
            }
            MeshData mesh = quads.build();
            // A null mesh is not drawn.
            if (mesh != null) {
                RenderType.debugQuads().draw(mesh);
            }
        }

        // Lines, grouped by width so each group is one draw call.
        if (!LINES.isEmpty()) {
            Map<Integer, List<Line>> byWidth = new HashMap<>();
            for (Line line : LINES) {
                // The key is double the width rounded, giving half-pixel buckets: width 1.2 maps
                // to 2 and draws at 1.0, while 1.4 maps to 3 and draws at 1.5.
                byWidth.computeIfAbsent(Math.round(line.width() * 2), k -> new ArrayList<>()).add(line);
            }
            // Scale line widths up on windows wider than 1920 pixels.
            float windowScale = Math.max(1f, Minecraft.getInstance().getWindow().getWidth() / 1920f);
            // Each width bucket gets its own buffer and draw call; on a 3840-pixel-wide window
            // windowScale is 2, so bucket key 3 draws at width 3.0.
            for (Map.Entry<Integer, List<Line>> group : byWidth.entrySet()) {
                BufferBuilder lines = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.LINES, DefaultVertexFormat.POSITION_COLOR_NORMAL);
                for (Line line : group.getValue()) {
                    Vec3 d = line.b().subtract(line.a());
                    double length = d.length();
                    // The normal carries the unit line direction; a zero-length line gets a
                    // straight-up normal so nothing is divided by zero.
                    float nx = length > 0 ? (float) (d.x / length) : 0f;
                    float ny = length > 0 ? (float) (d.y / length) : 1f;
                    float nz = length > 0 ? (float) (d.z / length) : 0f;
                    lines.addVertex(pose, (float) (line.a().x - cam.x), (float) (line.a().y - cam.y),
                                    (float) (line.a().z - cam.z))
                            .setColor(line.color())
                            .setNormal(pose, nx, ny, nz);
                    lines.addVertex(pose, (float) (line.b().x - cam.x), (float) (line.b().y - cam.y),
                                    (float) (line.b().z - cam.z))
                            .setColor(line.color())
                            .setNormal(pose, nx, ny, nz);
                }
                MeshData mesh = lines.build();
                if (mesh != null) {
                    // Bucket keys are width*2; the RenderType wants the real width.
                    lineType(group.getKey() / 2f * windowScale).draw(mesh);
                }
            }
        }

        // Floating text.
        if (!TEXTS.isEmpty()) {
            // The shared buffer source is flushed with endBatch right after queuing, so the text
            // is drawn within this stage.
            MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            for (Text text : TEXTS) {
                // Unlike quads and lines, the text position is passed in world coordinates, not
                // camera-relative; 0.025 is the base size, multiplied by the caller's scale.
                DebugRenderer.renderFloatingText(poseStack, buffers, text.text(), text.at().x, text.at().y,
                        text.at().z, text.color(), 0.025f * text.scale(), true, 0f, false);
            }
            buffers.endBatch();
        }
    }

    private static void vertex(BufferBuilder buffer, PoseStack.Pose pose, Vec3 at, Vec3 cam, int argb) {
        // Quad and point vertices use the position-colour format, so no normal is written here.
        buffer.addVertex(pose, (float) (at.x - cam.x), (float) (at.y - cam.y), (float) (at.z - cam.z))
                .setColor(argb);
    }

    private static RenderType lineType(float width) {
        // Widths are cached at quarter-pixel precision: 1.5 and 1.6 both round to key 6 and both
        // draw at 1.5.
        int key = Math.round(width * 4);
        return LINE_TYPES.computeIfAbsent(key, k -> {
            float w = k / 4f;
            // Each cached type runs the vanilla line setup and teardown and adds a fixed GL line
            // width taken from its key, so every cached width renders with its own line width.
            RenderType lines = RenderType.lines();
            return new RenderType("terrabrush_lines_" + k, DefaultVertexFormat.POSITION_COLOR_NORMAL,
                    VertexFormat.Mode.LINES, 1536, false, false, () -> {
                        lines.setupRenderState();
                        RenderSystem.lineWidth(w);
                    }, lines::clearRenderState) {};
        });
    }
}
