package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.network.BuildPayload;
import com.galnetec.terrabrush.network.ClipboardInfoPayload;
import com.galnetec.terrabrush.network.CurvePayload;
import com.galnetec.terrabrush.tool.BrushTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import com.galnetec.terrabrush.client.render.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Client state of the tools: shape presets, selection, line start, and the block-preview gizmos. */
public final class ClientBuild {
    private ClientBuild() {}

    private static final int SELECTION_COLOR = 0xFFFFD23C;
    private static final int PASTE_COLOR = 0xFF3C88DC;
    private static final int MEASURE_COLOR = 0xFFFF7AC8;

    private static BuildRequest.Shape shape = BuildRequest.Shape.SPHERE;
    private static boolean hollow = false;
    /** Remove blocks from the ground instead of adding them. */
    private static boolean carve = false;

    /** Whether the Fill bucket fills with water (off uses the chosen block). */
    private static boolean fillWater = true;

    /** Torus shape: the hole radius and the ring height. */
    private static int torusHole = 6;
    private static int torusHeight = 5;

    public static int torusHole() { return torusHole; }

    public static void setTorusHole(int value) { torusHole = Math.max(0, value); }

    public static int torusHeight() { return torusHeight; }

    public static void setTorusHeight(int value) { torusHeight = Math.max(1, value); }
    /** Preview Fill on the first click and apply it on the second. */
    private static boolean fillPreview = true;

    public static boolean fillPreview() { return fillPreview; }

    public static void setFillPreview(boolean value) { fillPreview = value; }

    public static boolean fillWater() { return fillWater; }

    public static void setFillWater(boolean value) { fillWater = value; }

    @Nullable private static BlockPos lineStart;

    @Nullable private static BlockPos cornerA;
    @Nullable private static BlockPos cornerB;
    private static boolean pasteMode;
    /** True while a click-drag sets the selection's second corner. */
    private static boolean dragging;

    /** True while a handle is being dragged to reshape the selection. */
    private static boolean resizing;
    /** Which horizontal sides a resize moves, as MIN/MAX bits. */
    private static int handle;

    private static final int MIN_X = 1;
    private static final int MAX_X = 2;
    private static final int MIN_Z = 4;
    private static final int MAX_Z = 8;
    /** How far from a horizontal edge still grabs it. */
    private static final int HANDLE_REACH = 1;

    private static final int HANDLE_COLOR = 0xFFFFFFFF;

    private static final int[] AXIS_COLORS = {0xFFFF4040, 0xFF40E040, 0xFF4080FF};

    /** The face currently under the cursor, or -1. */
    private static int faceHover = -1;

    /** The face being dragged, or -1. */
    private static int faceDrag = -1;

    /** Where on the dragged axis the grab point sits, measured from the face. */
    private static double grabOffset;

    private static boolean pasteAir;
    private static boolean foundation;
    private static boolean randomTurn;

    private static ClipboardInfoPayload clipboard = ClipboardInfoPayload.EMPTY;

    @Nullable private static BlockPos measureA;
    @Nullable private static BlockPos measureB;

    /** Curve mode: click the points along the way, with a live preview to the cursor. */
    private static boolean lineCurve;


    public static BuildRequest.Shape shape() { return shape; }

    public static void setShape(BuildRequest.Shape value) { shape = value; }

    public static boolean hollow() { return hollow; }

    public static void setHollow(boolean value) { hollow = value; }

    public static boolean carve() { return carve; }

    public static void setCarve(boolean value) { carve = value; }

    public static boolean pasteMode() { return pasteMode; }

    public static void setPasteMode(boolean value) {
        // Pasting only makes sense once something has been copied.
        pasteMode = value && !clipboard.isEmpty();
    }

    public static boolean pasteAir() { return pasteAir; }

    public static void setPasteAir(boolean value) { pasteAir = value; }

    public static boolean foundation() { return foundation; }

    public static void setFoundation(boolean value) { foundation = value; }

    public static boolean randomTurn() { return randomTurn; }

    public static void setRandomTurn(boolean value) { randomTurn = value; }

    public static ClipboardInfoPayload clipboard() { return clipboard; }

    public static boolean hasSelection() { return cornerA != null && cornerB != null; }

    /** The two selection corners, or null. */
    @Nullable
    public static BlockPos[] selection() {
        // A new array on every call, so callers cannot change the stored corners through it.
        return hasSelection() ? new BlockPos[] {cornerA, cornerB} : null;
    }

    /** Runs Auto-paint over the current selection with the Brush settings panel's mask. */
    public static void autoPaintSelection() {
        if (!hasSelection()) return;
        // Make sure the server has the current auto-paint settings first.
        AutoPaintSettings.ensureSent();
        // Auto-paint sends no flags and no size. Only the corners, shape and mask matter to it.
        final BuildRequest request = new BuildRequest(BuildRequest.Op.AUTOPAINT, cornerA, cornerB, shape, 0, 0,
                java.util.Optional.empty(), BrushSettings.mask());
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
    }

    /** Restores recorded pre-edit blocks in the current selection. */
    public static void restoreSelection() {
        if (!hasSelection()) return;
        // Flags are 0 here, and the restore mode rides in the size position.
        final BuildRequest request = new BuildRequest(BuildRequest.Op.RESTORE, cornerA, cornerB, shape, 0,
                BrushSettings.restoreMode(), java.util.Optional.empty(), BrushSettings.mask());
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
    }

    /** Replaces the selection with a ready-made box, as if the user had dragged it out. */
    public static void select(BlockPos a, BlockPos b) {
        // Stored as immutable copies, so a mutable position from the caller cannot move the
        // selection later.
        cornerA = a.immutable();
        cornerB = b.immutable();
        pasteMode = false;
    }

    public static void clearLine() {
        lineStart = null;
        curvePoints.clear();
    }

