// Stand-in for Forge's RegistryObject: a reference filled when its deferred register's registry event fires.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    void updateReference(T newValue) { value = newValue; }

    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + id); }

    public boolean isPresent() { return value != null; }

    public ResourceLocation getId() { return id; }
}
