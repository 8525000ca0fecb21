// Stand-in for NeoForge's mod loader (host part; the host can't be had here).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Finds the mods beside each META-INF/neoforge.mods.toml, builds their {@code @Mod} classes and
 * registers the static listeners of their {@code @EventBusSubscriber} classes.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Map<URL, List<Class<?>>> SCANNED = new LinkedHashMap<>();

    private ModLoader() {
    }

    /**
     * NeoForge's loader sorts mods by their declared dependencies and checks their versions; this
     * one takes them in the order the class path lists the mods.toml files, with no checks.
     */
    public static List<ModContainer> loadMods(Dist dist) {
        List<ModContainer> mods = new ArrayList<>();
        try {
            for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                List<Class<?>> classes = SCANNED.computeIfAbsent(toml, ModLoader::scan);
                for (String modId : modIds(toml)) mods.add(load(modId, classes, dist));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Couldn't read the mod list", ex);
        }
        return mods;
    }

    private static List<String> modIds(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            List<Config> mods = TomlFormat.instance().createParser().parse(in).get("mods");
            return mods.stream().map(mod -> mod.<String>get("modId")).toList();
        }
    }

    private static ModContainer load(String modId, List<Class<?>> classes, Dist dist) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) {
                construct(type, container, modBus);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                    && Arrays.asList(sub.value()).contains(dist)) {
                subscribe(type, modBus);
            }
        }
        return container;
    }

    /** Calls the constructor whose parameters the loader can all hand in, by their types. */
    private static void construct(Class<?> type, ModContainer container, IEventBus modBus) {
        for (Constructor<?> ctor : type.getConstructors()) {
            // NeoForge can also hand a Dist to a mod constructor; here only the bus and the
            // container are offered, so a constructor asking for a Dist is passed over.
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(p -> p == IEventBus.class ? modBus
                    : p == ModContainer.class ? container : null).toArray();
            if (Arrays.asList(args).contains(null)) continue;
            try {
                ctor.newInstance(args);
                return;
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException("Mod " + type.getName() + " failed to start", ex.getCause());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalStateException("No constructor of " + type.getName() + " takes what the loader hands in");
    }

    /** Mod-bus events go to the mod's bus, every other event to the game bus. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> event = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), event, e -> {
                try {
                    method.invoke(null, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException re) throw re;
                    throw new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        }
    }

    /** Every class found beside the mods.toml, loaded without being initialized. */
    private static List<Class<?>> scan(URL toml) {
        List<String> names = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                            .filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            }
        } catch (IOException | URISyntaxException ex) {
            throw new IllegalStateException("Couldn't list the classes beside " + toml, ex);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
            try {
                // Unlike NeoForge, which reads annotations from bytecode scan data, each class is
                // loaded here; one that fails to link is dropped without a message.
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ex) {
                // not a class this loader can see
            }
        }
        return classes;
    }
}
