// Stand-in for Forge's ForgeConfigSpec: a built list of config values (sectioned paths, defaults, ranges, current values),
// which take their values from a loaded config file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values live only in memory: load copies matching entries from a config once, and nothing is
 * corrected or saved back to the file as Forge does after loading.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    /** Each value takes the file's entry at its dotted path; a missing entry, or one of another kind, keeps the default. */
    public void load(UnmodifiableConfig file) {
        for (ConfigValue<?> v : values) if (file.contains(v.path)) v.read(file.get(v.path));
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without matching push()");
            section.remove(section.size() - 1);
            return this;
        }

        /**
         * The lines are ignored here, while Forge attaches them as the comment of the next value
         * defined.
         */
        public Builder comment(String... lines) {
            return this;
        }

        private String path(String key) {
            return section.isEmpty() ? key : String.join(".", section) + "." + key;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values) {
                if (v.getPath().equals(value.getPath())) throw new IllegalArgumentException("Duplicate config key " + value.getPath());
            }
            values.add(value);
            return value;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(path(key), defaultValue));
        }

        public ForgeConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("Unclosed config section " + section);
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        public String getPath() { return path; }

        public T get() { return value; }

        public void set(T newValue) { value = newValue; }

        @SuppressWarnings("unchecked")
        void read(Object raw) { if (value.getClass().isInstance(raw)) set((T) raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer newValue) { super.set(Math.max(min, Math.min(max, newValue))); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double newValue) { super.set(Math.max(min, Math.min(max, newValue))); }

        @Override
        void read(Object raw) { if (raw instanceof Number n) set(n.doubleValue()); } // TOML writes 1.0 and 1 alike
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) { super(path, defaultValue); }

        @Override
        void read(Object raw) {
            for (E e : get().getDeclaringClass().getEnumConstants()) if (e.name().equals(raw)) set(e);
        }
    }
}
