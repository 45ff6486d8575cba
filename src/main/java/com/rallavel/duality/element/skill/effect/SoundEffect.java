/*
 * Plays one sound at the target's position, or at the context's position when there is no target,
 * using the configured sound ID or, failing that, the skill's own sound ID. Volume and pitch are
 * clamped once at construction, so execute only has to pick the ID, look it up and play it.
 */
package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Plays a configured sound ID with explicit volume and pitch.
 */
public final class SoundEffect implements SkillEffect {
    private final ResourceLocation soundId;
    private final float volume;
    private final float pitch;

    public SoundEffect(ResourceLocation soundId, float volume, float pitch) {
        this.soundId = soundId;
        // Volume has a floor of 0 and pitch a floor of 0.1, so a configured pitch of 0.0 becomes
        // 0.1; neither has an upper bound here.
        this.volume = Math.max(0.0f, volume);
        this.pitch = Math.max(0.1f, pitch);
    }

    public ResourceLocation getSoundId() {
        return soundId;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.SOUND;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        // A null configured ID falls back to the skill's sound ID; when both are null nothing
        // plays, yet the effect still reports success.
        ResourceLocation id = soundId != null ? soundId : skill.getSoundId();
        if (id == null) {
            return true;
        }

        // An ID with no registered sound event gives null here and is skipped without error, and
        // the method still returns true.
        SoundEvent event = BuiltInRegistries.f_256894_.m_7745_(id);
        if (event != null) {
            double x = target != null ? target.m_20185_() : context.position().f_82479_;
            double y = target != null ? target.m_20186_() : context.position().f_82480_;
            double z = target != null ? target.m_20189_() : context.position().f_82481_;
            // The sound is played in the PLAYERS category with the clamped volume and pitch.
            context.level().m_6263_(null, x, y, z, event, SoundSource.PLAYERS, volume, pitch);
        }
        return true;
    }
}
