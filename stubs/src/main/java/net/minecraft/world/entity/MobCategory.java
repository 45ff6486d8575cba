// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: spawn groups, hostile or friendly.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Two of the game's categories.
     */
    MONSTER(false), MISC(true);

    private final boolean friendly;

    MobCategory(boolean friendly) {
        this.friendly = friendly;
    }

    public boolean m_21609_() {
        return friendly;
    }
}