    /** The click points of the curve being drawn. */
    private static final List<BlockPos> curvePoints = new ArrayList<>();

    /** Quarter turns applied to the clipboard when pasting; sent in place of the brush size. */
    private static int pasteTurns;

    /** Blocks the paste is lifted by; Ctrl+scroll in paste mode changes it. */
    private static int pasteRaise;

    /** When the next clipboard arrives, jump straight into paste mode. */
    private static boolean pasteWhenLoaded;

    public static boolean lineCurve() { return lineCurve; }

    public static void setLineCurve(boolean value) {
        lineCurve = value;
        lineStart = null;
        curvePoints.clear();
    }

    public static int curvePointCount() { return curvePoints.size(); }

    public static void removeCurvePoint() {
        // Removes only the newest point and does nothing on an empty list.
        if (!curvePoints.isEmpty()) curvePoints.remove(curvePoints.size() - 1);
    }

    /** Sends the click points as one curve. */
    public static void buildCurve() {
        // A curve needs at least two points. Fewer leaves the points in place and sends nothing.
        if (curvePoints.size() < 2) return;
        // The list is copied because curvePoints is cleared right after the send.
        ClientPacketDistributor.sendToServer(new CurvePayload(List.copyOf(curvePoints),
                BrushSettings.size(), carve, java.util.Optional.ofNullable(BrushSettings.paint()),
                BrushSettings.mask()));
        curvePoints.clear();
    }

    public static void clearSelection() {
        cornerA = null;
        cornerB = null;
        dragging = false;
        resizing = false;
        faceDrag = -1;
    }

    public static int pasteTurns() { return pasteTurns; }

    public static int pasteRaise() { return pasteRaise; }

    public static void resetPasteTransform() {
        pasteTurns = 0;
        pasteRaise = 0;
    }

    public static void turnPaste(int quarters) {
        // floorMod keeps the turns in 0..3 for negative input too, so 0 turned by -1 becomes 3.
        pasteTurns = Math.floorMod(pasteTurns + quarters, 4);
    }

    public static void clear() {
        // With a selection, or with nothing copied, only the selection goes. Otherwise the server
        // is told to forget the clipboard and the paste turn and raise reset.
        if (!pasteMode && (hasSelection() || clipboard.isEmpty())) {
            clearSelection();
        } else {
            // Clear is the way out of paste mode as well as out of a selection.
            send(BuildRequest.Op.FORGET, BlockPos.ZERO, BlockPos.ZERO);
            pasteMode = false;
            resetPasteTransform();
        }
    }

    /** Whether there is anything for clear to get rid of. */
    public static boolean canClear() {
        return hasSelection() || !clipboard.isEmpty();
    }

    /** Paste size with the 90 and 270 degree turns applied, which swap the X and Z footprint. */
    private static int pasteSizeX() {
        // An odd number of quarter turns swaps the X and Z footprint. A 5 x 3 clipboard turned
        // once covers 3 x 5.
        return pasteTurns % 2 == 0 ? clipboard.sizeX() : clipboard.sizeZ();
    }

    private static int pasteSizeZ() {
        return pasteTurns % 2 == 0 ? clipboard.sizeZ() : clipboard.sizeX();
    }

    /** Goes straight into paste mode once the next clipboard arrives. */
    public static void pasteWhenLoaded() {
        pasteWhenLoaded = true;
    }

    public static void onClipboardInfo(ClipboardInfoPayload info) {
        clipboard = info;
        // An empty clipboard always ends paste mode. pasteWhenLoaded is a one-shot that is cleared
        // on any arrival, empty or not.
        if (info.isEmpty()) {
            pasteMode = false;
        } else if (pasteWhenLoaded) {
            pasteMode = true;
        }
        pasteWhenLoaded = false;
    }

    /** Forgets the selection, line, curve, measurement and clipboard state. */
    public static void reset() {
        lineStart = null;
        curvePoints.clear();
        cornerA = null;
        cornerB = null;
        measureA = null;
        measureB = null;
        pasteMode = false;
        clipboard = ClipboardInfoPayload.EMPTY;
    }

    /** Starts a face drag when an arrow is under the cursor, otherwise clicks with the select tool. */
    public static void pressSelect(Minecraft mc, @Nullable BlockHitResult hit) {
        if (!pasteMode && hasSelection()) {
            final int face = faceUnderCursor(mc);
            if (face >= 0) {
                // faceDrag is set only after the corners are ordered. The grab offset is measured
                // against that order.
                normalize();
                faceDrag = face;
                final Double along = alongAxis(mc, face);
                // The offset stores where on the arrow it was grabbed. Without it, the face would
                // jump to the grab point on the first drag tick. Grabbing 2.5 beyond a face at
                // x=11 gives an offset of 2.5.
                grabOffset = along == null ? 0.0 : along - faceCoordinate(face);
                return;
            }
        }
        if (hit != null) click(mc, BrushTool.SELECT, hit);
    }

