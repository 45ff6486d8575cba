// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: names the value type of a synced field.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
