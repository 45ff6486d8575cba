// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: the one storage behind both the vanilla and the Forge registry views.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class MappedRegistry<T> implements Registry<T>, IForgeRegistry<T> {
    /** Every registry, by registry id, in creation order. */
    static final Map<ResourceLocation, MappedRegistry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        ALL.put(key.m_135782_(), this);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<?> existing = ALL.get(key.m_135782_());
        return existing != null ? (MappedRegistry<T>) existing : new MappedRegistry<>(key);
    }

    public static Collection<MappedRegistry<?>> all() { return Collections.unmodifiableCollection(ALL.values()); }

    @Override
    public synchronized void register(ResourceLocation id, T value) {
        T old = byId.get(id);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    @Override
    public Holder.Reference<T> m_246971_(ResourceKey<T> entryKey) {
        T value = byId.get(entryKey.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + key.m_135782_() + ": " + entryKey.m_135782_());
        return new Holder.Reference<>(entryKey, value);
    }

    /** Reads an entry by its id string; unknown ids are an error. */
    @Override
    public Codec<T> getCodec() {
        return new Codec<>() {
            @Override
            public <O> DataResult<T> parse(DynamicOps<O> ops, O input) {
                return ops.getStringValue(input).flatMap(s -> {
                    ResourceLocation id = new ResourceLocation(s);
                    return byId.containsKey(id) ? DataResult.success(byId.get(id))
                            : DataResult.error(() -> "Unknown registry key in " + key.m_135782_() + ": " + id);
                });
            }
        };
    }

    @Override
    public ResourceLocation getKey(T value) { return m_7981_(value); }

    @Override
    public T getValue(ResourceLocation id) { return m_7745_(id); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

}
