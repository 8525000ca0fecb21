// Stand-in for NeoForge's ModConfigSpec (host API; the host can't be had here).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The keys of a settings file: their sections, comments, defaults and what each accepts. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            // An out-of-range number gives the default here and in the double version below,
            // whereas NeoForge clamps it to the nearer bound.
            return add(new IntValue(pathOf(key), defaultValue, takeComment("Range: " + min + " ~ " + max),
                    raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                            && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(key), defaultValue, takeComment("Range: " + min + " ~ " + max),
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? n.doubleValue() : null));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), defaultValue, takeComment(null),
                    raw -> raw instanceof Boolean b ? b : null));
        }

        /** Entries that fail {@code validator} are refused; the others are kept. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> validator) {
            Function<Object, List<? extends T>> read = raw -> {
                if (!(raw instanceof List<?> list)) return null;
                List<T> kept = new ArrayList<>();
                for (Object entry : list) {
                    @SuppressWarnings("unchecked")
                    T t = (T) entry;
                    if (validator.test(entry)) kept.add(t);
                }
                return List.copyOf(kept);
            };
            return add(new ConfigValue<>(pathOf(key), defaultValue, takeComment(null), read));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> pathOf(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return List.copyOf(full);
        }

        private String takeComment(String extra) {
            List<String> lines = new ArrayList<>(List.of(comment));
            if (extra != null) lines.add(extra);
            comment = new String[0];
            return String.join("\n", lines.stream().map(l -> " " + l).toList());
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One key: its default until a file is read, then the value read, if it was accepted. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default before any file is read, where NeoForge's get throws until the
            // config is loaded.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Only changes the value held here; NeoForge's set writes it into the loaded config, which
         * save then writes to disk.
         */
        public void set(T value) {
            this.value = value;
        }

        public List<String> getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Takes the raw value read from a file; a missing or refused one gives the default.
         * False when the value had to be corrected: missing, refused, or a list with entries dropped.
         */
        public boolean read(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read == null ? defaultValue : read;
            return read != null && !(raw instanceof List<?> list && list.size() != ((List<?>) read).size());
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Integer defaultValue, String comment, Function<Object, Integer> reader) {
            super(path, defaultValue, comment, reader);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, Double defaultValue, String comment, Function<Object, Double> reader) {
            super(path, defaultValue, comment, reader);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, Function<Object, Boolean> reader) {
            super(path, defaultValue, comment, reader);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