    /** Handles a click on a block with the active tool. */
    public static void click(Minecraft mc, BrushTool tool, BlockHitResult hit) {
        final BlockPos pos = hit.getBlockPos();

        switch (tool) {
            case PATH -> ClientPath.add(pos);

            case SHAPE -> send(BuildRequest.Op.SHAPE, pos, pos);

            case FILL -> {
                // Fill starts in the air beside the clicked face.
                final BlockPos start = pos.relative(hit.getDirection());
                // The first click on a new start sends a preview, and a second click on the same
                // start applies it. A click elsewhere starts a fresh preview.
                if (fillPreview && !ClientEditPreview.isFor(BuildRequest.Op.FILL, start)) {
                    // Bit 64 marks the request as a preview. Replace uses the same bit for its
                    // preview.
                    sendFlags(BuildRequest.Op.FILL, start, start, BuildRequest.PREVIEW);
                } else {
                    ClientEditPreview.clear();
                    send(BuildRequest.Op.FILL, start, start);
                }
            }

            case LINE -> {
                // Carving works on the clicked block itself, while building starts in the air
                // beside the clicked face. The preview uses the same choice.
                final BlockPos point = carve ? pos : pos.relative(hit.getDirection());
                if (lineCurve) {
                    // Clicks past 64 points are ignored.
                    if (curvePoints.size() < CurvePayload.MAX_POINTS) curvePoints.add(point.immutable());
                    return;
                }
                // Shift always restarts the line, even in the middle of a chain.
                if (lineStart == null || mc.hasShiftDown()) {
                    lineStart = point;
                    say(mc, "terrabrush.line.start", "Line start set; click where it should end (Shift+click: start somewhere else)");
                } else if (point.equals(lineStart)) {
                    lineStart = null;
                    say(mc, "terrabrush.line.finished", "Line finished; click to start a new one");
                } else {
                    send(BuildRequest.Op.LINE, lineStart, point);
                    // The end becomes the next start, so successive clicks draw connected
                    // segments.
                    lineStart = point;
                }
            }

            case SELECT -> {
                if (pasteMode) {
                    // The paste lands raised by the same amount as the ghost.
                    final BlockPos at = pos.above(pasteRaise);
                    // Only the raise is applied here. The same position is sent for both corners.
                    send(BuildRequest.Op.PASTE, at, at);
                    // Shift+click keeps paste mode on for repeated stamps.
                    if (!mc.hasShiftDown()) pasteMode = false;
                    return;
                }
                // Handles take priority over starting a new selection.
                final int grabbed = handleAt(hit);
                // Zero means the cursor is not near an edge, and the click falls through to a new
                // selection.
                if (grabbed != 0) {
                    // Resizing needs the corners in min/max order.
                    normalize();
                    handle = grabbed;
                    resizing = true;
                    return;
                }
                // Otherwise start a new selection at the clicked block; dragging sets the other corner.
                cornerA = pos;
                cornerB = pos;
                dragging = true;
            }

            case MEASURE -> {
                // A third click starts a new measurement from the clicked block.
                if (measureA == null || measureB != null) {
                    measureA = pos;
                    measureB = null;
                } else {
                    measureB = pos;
                }
            }

            default -> { }
        }
    }

    /** Rides the drag to the other corner, and reshapes the selection by an edge when one was grabbed. */
    public static void drag(Minecraft mc, @Nullable BlockHitResult hit) {
        // Pulling a face follows the cursor along the face's axis, keeping the offset it was grabbed at.
        if (faceDrag >= 0 && hasSelection()) {
            final Double along = alongAxis(mc, faceDrag);
            // Subtracting the grab offset moves the face plane by exactly as much as the cursor
            // moves. Rounding snaps it to whole block boundaries.
            if (along != null) moveFace(faceDrag, (int) Math.round(along - grabOffset));
            return;
        }

        if (hit == null) return;
        if (dragging) {
            cornerB = hit.getBlockPos();
        } else if (resizing && hasSelection()) {
            final int x = hit.getBlockPos().getX();
            final int z = hit.getBlockPos().getZ();
            // A grabbed side follows the cursor, the others keep their place, and anything that would
            // invert the box stops at the far side instead of turning the selection inside out.
            final int minX = (handle & MIN_X) != 0 ? Math.min(x, cornerB.getX()) : cornerA.getX();
            final int maxX = (handle & MAX_X) != 0 ? Math.max(x, cornerA.getX()) : cornerB.getX();
            final int minZ = (handle & MIN_Z) != 0 ? Math.min(z, cornerB.getZ()) : cornerA.getZ();
            final int maxZ = (handle & MAX_Z) != 0 ? Math.max(z, cornerA.getZ()) : cornerB.getZ();
            cornerA = new BlockPos(minX, cornerA.getY(), minZ);
            cornerB = new BlockPos(maxX, cornerB.getY(), maxZ);
        }
    }

    /** Puts the corners in order, so A is always the low corner and B the high one. */
    private static void normalize() {
        final BlockPos min = BlockPos.min(cornerA, cornerB);
        final BlockPos max = BlockPos.max(cornerA, cornerB);
        cornerA = min;
        cornerB = max;
    }

    /** Which handles, as a mask of the MIN and MAX bits, sit within reach of the cursor block. */
    private static int handleAt(@Nullable BlockHitResult hit) {
        if (!hasSelection() || hit == null) return 0;
        final int x = hit.getBlockPos().getX();
        final int z = hit.getBlockPos().getZ();

        final int minX = Math.min(cornerA.getX(), cornerB.getX());
        final int maxX = Math.max(cornerA.getX(), cornerB.getX());
        final int minZ = Math.min(cornerA.getZ(), cornerB.getZ());
        final int maxZ = Math.max(cornerA.getZ(), cornerB.getZ());

        // Only blocks within reach of the box count; on each axis the closer side wins.
        if (x < minX - HANDLE_REACH || x > maxX + HANDLE_REACH) return 0;
        if (z < minZ - HANDLE_REACH || z > maxZ + HANDLE_REACH) return 0;

        int mask = 0;
        final int toMinX = Math.abs(x - minX);
        final int toMaxX = Math.abs(x - maxX);
        // Each axis contributes at most one bit. On a tie the MIN side wins, as it does in a
        // one-wide box. For a box with x 0..10, a cursor at x=11 gives MAX_X, and x=5 gives no X
        // bit.
        if (Math.min(toMinX, toMaxX) <= HANDLE_REACH) mask |= toMinX <= toMaxX ? MIN_X : MAX_X;
        final int toMinZ = Math.abs(z - minZ);
        final int toMaxZ = Math.abs(z - maxZ);
        if (Math.min(toMinZ, toMaxZ) <= HANDLE_REACH) mask |= toMinZ <= toMaxZ ? MIN_Z : MAX_Z;
        return mask;
    }

