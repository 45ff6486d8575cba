// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect with remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect. */
    public MobEffect m_19544_() { return effect; }

    /** getDuration (ticks left). */
    public int m_19557_() { return duration; }

    /** getAmplifier (0 = level I). */
    public int m_19564_() { return amplifier; }

    /**
     * update: merges a fresh application of the same effect. A stronger one replaces amplifier and duration,
     * an equally strong longer one extends the duration. Returns whether anything changed.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // Unlike vanilla, the replaced weaker effect is dropped rather than kept to resume when
        // this one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (changed || other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /**
     * tick: applies the effect's periodic work when due and counts the duration down by one.
     * Returns whether the effect is still active.
     */
    public boolean m_19552_(LivingEntity entity, Runnable onChanged) {
        // onChanged is never called here.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration
                + (ambient ? ", ambient" : "") + (visible ? "" : ", hidden") + (showIcon ? "" : ", no icon");
    }
}
