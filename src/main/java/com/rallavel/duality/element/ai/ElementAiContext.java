package com.rallavel.duality.element.ai;

import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;

/**
 * Immutable AI evaluation context for a single decision.
 * 
 * @param self The AI entity making the decision.
 * @param target The potential target of the element.
 * @param selfStorage The element storage of the AI entity.
 * @param targetStorage The element storage of the target entity.
 * @param targetResistance The current resistance profile of the target.
 * @param difficulty The world difficulty.
 * @param random The random source for stochastic behaviors.
 * @param gameTime The current timestamp in ticks.
 */
public record ElementAiContext(
    @Nonnull LivingEntity self,
    @Nullable LivingEntity target,
    @Nullable ElementStorage selfStorage,
    @Nullable ElementStorage targetStorage,
    @Nonnull ResistanceProfile targetResistance,
    @Nonnull Difficulty difficulty,
    @Nonnull RandomSource random,
    long gameTime
) {
    /**
     * Self, target resistance, difficulty and random must be present; target and both storages may
     * be null, so scorers check them before use.
     */
    public ElementAiContext {
        Objects.requireNonNull(self, "Self entity cannot be null in ElementAiContext");
        Objects.requireNonNull(targetResistance, "Target resistance profile cannot be null in ElementAiContext");
        Objects.requireNonNull(difficulty, "Difficulty cannot be null in ElementAiContext");
        Objects.requireNonNull(random, "RandomSource cannot be null in ElementAiContext");
    }
}
