// Stand-in for NeoForge's ModContainer (host API; the host can't be had here).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id, its own event bus, its settings files and extension points. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** The file lies under the config folder; it is read now, or written with its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // NeoForge's container hands the file to a tracker that loads it later; here it is read,
        // or written with its defaults, at once.
        ModConfig config = new ModConfig(type, spec, modId, FMLPaths.CONFIGDIR.get().resolve(fileName));
        config.load();
        configs.add(config);
    }

    /** Reads again each settings file that changed on disk and posts the reload event for it. */
    public void reloadChangedConfigs() {
        for (ModConfig config : configs) {
            if (config.reloadIfChanged()) eventBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** The settings files the mod registered. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
