// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec (not the real class): a night-config TOML file with typed, defaulted values.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.loading.StandInLoader;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return config != null; }

    /**
     * Opens, corrects and saves the TOML file itself; in NeoForge the loader does this and then
     * passes the loaded config to the spec.
     */
    @Override
    public void load(Path file) {
        // A second load throws here, while NeoForge reloads a spec when its file changes.
        if (config != null) throw new IllegalStateException("Config already loaded from " + config.getNioPath());
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        cfg.load();
        boolean dirty = !Files.exists(file) || cfg.isEmpty();
        for (ConfigValue<?> value : values) {
            Object raw = cfg.get(value.path);
            Object fixed = value.correct(raw);
            if (!Objects.equals(raw, fixed)) {
                cfg.set(value.path, fixed);
                dirty = true;
            }
            dirty |= setComment(cfg, value.path, value.comment);
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) dirty |= setComment(cfg, e.getKey(), e.getValue());
        config = cfg;
        if (dirty) cfg.save();
    }

    private static boolean setComment(CommentedFileConfig cfg, List<String> path, String comment) {
        if (comment == null || comment.equals(cfg.getComment(path))) return false;
        cfg.setComment(path, comment);
        return true;
    }

    public void save() {
        requireLoaded().save();
        StandInLoader.configSaved(this);
    }

    private CommentedFileConfig requireLoaded() {
        if (config == null) throw new IllegalStateException("Cannot use config value before config is loaded.");
        return config;
    }

    /**
     * Only a few define forms exist here; NeoForge's builder also has defineEnum, defineList,
     * translation keys and more.
     */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final Set<List<String>> usedPaths = new HashSet<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... lines) {
            return comment(String.join("\n", lines));
        }

        public Builder push(String name) {
            currentPath.add(name);
            List<String> path = List.copyOf(currentPath);
            if (comment != null) sectionComments.put(path, comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value, String extraComment) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            value.path = List.copyOf(path);
            if (!usedPaths.add(value.path)) throw new IllegalArgumentException("Config key defined twice: " + String.join(".", path));
            value.comment = extraComment == null ? comment : (comment == null ? "" : comment + "\n") + extraComment;
            comment = null;
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(name, new ConfigValue<T>(defaultValue, raw -> type.isInstance(raw) ? raw : null), null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() for " + String.join(".", currentPath));
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        // turns a raw file value into the stored form, or null when it is unusable
        private final Function<Object, Object> checker;
        List<String> path;
        String comment;
        ModConfigSpec spec;

        ConfigValue(T defaultValue, Function<Object, Object> checker) {
            this.defaultValue = defaultValue;
            this.checker = checker;
        }

        Object correct(Object raw) {
            Object fixed = raw == null ? null : checker.apply(raw);
            return fixed == null ? toStored(defaultValue) : fixed;
        }

        Object toStored(T value) { return value; }

        @SuppressWarnings("unchecked")
        T fromStored(Object stored) { return (T) stored; }

        /**
         * Reads the file config on every call; NeoForge caches the value until the config reloads.
         */
        public T get() {
            Object stored = spec.requireLoaded().get(path);
            return stored == null ? defaultValue : fromStored(stored);
        }

        public T getDefault() { return defaultValue; }

        public void set(T value) { spec.requireLoaded().set(path, toStored(value)); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, raw -> raw instanceof Boolean ? raw : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : null);
        }

        @Override Integer fromStored(Object stored) { return ((Number) stored).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }

        @Override Double fromStored(Object stored) { return ((Number) stored).doubleValue(); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(E defaultValue) {
            super(defaultValue, raw -> raw instanceof String s && Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(c -> c.name().equals(s)) ? s : null);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override Object toStored(E value) { return value.name(); }

        @Override E fromStored(Object stored) { return Enum.valueOf(type, (String) stored); }
    }
}
