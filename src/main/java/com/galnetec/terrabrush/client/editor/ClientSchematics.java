package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.SchematicListPayload;
import com.galnetec.terrabrush.network.SchematicPayload;
import com.galnetec.terrabrush.network.SchematicPreviewPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The client's list of schematics: your saved ones, browsed as folders, and the game's, searched
 * by words.
 */
public final class ClientSchematics {

    /**
     * Marks names that are yours. onList strips it off, and browse and searchSaved put it back on
     * entries, so pick and label can tell them from the game's.
     */
    private static final String TERRABRUSH_PREFIX = "terrabrush:";
    /**
     * Carries a whole folder path ending in a slash, e.g. "dir:roads/bridges/".
     */
    private static final String DIR_PREFIX = "dir:";
    /**
     * Carries the folder one up, ending in a slash, or "" for the top.
     */
    private static final String UP_PREFIX = "up:";

    private static List<String> game = List.of();
    /** Just yours, the part with slashes in it being folders. */
    private static List<String> saved = List.of();
    /**
     * Set on the first ask and cleared only by refresh, so at most one list request goes out per
     * refresh.
     */
    private static boolean requested;

    /** The folder you're in, with a slash at the end. */
    private static String folder = "";
    /** Moves on every time what it returns has changed. */
    private static int version;

    /**
     * Per view, so two lists on screen each keep their own cache.
     */
    private String lastQuery = "";
    private boolean lastGame;
    /**
     * Starts below version, which only counts up from 0, so the first read always computes.
     */
    private int lastVersion = -1;
    private List<String> result = List.of();

    private ClientSchematics() {}

    public static void onList(SchematicListPayload payload) {
        List<String> mine = new ArrayList<>();
        List<String> other = new ArrayList<>();
        for (String name : payload.names()) {
            if (name.startsWith(TERRABRUSH_PREFIX)) {
                mine.add(name.substring(TERRABRUSH_PREFIX.length()));
            } else {
                other.add(name);
            }
        }
        // Kept immutable because search with an empty query hands the game list itself to callers.
        saved = List.copyOf(mine);
        game = List.copyOf(other);
        // The folder may have gone under somebody's feet.
        if (!folder.isEmpty() && saved.stream().noneMatch(item -> item.startsWith(folder))) {
            // The folder survives while any saved path still starts with it.
            folder = "";
        }
        // Makes every filtered view recompute on its next read.
        version++;
    }

    /** Asks for the list once, then tells whether you have none saved. */
    public static boolean noneSaved() {
        ask();
        return saved.isEmpty();
    }

    private static void ask() {
        if (!requested) {
            requested = true;
            ClientPacketDistributor.sendToServer(new SchematicPayload(SchematicPayload.LIST, ""));
        }
    }

    public static void refresh() {
        requested = false;
        // Cached previews would never be asked for again otherwise.
        PREVIEWS.clear();
    }

    // --- Previews --------------------------------------------------------------------------------

    /** What the server last sent, by name. */
    private static final Map<String, SchematicPreviewPayload> PREVIEWS = new HashMap<>();
    /** What we asked for last, and when. */
    private static String asked;
    /**
     * When the entry became wanted, then when it was last sent.
     */
    private static long askedAt;
    /** Whether the request has been sent. */
    private static boolean sent;

    /** Stores a preview; stops waiting if it's the one asked for. */
    public static void onPreview(SchematicPreviewPayload preview) {
        PREVIEWS.put(preview.name(), preview);
        // Only the one asked for stops the resending; any other preview is still cached.
        if (preview.name().equals(asked)) {
            asked = null;
        }
    }

    /** True for an actual file and not a folder or walking back up; those have no preview. */
    public static boolean isSchematic(@Nullable String entry) {
        return entry != null && !entry.startsWith(DIR_PREFIX) && !entry.startsWith(UP_PREFIX);
    }

    /** Its preview, asking for it first. */
    public static @Nullable SchematicPreviewPayload preview(String entry) {
        // A cached preview is never asked for again until refresh.
        SchematicPreviewPayload have = PREVIEWS.get(entry);
        if (have != null) {
            return have;
        }
        if (!isSchematic(entry)) {
            return null;
        }
        long now = Util.getMillis();
        // A new entry restarts the clock, so sweeping across entries sends nothing. E.g. wanted
        // from 1000 ms: sent after 1250, again after 4250 or later.
        if (!entry.equals(asked)) {
            asked = entry;
            askedAt = now;
            sent = false;
        } else if (!sent && now - askedAt > 250 || sent && now - askedAt > 3000) {
            // Asks once the entry has been wanted for a moment, and again every few seconds until
            // it arrives.
            sent = true;
            askedAt = now;
            ClientPacketDistributor.sendToServer(new SchematicPayload(SchematicPayload.PREVIEW, entry));
        }
        return null;
    }

    public static String folder() {
        return folder;
    }

    /** Saves into the folder you're looking at, so you don't have to type the whole path. */
    public static void save(String name) {
        // The trimmed name goes under the current folder, e.g. folder "roads/" and " bridge " save
        // as "roads/bridge".
        if (!name.isBlank()) {
            ClientPacketDistributor.sendToServer(
                    new SchematicPayload(SchematicPayload.SAVE, folder + name.trim()));
        }
    }

