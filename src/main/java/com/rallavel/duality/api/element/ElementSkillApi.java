/*
 * Facade over the skill, skill-effect, projectile, skill AI and cooldown subsystems. Most methods
 * pass their arguments unchanged to a static registry or manager and return its result, so null
 * handling and duplicate rules are the callee's. spawnProjectile is the one method with its own
 * logic: it checks its arguments, refuses when the caster's m_9236_().m_5776_() is true, resolves
 * the definition, lets listeners cancel through a Forge event, and then adds the projectile to the
 * caster's m_9236_(). The AI methods score every skill, choose one, force a decision for an entity
 * by UUID, and read its current decision and per-skill memory.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.ai.skill.ElementSkillBrain;
import com.rallavel.duality.element.ai.skill.ElementSkillDecision;
import com.rallavel.duality.element.ai.skill.ElementSkillEvaluator;
import com.rallavel.duality.element.ai.skill.ElementSkillMemory;
import com.rallavel.duality.element.ai.skill.ElementSkillScore;
import com.rallavel.duality.element.ai.skill.loader.SkillAiProfile;
import com.rallavel.duality.element.projectile.ProjectileDefinition;
import com.rallavel.duality.element.projectile.ProjectileEvents;
import com.rallavel.duality.element.projectile.ProjectileRegistry;
import com.rallavel.duality.element.projectile.SkillProjectile;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillCooldownManager;
import com.rallavel.duality.element.skill.ElementSkillExecutor;
import com.rallavel.duality.element.skill.ElementSkillRegistry;
import com.rallavel.duality.element.skill.ElementSkillResult;
import com.rallavel.duality.element.skill.effect.SkillEffect;
import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;
import com.rallavel.duality.element.skill.effect.SkillEffectRegistry;
import com.rallavel.duality.element.skill.effect.SkillExecutionReport;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class ElementSkillApi {
    private ElementSkillApi() {}

    public static void registerSkill(@Nonnull ElementSkill skill) {
        // The registry, not this method, decides what happens for a duplicate id.
        ElementSkillRegistry.register(skill);
    }

    public static boolean removeSkill(@Nonnull ResourceLocation skillId) {
        return ElementSkillRegistry.remove(skillId);
    }

    @Nullable
    public static ElementSkill getSkill(@Nonnull ResourceLocation skillId) {
        // Null when ElementSkillRegistry has no skill for the id.
        return ElementSkillRegistry.lookup(skillId);
    }

    @Nonnull
    public static Collection<ElementSkill> getSkills() {
        // Returns ElementSkillRegistry.getAll() as is, with no copy made here.
        return ElementSkillRegistry.getAll();
    }

    public static void registerEffect(@Nonnull ResourceLocation id, @Nonnull SkillEffect effect) {
        // Effects are kept in SkillEffectRegistry under the given id, apart from the skill and
        // projectile registries.
        SkillEffectRegistry.register(id, effect);
    }

    @Nullable
    public static SkillEffect getEffect(@Nonnull ResourceLocation id) {
        return SkillEffectRegistry.lookup(id);
    }

    public static void registerProjectile(@Nonnull ProjectileDefinition def) {
        ProjectileRegistry.register(def);
    }

    @Nullable
    public static ProjectileDefinition getProjectile(@Nonnull ResourceLocation id) {
        return ProjectileRegistry.lookup(id);
    }

    @Nonnull
    public static Collection<ProjectileDefinition> getProjectiles() {
        return ProjectileRegistry.getAll();
    }

    public static boolean spawnProjectile(@Nonnull ResourceLocation projectileId, @Nonnull LivingEntity caster, @Nullable ElementSkill skill) {
        // Unlike the other checks in this method, null arguments throw NullPointerException here
        // rather than returning false.
        Objects.requireNonNull(projectileId, "Projectile ID cannot be null");
        Objects.requireNonNull(caster, "Caster cannot be null");
        // Spawning is refused with false when m_5776_() is true on the caster's m_9236_().
        if (caster.m_9236_().m_5776_()) return false;

        ProjectileDefinition def = ProjectileRegistry.lookup(projectileId);
        // An unknown projectile id returns false before anything is constructed.
        if (def == null) return false;

        // skill may be null; the projectile is built before the event so listeners receive the
        // actual entity that would be added.
        SkillProjectile projectile = new SkillProjectile(caster.m_9236_(), caster, def, skill);
        // Cancelling ProjectileSpawnEvent discards the constructed projectile and returns false,
        // so it is never added.
        if (MinecraftForge.EVENT_BUS.post(new ProjectileEvents.ProjectileSpawnEvent(projectile))) {
            return false;
        }

        // The return value is whatever m_7967_ reports when adding the projectile.
        return caster.m_9236_().m_7967_(projectile);
    }

    @Nonnull
    public static List<ElementSkillScore> evaluateSkills(@Nonnull LivingEntity caster, @Nonnull ElementSkillContext context, @Nonnull SkillAiProfile profile) {
        // Returns the scores without choosing one; chooseSkill is the variant that also selects.
        return ElementSkillEvaluator.evaluateAll(caster, context, profile);
    }

    @Nullable
    public static ElementSkillDecision chooseSkill(@Nonnull LivingEntity caster, @Nonnull ElementSkillContext context, @Nonnull SkillAiProfile profile) {
        // Null when ElementSkillBrain.evaluateAndSelect selects nothing.
        return ElementSkillBrain.evaluateAndSelect(caster, context, profile);
    }

    public static void forceSkill(@Nonnull UUID uuid, @Nonnull ElementSkillDecision decision) {
        // Decision state is keyed by UUID, so a decision can be forced without holding a
        // LivingEntity reference.
        ElementSkillBrain.forceSkill(uuid, decision);
    }

    @Nonnull
    public static ElementSkillMemory.MemoryEntry getSkillMemory(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId) {
        return ElementSkillMemory.getMemory(uuid, skillId);
    }

    @Nullable
    public static ElementSkillDecision getCurrentDecision(@Nonnull UUID uuid) {
        return ElementSkillBrain.getCurrentDecision(uuid);
    }

    @Nonnull
    public static SkillExecutionReport executePipeline(@Nonnull SkillEffectPipeline pipeline, @Nonnull ElementSkillContext context, @Nonnull ElementSkill skill, @Nonnull List<LivingEntity> targets) {
        Objects.requireNonNull(pipeline, "Pipeline cannot be null");
        // Only the pipeline is null-checked here; context, skill and targets pass to execute
        // unchanged.
        return pipeline.execute(context, skill, targets);
    }

    @Nonnull
    public static ElementSkillResult castSkill(@Nonnull ResourceLocation skillId, @Nonnull ElementSkillContext context) {
        return ElementSkillExecutor.executeSkill(skillId, context);
    }

    public static boolean isOnCooldown(@Nonnull LivingEntity entity, @Nonnull ResourceLocation skillId) {
        return ElementSkillCooldownManager.isOnCooldown(entity, skillId);
    }

    public static void setCooldown(@Nonnull LivingEntity entity, @Nonnull ResourceLocation skillId, int ticks) {
        // isOnCooldown reads the same ElementSkillCooldownManager that this writes to, for the
        // same entity and skill id.
        ElementSkillCooldownManager.setCooldown(entity, skillId, ticks);
    }
}
