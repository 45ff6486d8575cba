// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: the key of one synced entity field.
package net.minecraft.network.syncher;

/**
 * Keys compare by identity here; Minecraft's compare by id.
 */
public final class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + " (" + serializer + ")>";
    }
}