    /** Goes down a folder, back up one, or loads a schematic. */
    public static void pick(String entry) {
        if (entry.startsWith(DIR_PREFIX)) {
            // Takes the full path from browse, trailing slash included.
            folder = entry.substring(DIR_PREFIX.length());
            version++;
        } else if (entry.startsWith(UP_PREFIX)) {
            // The parent folder, or "" to go back to the top.
            folder = entry.substring(UP_PREFIX.length());
            version++;
        } else {
            load(entry);
        }
    }

    /** Which one was last loaded. */
    private static @Nullable String lastLoaded;

    public static @Nullable String lastLoaded() {
        return lastLoaded;
    }

    /** Asks the server for it and pastes it once it arrives. */
    private static void load(String id) {
        // Kept with its prefix, as the entry was picked.
        lastLoaded = id;
        ClientPacketDistributor.sendToServer(new SchematicPayload(SchematicPayload.LOAD, id));
        // Pasted when it arrives, with a fresh transform.
        ClientBuild.pasteWhenLoaded();
        ClientBuild.resetPasteTransform();
    }

    // --- What it reads as ------------------------------------------------------------------------

    public static Component label(String entry) {
        if (entry.startsWith(UP_PREFIX)) {
            return Component.translatable("terrabrush.ui.schematic_back").withStyle(ChatFormatting.GOLD);
        }
        if (entry.startsWith(DIR_PREFIX)) {
            String path = entry.substring(DIR_PREFIX.length());
            // Just the name; everything here shares the part you're standing in anyway.
            String inside = path.substring(folder.length());
            return Component.literal("» " + inside).withStyle(ChatFormatting.GOLD);
        }
        if (entry.startsWith(TERRABRUSH_PREFIX)) {
            String path = entry.substring(TERRABRUSH_PREFIX.length());
            // Search results under the folder read relative to it; anything else is shown whole.
            return Component.literal(path.startsWith(folder) ? path.substring(folder.length()) : path);
        }
        return Component.literal(entry);
    }

    // --- The two lists ---------------------------------------------------------------------------

    /** The list to show, given what you're looking for. Read every call so it follows you. */
    public static Supplier<List<String>> filtered(Supplier<String> query, BooleanSupplier game) {
        // One per supplier, so each caller gets its own cache.
        ClientSchematics view = new ClientSchematics();
        return () -> {
            ask();
            boolean isGame = game.getAsBoolean();
            // Trimmed and lowercased, so "  Tree" and "tree" hit the same cache.
            String q = query.get().trim().toLowerCase(Locale.ROOT);
            // Recomputed only when the query, the tab or the list changed; otherwise the same list
            // comes back.
            if (!q.equals(view.lastQuery) || isGame != view.lastGame || version != view.lastVersion) {
                view.lastQuery = q;
                view.lastGame = isGame;
                view.lastVersion = version;
                // The game's are searched whole. Yours are browsed with no query, and searched
                // under the folder with one.
                view.result = isGame
                        ? search(ClientSchematics.game, q)
                        : q.isEmpty() ? browse() : searchSaved(q);
            }
            return view.result;
        };
    }

    // --- Your schematics, browsed as folders -----------------------------------------------------

    /**
     * Your folder: the folders in it, then the schematics in it. Everything not yours isn't reached.
     */
    private static List<String> browse() {
        TreeSet<String> dirs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> files = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String path : saved) {
            // Skips paths outside the folder and the folder's own path.
            if (!path.startsWith(folder) || path.length() == folder.length()) {
                continue;
            }
            String rest = path.substring(folder.length());
            // E.g. folder "a/": "a/b/c" gives folder "a/b/", and "a/d" is a file.
            int slash = rest.indexOf('/');
            if (slash >= 0) {
                // A set, so many files under one subfolder give a single entry.
                dirs.add(folder + rest.substring(0, slash + 1));
            } else {
                files.add(path);
            }
        }

        List<String> out = new ArrayList<>();
        if (!folder.isEmpty()) {
            // E.g. "a/b/" trims to "a/b" and goes up to "a/". For "a/", lastIndexOf is -1, so up
            // is "".
            String trimmed = folder.substring(0, folder.length() - 1);
            out.add(UP_PREFIX + trimmed.substring(0, trimmed.lastIndexOf('/') + 1));
        }
        // Up first, then folders, then files, each sorted ignoring case.
        dirs.forEach(dir -> out.add(DIR_PREFIX + dir));
        files.forEach(file -> out.add(TERRABRUSH_PREFIX + file));
        return out;
    }

    /** Searches the schematics under the folder you're in. */
    private static List<String> searchSaved(String q) {
        List<String> inFolder = new ArrayList<>();
        for (String path : saved) {
            // Paths ending in a slash are left out.
            if (path.startsWith(folder) && !path.endsWith("/")) {
                // Matched on the part below the folder, so the folder's own name can't make every
                // entry match.
                inFolder.add(path.substring(folder.length()));
            }
        }
        List<String> out = new ArrayList<>();
        for (String inside : search(inFolder, q)) {
            out.add(TERRABRUSH_PREFIX + folder + inside);
        }
        // Results mix subfolders, sorted by their whole path.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    private static List<String> search(List<String> source, String q) {
        // Returns the source list itself, not a copy.
        if (q.isEmpty()) {
            return source;
        }
        // The query is already trimmed, so there is no empty leading word.
        String[] words = q.split("\\s+");
        List<String> found = new ArrayList<>();
        for (String name : source) {
            String lower = name.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                // Every word must appear, anywhere and in any order: "oak ho" matches
                // "big_oak_house".
                all &= lower.contains(word);
            }
            if (all) {
                found.add(name);
            }
        }
        return found;
    }
}
