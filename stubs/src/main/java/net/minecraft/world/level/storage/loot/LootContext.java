// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext: the table being rolled and its random.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final ResourceLocation queriedLootTableId;
    private final RandomSource random;

    public LootContext(@Nullable ResourceLocation queriedLootTableId, RandomSource random) {
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    /** Forge: id of the table being rolled, null when unknown. */
    @Nullable
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    /** getRandom. */
    public RandomSource m_230907_() {
        return random;
    }
}