    /**
     * Grows the selection by {@code steps} blocks on every horizontal side, or pulls each side in when
     * {@code steps} is negative.
     *
     * <p>Inward, a side meeting its opposite collapses to the middle rather than flipping the box.
     */
    public static boolean grow(int steps) {
        // Returning false while another gesture or paste mode is active leaves the input free for
        // other uses.
        if (!hasSelection() || dragging || resizing || faceDrag >= 0 || pasteMode || steps == 0) return false;
        normalize();
        // Every horizontal side moves by steps. A 0..4 box with steps 2 becomes -2..6.
        int minX = cornerA.getX() - steps;
        int maxX = cornerB.getX() + steps;
        int minZ = cornerA.getZ() - steps;
        int maxZ = cornerB.getZ() + steps;
        // Collapse to one plane rather than turning the selection inside out.
        if (minX > maxX) { minX = maxX = (cornerA.getX() + cornerB.getX()) / 2; }
        if (minZ > maxZ) { minZ = maxZ = (cornerA.getZ() + cornerB.getZ()) / 2; }
        cornerA = new BlockPos(minX, cornerA.getY(), minZ);
        cornerB = new BlockPos(maxX, cornerB.getY(), maxZ);
        return true;
    }

    /** Ends whatever drag was under way. */
    public static void release(Minecraft mc) {
        if (faceDrag >= 0) {
            faceDrag = -1;
            if (hasSelection()) say(mc, "terrabrush.select.resized", "Selection %s", sizeText(cornerA, cornerB));
        } else if (resizing) {
            resizing = false;
            if (hasSelection()) say(mc, "terrabrush.select.resized", "Selection %s", sizeText(cornerA, cornerB));
        } else if (dragging && cornerA != null && cornerB != null) {
            dragging = false;
            say(mc, "terrabrush.select.done", "Selected %s. Alt+scroll: raise/lower the top. Ctrl+scroll: the bottom. Shift+scroll: all sides",
                    sizeText(cornerA, cornerB));
        } else {
            dragging = false;
        }
    }

    /**
     * Scroll with the pointer over the viewport. In paste mode it turns the clipboard, or with {@code bottom}
     * raises and lowers it. Otherwise it moves the top of the selection, or the bottom with {@code bottom}.
     * Returns true when it took the input.
     */
    public static boolean scroll(int steps, boolean bottom) {
        if (pasteMode && !clipboard.isEmpty() && steps != 0) {
            if (bottom) {
                // Raises and lowers the set-down, so a build can be left floating over the ground.
                pasteRaise = Math.max(-64, Math.min(64, pasteRaise + steps));
            } else {
                // Turns the clipboard, forwards or backwards depending on the scroll direction.
                turnPaste(steps > 0 ? 1 : -1);
            }
            // One wheel notch or many turns the paste by a single quarter. The raise is held
            // within ±64.
            return true;
        }
        if (!hasSelection() || dragging || resizing || faceDrag >= 0 || pasteMode || steps == 0) return false;
        // The ends stop at each other rather than inverting the box, and stay within the world's height.
        final boolean aIsTop = cornerA.getY() >= cornerB.getY();
        BlockPos top = aIsTop ? cornerA : cornerB;
        BlockPos low = aIsTop ? cornerB : cornerA;
        if (bottom) {
            // The bottom stops at the level floor and never passes the top. The top stops at the
            // level ceiling and never passes the bottom. With the top at y=70 and the bottom at
            // 68, scrolling the bottom by +5 leaves both at 70.
            final int y = Math.max(Minecraft.getInstance().level.getMinY(), low.getY() + steps);
            low = new BlockPos(low.getX(), Math.min(top.getY(), y), low.getZ());
        } else {
            final int y = Math.min(Minecraft.getInstance().level.getMaxY(), top.getY() + steps);
            top = new BlockPos(top.getX(), Math.max(low.getY(), y), top.getZ());
        }
        // Whichever corner was the top stays the top. The corners are not normalized here.
        cornerA = aIsTop ? top : low;
        cornerB = aIsTop ? low : top;
        return true;
    }

    public static void copy(boolean cut) {
        if (!hasSelection()) return;
        // A new copy starts unturned and unraised.
        resetPasteTransform();
        send(cut ? BuildRequest.Op.CUT : BuildRequest.Op.COPY, cornerA, cornerB);
    }

    /** Replaces the listed blocks in the selection with another block. */
    public static void replace(String find, String with) {
        replace(find, with, false);
    }

    public static void replace(String find, String with, boolean preview) {
        final List<Block> replaceFind = new ArrayList<>();
        // Names that don't resolve are dropped without a message. describe() is where the user
        // sees them reported.
        for (String word : find.split(",")) {
            final Block block = blockNamed(word);
            if (block != null) replaceFind.add(block);
        }
        final Block replaceWith = blockNamed(with);
        // Nothing is sent without a selection or a known replacement block.
        if (!hasSelection() || replaceWith == null) return;
        final EditMask user = BrushSettings.mask();
        final EditMask mask = new EditMask(replaceFind, user.neverAffect(), user.minY(), user.maxY(), 0, 90);
        final BuildRequest request = new BuildRequest(BuildRequest.Op.REPLACE, cornerA, cornerB, shape,
                preview ? BuildRequest.PREVIEW : 0, 0, java.util.Optional.of(replaceWith.defaultBlockState()), mask);
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
        // A preview leaves the current edit preview on screen. Only a real replace clears it.
        if (!preview) ClientEditPreview.clear();
    }

