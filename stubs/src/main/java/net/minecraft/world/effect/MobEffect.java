// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: category, colour and the per-tick work of an effect.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    /** What a periodic effect does on one of its ticks (regeneration heals, poison and wither hurt). */
    interface TickAction {
        void apply(LivingEntity entity, int amplifier);
    }

    private final MobEffectCategory category;
    private final int color;
    private final TickAction tickAction;
    private final int baseInterval;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this(category, color, null, 0);
    }

    MobEffect(MobEffectCategory category, int color, TickAction tickAction, int baseInterval) {
        this.category = category;
        this.color = color;
        this.tickAction = tickAction;
        this.baseInterval = baseInterval;
    }

    /** applyEffectTick. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (tickAction != null) tickAction.apply(entity, amplifier);
    }

    /** isDurationEffectTick: periodic effects act every (interval >> amplifier) ticks of remaining duration. */
    public boolean m_6584_(int duration, int amplifier) {
        if (tickAction == null) return false;
        int interval = baseInterval >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    /** getDescriptionId: effect.namespace.path from the registry id. */
    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
            // Vanilla's fallback for an unregistered effect is "effect.unregistered_sadface".
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }
}
