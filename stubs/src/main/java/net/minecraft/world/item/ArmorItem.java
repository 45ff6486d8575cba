// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: a wearable piece whose durability and defense come from its material and piece type.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** getDefense. */
    public int m_40404_() {
        return material.m_7366_(type);
    }

    public enum Type {
        HELMET("helmet"),
        CHESTPLATE("chestplate"),
        LEGGINGS("leggings"),
        BOOTS("boots");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        /** getName. */
        public String m_266355_() { return name; }
    }
}
