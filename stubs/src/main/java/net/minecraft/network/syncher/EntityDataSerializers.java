// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the serializers the mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/**
 * Only three serializers exist here, while the game's class defines many more, such as float and
 * boolean.
 */
public final class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>("string");
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid");

    private EntityDataSerializers() {
    }
}