    /**
     * Finds a block by id, registry path, or display name.
     *
     * <p>Tries the id first and only trusts it when it names a real block, then falls back to the display name.
     */
    @Nullable
    public static Block blockNamed(String text) {
        final String t = text.trim().toLowerCase(java.util.Locale.ROOT);
        if (t.isEmpty()) return null;
        // A bare name gets the minecraft namespace, so "stone" is looked up as minecraft:stone.
        final String id = t.contains(":") ? t : "minecraft:" + t;
        // Spaces become underscores, so "oak planks" also resolves by id. tryParse gives null for
        // text that is not a valid id.
        final net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id.replace(' ', '_'));
        if (key != null && BuiltInRegistries.BLOCK.containsKey(key)) return BuiltInRegistries.BLOCK.getValue(key);
        // The id missed, so fall back to the display name.
        for (final Block block : BuiltInRegistries.BLOCK) {
            // Display names come from the client's current language, so this match depends on it.
            if (block.getName().getString().toLowerCase(java.util.Locale.ROOT).equals(t)) return block;
        }
        return null;
    }

    /** The text after the last comma, which is the part the search and autocomplete work on. */
    public static String lastWord(String text, boolean list) {
        // With no comma, lastIndexOf gives -1, and the +1 takes the whole text.
        return (list ? text.substring(text.lastIndexOf(',') + 1) : text).trim();
    }

    /** The box contents with its last word replaced, and the list left ready to type the next name. */
    public static String withPicked(String text, boolean list, Block block) {
        final String name = block.getName().getString();
        if (!list) return name;
        final int comma = text.lastIndexOf(',');
        // "stone, dir" with Dirt picked becomes "stone, Dirt, ". Text with no comma becomes "Dirt,
        // ".
        return (comma < 0 ? "" : text.substring(0, comma + 1) + " ") + name + ", ";
    }

    /**
     * Blocks whose names or ids match the search, asked of the game's own registry as you type.
     *
     * <p>Every word has to turn up in the name or the id, in any order, so new words narrow the list rather
     * than replacing it.
     */
    public static List<Block> suggestions(String word) {
        final String q = word.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) return List.of();
        final String[] words = q.split("\\s+");
        final List<Block> starts = new ArrayList<>();
        final List<Block> contains = new ArrayList<>();
        for (final Block block : BuiltInRegistries.BLOCK) {
            // Blocks that cannot be held are noise in a list of things to place.
            if (block.asItem() == net.minecraft.world.item.Items.AIR && block != net.minecraft.world.level.block.Blocks.AIR) continue;
            // Blocks without an item form are skipped, except air itself.
            final String name = block.getName().getString().toLowerCase(java.util.Locale.ROOT);
            final String id = BuiltInRegistries.BLOCK.getKey(block).toString();
            boolean all = true;
            // "oak log" matches oak_log but not oak_planks. Each word may match either the name or
            // the id.
            for (final String w : words) all &= name.contains(w) || id.contains(w);
            if (!all) continue;
            (name.startsWith(q) || id.startsWith(q) || id.startsWith("minecraft:" + q) ? starts : contains).add(block);
        }
        // Prefix matches come before substring matches, and within each group shorter names come
        // first.
        final Comparator<Block> byName = Comparator.comparing(b -> b.getName().getString().length());
        starts.sort(byName);
        contains.sort(byName);
        starts.addAll(contains);
        // At most 60 suggestions are returned, as a view of the sorted list.
        return starts.size() > 60 ? starts.subList(0, 60) : starts;
    }

    /** What the boxes are about to do, read out underneath them as the player types. */
    public static String describe(String text, boolean list) {
        if (text.isBlank()) return list ? "Every block in the selection" : "Type a block";
        final StringBuilder found = new StringBuilder();
        final StringBuilder unknown = new StringBuilder();
        // Outside list mode the whole text is one name, and commas are not split.
        for (final String word : list ? text.split(",") : new String[] {text}) {
            if (word.isBlank()) continue;
            final Block block = blockNamed(word);
            final StringBuilder into = block != null ? found : unknown;
            if (!into.isEmpty()) into.append(", ");
            into.append(block != null ? block.getName().getString() : word.trim());
        }
        // Known names come first, then unknown ones after a gap. An example is "Stone, Dirt   Not
        // found: foo".
        return (found.isEmpty() ? "" : found.toString())
                + (unknown.isEmpty() ? "" : (found.isEmpty() ? "" : "   ") + "Not found: " + unknown);
    }

    public static void rotate() { turnPaste(1); }

    public static void mirror() {
        send(BuildRequest.Op.MIRROR, BlockPos.ZERO, BlockPos.ZERO);
    }

    private static void send(BuildRequest.Op op, BlockPos a, BlockPos b) {
        sendFlags(op, a, b, 0);
    }

    private static void sendFlags(BuildRequest.Op op, BlockPos a, BlockPos b, int extraFlags) {
        // Flag bits: 1 hollow, 2 carve, 4 paste air, 8 foundation, 16 random turn, 32 water (Fill
        // only), 64 preview from the callers.
        final int flags = (hollow ? BuildRequest.HOLLOW : 0)
                | (carve ? BuildRequest.CARVE : 0)
                | (pasteAir ? BuildRequest.PASTE_AIR : 0)
                | (foundation ? BuildRequest.FOUNDATION : 0)
                | (randomTurn ? BuildRequest.RANDOM_TURN : 0)
                // Fill with water when the Fill tool is set to it.
                | (op == BuildRequest.Op.FILL && fillWater ? BuildRequest.FILL_WATER : 0)
                | extraFlags;
        final net.minecraft.world.level.block.state.BlockState material = BrushSettings.paint();
        // Paste carries its quarter turns, not the brush size the server would otherwise see.
        final int size = op == BuildRequest.Op.PASTE ? pasteTurns : BrushSettings.size();
        // The torus dimensions ride in the extra parameter.
        final int param = (op == BuildRequest.Op.SHAPE && shape == BuildRequest.Shape.TORUS)
                ? BuildRequest.torus(torusHole, torusHeight) : 0;
        // Flags and size take the same positions as in the direct BuildRequest calls above.
        final BuildRequest request = new BuildRequest(op, a, b, shape, flags, size,
                java.util.Optional.ofNullable(material), BrushSettings.mask(), param);
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
    }

    private static void say(Minecraft mc, String key, String fallback, Object... args) {
        if (mc.player != null) {
            // Messages are dropped while there is no player.
            mc.player.sendOverlayMessage(Component.translatableWithFallback(key, fallback, args));
        }
    }

    /** Live status text for the active tool, or null. */
    @Nullable
    public static String status(BrushTool tool, @Nullable BlockHitResult hit) {
        return switch (tool) {
            case PATH -> ClientPath.status();
            // The displayed torus values are capped by the brush size. At size 4 the hole shows at
            // most 7 and the height at most 9.
            case SHAPE -> shape.id + (shape == BuildRequest.Shape.TORUS
                    ? " (hole " + Math.min(torusHole, BrushSettings.size() * 2 - 1)
                    + ", height " + Math.min(torusHeight, BrushSettings.size() * 2 + 1) + ")" : "")
                    + (hollow ? " (hollow)" : "") + (carve ? " - carve" : "");
            case FILL -> fillWater ? "Fill with water: click the inside wall or floor of a hole"
                    : "Fill with the chosen block: click the inside wall or floor of a hole";
            case LINE -> lineCurve
                    ? (curvePoints.isEmpty() ? "Curve: click points along the way"
                    : curvePoints.size() + " points   press Build curve (or Remove last point)")
                    : (lineStart == null ? "Click where the line starts"
                    : "Click where the line ends   Shift+click: new line   Click the end again: finish");
            case SELECT -> {
                final String sel = hasSelection()
                        ? "Selection " + sizeText(cornerA, cornerB)
                        : "Drag across the ground to select";
                final String clip = clipboard.isEmpty()
                        ? ""
                        : String.format(java.util.Locale.ROOT, "   Clipboard %d x %d x %d",
                                clipboard.sizeX(), clipboard.sizeY(), clipboard.sizeZ());
                final String paste = pasteMode
                        ? "   PASTE   Turned " + (pasteTurns * 90) + "\u00b0"
                                + (pasteRaise != 0 ? (pasteRaise > 0 ? "   Up " : "   Down ") + Math.abs(pasteRaise) : "")
                                + "   Wheel: turn   Ctrl+wheel: up/down"
                        : "";
                yield sel + clip + paste;
            }
            case MEASURE -> {
                final BlockPos end = measureB != null ? measureB : (hit != null ? hit.getBlockPos() : null);
                if (measureA == null || end == null) yield "Click two points to measure";
                // Deltas are block differences, and Area and Box count blocks inclusively. From
                // x=0 to x=4, X reads 4 and the box is 5 wide.
                final int dx = Math.abs(end.getX() - measureA.getX());
                final int dy = Math.abs(end.getY() - measureA.getY());
                final int dz = Math.abs(end.getZ() - measureA.getZ());
                // The distance is measured straight between block positions, not along the grid.
                final double distance = Math.sqrt(measureA.distSqr(end));
                yield String.format(java.util.Locale.ROOT,
                        "Distance %.1f   X %d  Y %d  Z %d   Area %d x %d   Box %d x %d x %d",
                        distance, dx, dy, dz, dx + 1, dz + 1, dx + 1, dy + 1, dz + 1);
            }
            case INSPECT -> ClientInspect.status(hit);
            default -> null;
        };
    }

    private static String sizeText(BlockPos a, BlockPos b) {
        final int sx = Math.abs(a.getX() - b.getX()) + 1;
        final int sy = Math.abs(a.getY() - b.getY()) + 1;
        final int sz = Math.abs(a.getZ() - b.getZ()) + 1;
        // The block count is multiplied as a long, so very large selections do not overflow int.
        return String.format(java.util.Locale.ROOT, "%d x %d x %d (%d blocks)", sx, sy, sz, (long) sx * sy * sz);
    }

    /** Draws block-preview gizmos for the active tool. */
    public static void emitPreview(BrushTool tool, @Nullable BlockHitResult hit) {
        switch (tool) {
            case PATH -> ClientPath.emitPreview(hit);
            case LINE -> {
                if (lineCurve) {
                    // Show the curve being built, ending at the cursor.
                    final List<BlockPos> shown = new ArrayList<>(curvePoints);
                    if (hit != null && !curvePoints.isEmpty()) {
                        shown.add(carve ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection()));
                    }
                    for (final BlockPos point : curvePoints) box(point, point, PASTE_COLOR);
                    final List<Vec3> curve = CurvePayload.curve(shown);
                    for (int i = 1; i < curve.size(); i++) {
                        Gizmos.line(curve.get(i - 1), curve.get(i), PASTE_COLOR, 3);
                    }
                } else if (lineStart != null && hit != null) {
                    final BlockPos end = carve ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
                    Gizmos.line(Vec3.atCenterOf(lineStart), Vec3.atCenterOf(end), PASTE_COLOR, 3);
                    box(lineStart, lineStart, PASTE_COLOR);
                }
            }

            case SELECT -> {
                if (pasteMode && hit != null && !clipboard.isEmpty()) {
                    final BlockPos clicked = hit.getBlockPos();
                    // Centre it on the cursor, landing it just above the block you are looking at.
                    final BlockPos origin = clicked.offset(-pasteSizeX() / 2, 1 + pasteRaise, -pasteSizeZ() / 2);
                    // Halving with integer division centres odd sizes exactly. A size of 4 shifts
                    // by 2, so an even footprint reaches one block further toward the positive
                    // side. The ghost sits one block above the looked-at block, plus the raise.
                    if (ClientGhost.available()) {
                        ClientGhost.showAt(origin, pasteTurns);
                    } else {
                        // No ghost to draw, so outline the footprint it will land in instead.
                        box(origin, origin.offset(pasteSizeX() - 1, clipboard.sizeY() - 1, pasteSizeZ() - 1), PASTE_COLOR);
                    }
                } else if (cornerA != null && cornerB != null) {
                    // The arrows are drawn before the handle highlight so faceHover is current for
                    // this frame.
                    box(cornerA, cornerB, SELECTION_COLOR);
                    // Face arrows for dragging, except while the selection is still being dragged out.
                    if (!dragging) drawArrows(Minecraft.getInstance());
                    // Highlight the sides a resize would move.
                    final int sides = resizing ? handle
                            : ((!dragging && faceHover < 0) ? handleAt(hit) : 0);
                    if (sides != 0) highlightSides(sides);
                }
            }

            case MEASURE -> {
                if (measureA != null) {
                    final BlockPos end = measureB != null ? measureB : (hit != null ? hit.getBlockPos() : measureA);
                    Gizmos.line(Vec3.atCenterOf(measureA), Vec3.atCenterOf(end), MEASURE_COLOR, 3);
                    box(measureA, measureA, MEASURE_COLOR);
                    box(end, end, MEASURE_COLOR);
                }
            }

            default -> { }
        }
    }

    // One arrow per face, pointing out of it.

    /** Faces are numbered -X, +X, -Y, +Y, -Z, +Z. The axis is /2 and the sign is odd/even. */
    private static int axisOf(int face) { return face / 2; }

    /**
     * Even faces point toward negative coordinates. Face 3 is +Y: axis 1, sign +1.
     */
    private static int signOf(int face) { return face % 2 == 0 ? -1 : 1; }

    /** The plane a face lies in, along its own axis. A face is MAX+1 for the high faces, MIN for the low. */
    private static double faceCoordinate(int face) {
        final BlockPos min = BlockPos.min(cornerA, cornerB);
        final BlockPos max = BlockPos.max(cornerA, cornerB);
        final int axis = axisOf(face);
        final int low = axis == 0 ? min.getX() : axis == 1 ? min.getY() : min.getZ();
        final int high = axis == 0 ? max.getX() : axis == 1 ? max.getY() : max.getZ();
        // A block spans [n, n+1), so the high face of a box ending at block 10 lies in plane 11.
        return signOf(face) < 0 ? low : high + 1;
    }

    /** The centre of one face of the selection. */
    private static Vec3 faceCenter(int face) {
        final AABB box = AABB.encapsulatingFullBlocks(cornerA, cornerB);
        final Vec3 c = box.getCenter();
        final double f = faceCoordinate(face);
        return switch (axisOf(face)) {
            case 0 -> new Vec3(f, c.y, c.z);
            case 1 -> new Vec3(c.x, f, c.z);
            default -> new Vec3(c.x, c.y, f);
        };
    }

    private static Vec3 normalOf(int face) {
        final int sign = signOf(face);
        return switch (axisOf(face)) {
            case 0 -> new Vec3(sign, 0, 0);
            case 1 -> new Vec3(0, sign, 0);
            default -> new Vec3(0, 0, sign);
        };
    }

    /** How long an arrow is, from the size of the box rather than a fixed number. */
    private static double arrowLength() {
        final BlockPos min = BlockPos.min(cornerA, cornerB);
        final BlockPos max = BlockPos.max(cornerA, cornerB);
        final int biggest = Math.max(max.getX() - min.getX(),
                Math.max(max.getY() - min.getY(), max.getZ() - min.getZ())) + 1;
        // A quarter of the largest side, held between 1.5 and 8. A 10-block box gets 2.5, and a
        // 3-block box gets 1.5.
        return Math.max(1.5, Math.min(8.0, biggest * 0.25));
    }

    /** One arrow as a segment, starting just outside its face. */
    private static Vec3[] arrow(int face) {
        final Vec3 normal = normalOf(face);
        // The arrow starts 0.15 outside the face, clear of the selection outline, which is
        // inflated by only 0.01.
        final Vec3 start = faceCenter(face).add(normal.scale(0.15));
        return new Vec3[] {start, start.add(normal.scale(arrowLength()))};
    }

    /** Which face of the selection the cursor ray passes near, or -1. */
    private static int faceUnderCursor(Minecraft mc) {
        final Vec3[] ray = CursorRaycast.ray(mc);
        if (ray == null || !hasSelection()) return -1;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int face = 0; face < 6; face++) {
            final Vec3[] arrow = arrow(face);
            // How close the ray comes to the arrow, not to its tip.
            final double[] closest = closest(arrow[0], arrow[1], ray[0], ray[1]);
            final double distance = closest[2];
            // The reach grows with distance along the ray, so far arrows stay as easy to grab.
            final double reach = Math.max(0.35, closest[1] * 0.03);
            // Only faces within reach count. Of those, the closest wins, so where arrows overlap
            // on screen the nearer one is picked.
            if (distance <= reach && distance < bestDistance) { bestDistance = distance; best = face; }
        }
        return best;
    }

    /**
     * Where the cursor ray is along a face's axis, or null while it runs parallel to it and there is no
     * honest answer.
     */
    @Nullable
    private static Double alongAxis(Minecraft mc, int face) {
        final Vec3[] ray = CursorRaycast.ray(mc);
        if (ray == null) return null;
        final Vec3 origin = faceCenter(face);
        // normalOf times signOf always gives the positive unit axis: face 0's normal (-1,0,0)
        // times -1 is (1,0,0). So the result is a plain world coordinate, whichever face is
        // grabbed.
        final Vec3 axis = normalOf(face).scale(signOf(face));
        final Vec3 w0 = origin.subtract(ray[0]);
        final double b = axis.dot(ray[1]);
        final double d = axis.dot(w0);
        final double e = ray[1].dot(w0);
        // This is the closest-approach formula between two lines and assumes the ray direction has
        // unit length. b is the cosine between the axis and the ray, so denom falls to zero when
        // they run parallel.
        final double denom = 1.0 - b * b;
        if (Math.abs(denom) < 1e-6) return null;
        final double s = (b * e - d) / denom;
        final int a = axisOf(face);
        final double base = a == 0 ? origin.x : a == 1 ? origin.y : origin.z;
        // s is how far along the axis line through the face centre the nearest point lies. Adding
        // it to the centre's coordinate turns it into a world coordinate on that axis.
        return base + s;
    }

    /** Moves one face to a coordinate, keeping the box a box. */
    private static void moveFace(int face, int coordinate) {
        BlockPos min = BlockPos.min(cornerA, cornerB);
        BlockPos max = BlockPos.max(cornerA, cornerB);
        int minX = min.getX(), minY = min.getY(), minZ = min.getZ();
        int maxX = max.getX(), maxY = max.getY(), maxZ = max.getZ();
        final ClientLevel level = Minecraft.getInstance().level;
        switch (face) {
            case 0 -> minX = Math.min(coordinate, maxX);
            // High faces lie at max+1 (see faceCoordinate), so the block coordinate is one less.
            // Dragging the +X face of a box ending at x=10 to plane 13 gives maxX 12.
            case 1 -> maxX = Math.max(coordinate - 1, minX);
            // Only the Y faces are held inside the level's height. Every face stops at its
            // opposite, so the box never inverts.
            case 2 -> minY = Math.min(Math.max(coordinate, level.getMinY()), maxY);
            case 3 -> maxY = Math.max(Math.min(coordinate - 1, level.getMaxY()), minY);
            case 4 -> minZ = Math.min(coordinate, maxZ);
            default -> maxZ = Math.max(coordinate - 1, minZ);
        }
        cornerA = new BlockPos(minX, minY, minZ);
        cornerB = new BlockPos(maxX, maxY, maxZ);
    }

    /** Closest approach of a segment to a ray. s along the segment, t along the ray, and the distance. */
    private static double[] closest(Vec3 start, Vec3 end, Vec3 origin, Vec3 dir) {
        final Vec3 u = end.subtract(start);
        final Vec3 w0 = start.subtract(origin);
        final double a = u.dot(u);
        final double b = u.dot(dir);
        // c is ray·ray, taken as 1 because the ray direction is expected to be unit length.
        final double c = 1.0;
        final double uw = u.dot(w0);
        final double e = dir.dot(w0);
        final double denom = a * c - b * b;
        // A segment parallel to the ray has no single closest point, so its start is used.
        double s = denom < 1e-9 ? 0 : (b * e - c * uw) / denom;
        s = Math.max(0, Math.min(1, s));
        final Vec3 point = start.add(u.scale(s));
        double t = point.subtract(origin).dot(dir);
        // Points behind the camera are clamped to the ray origin, so arrows behind the viewer
        // measure from the eye.
        t = Math.max(0, t);
        final Vec3 onRay = origin.add(dir.scale(t));
        return new double[] {s, t, point.distanceTo(onRay)};
    }

    private static void drawArrows(Minecraft mc) {
        // This also refreshes faceHover, which the handle highlight in emitPreview reads right
        // after this call. Hovering an arrow therefore hides the edge highlight. While a face is
        // dragged, its arrow stays lit even if the cursor drifts off it.
        faceHover = faceDrag >= 0 ? faceDrag : faceUnderCursor(mc);
        for (int face = 0; face < 6; face++) {
            final Vec3[] arrow = arrow(face);
            final boolean lit = face == faceHover;
            final int color = lit ? 0xFFFFFFFF : AXIS_COLORS[axisOf(face)];
            Gizmos.arrow(arrow[0], arrow[1], color, lit ? 5 : 3);
        }
    }

    /** Lights the selected sides so it is obvious which sides a resize will move. */
    private static void highlightSides(int sides) {
        final BlockPos min = BlockPos.min(cornerA, cornerB);
        final BlockPos max = BlockPos.max(cornerA, cornerB);
        final double x0 = min.getX(), x1 = max.getX() + 1;
        final double y0 = min.getY(), y1 = max.getY() + 1;
        final double z0 = min.getZ(), z1 = max.getZ() + 1;
        final com.galnetec.terrabrush.client.render.GizmoStyle style = com.galnetec.terrabrush.client.render.GizmoStyle.stroke(HANDLE_COLOR, 4);
        // Thin slabs on the sides being moved.
        final double t = 0.05;
        // Each slab is 0.1 thick and centred on the outer block plane, max+1 on the high sides.
        if ((sides & MIN_X) != 0) Gizmos.cuboid(new AABB(x0 - t, y0, z0, x0 + t, y1, z1), style);
        if ((sides & MAX_X) != 0) Gizmos.cuboid(new AABB(x1 - t, y0, z0, x1 + t, y1, z1), style);
        if ((sides & MIN_Z) != 0) Gizmos.cuboid(new AABB(x0, y0, z0 - t, x1, y1, z0 + t), style);
        if ((sides & MAX_Z) != 0) Gizmos.cuboid(new AABB(x0, y0, z1 - t, x1, y1, z1 + t), style);
    }

    /** Outlines the inclusive box between two block corners. */
    private static void box(BlockPos a, BlockPos b, int color) {
        // The slight inflation puts the outline just outside the block faces.
        Gizmos.cuboid(AABB.encapsulatingFullBlocks(a, b).inflate(0.01), com.galnetec.terrabrush.client.render.GizmoStyle.stroke(color, 2));
    }
}
