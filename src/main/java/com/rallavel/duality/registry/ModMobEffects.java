/*
 * Registers one mob effect per element under the "duality" namespace and maps element ids to them,
 * so elemental state kept elsewhere can appear as a standard effect icon. The sync, remove and
 * clear methods take an element id, look it up in BY_ELEMENT, and then apply the matching
 * registered effect to the entity or strip it. Every lookup yields null until register(eventBus)
 * has been called and registration has run, so those calls do nothing before then. All three
 * entity methods also return early when the entity's m_9236_().m_5776_() is true.
 */
package com.rallavel.duality.registry;

import com.rallavel.duality.element.ElementIds;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mirrors elemental state into standard Minecraft mob effects for HUD icons.
 */
public final class ModMobEffects {

    /**
     * Declared before the effect fields because static initializers run in text order and each
     * field below calls MOB_EFFECTS.register during class initialization.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "duality");

    /**
     * Each supplier runs only once the register is attached and registration fires; the category
     * and the element id stored in the effect are fixed per entry here.
     */
    public static final RegistryObject<MobEffect> FIRE = MOB_EFFECTS.register("fire",
            () -> new ElementalMobEffect(ElementIds.FIRE, MobEffectCategory.HARMFUL, 0xFFFF4500));
    public static final RegistryObject<MobEffect> WATER = MOB_EFFECTS.register("water",
            () -> new ElementalMobEffect(ElementIds.WATER, MobEffectCategory.NEUTRAL, 0xFF1E90FF));
    public static final RegistryObject<MobEffect> LIGHTNING = MOB_EFFECTS.register("lightning",
            () -> new ElementalMobEffect(ElementIds.LIGHTNING, MobEffectCategory.HARMFUL, 0xFFFFD700));
    public static final RegistryObject<MobEffect> ICE = MOB_EFFECTS.register("ice",
            () -> new ElementalMobEffect(ElementIds.ICE, MobEffectCategory.HARMFUL, 0xFF00FFFF));
    public static final RegistryObject<MobEffect> EARTH = MOB_EFFECTS.register("earth",
            () -> new ElementalMobEffect(ElementIds.EARTH, MobEffectCategory.BENEFICIAL, 0xFF8B4513));
    public static final RegistryObject<MobEffect> WIND = MOB_EFFECTS.register("wind",
            () -> new ElementalMobEffect(ElementIds.WIND, MobEffectCategory.NEUTRAL, 0xFF98FB98));
    public static final RegistryObject<MobEffect> NATURE = MOB_EFFECTS.register("nature",
            () -> new ElementalMobEffect(ElementIds.NATURE, MobEffectCategory.BENEFICIAL, 0xFF228B22));
    public static final RegistryObject<MobEffect> LIGHT = MOB_EFFECTS.register("light",
            () -> new ElementalMobEffect(ElementIds.LIGHT, MobEffectCategory.BENEFICIAL, 0xFFFFFACD));
    public static final RegistryObject<MobEffect> DARKNESS = MOB_EFFECTS.register("darkness",
            () -> new ElementalMobEffect(ElementIds.DARKNESS, MobEffectCategory.HARMFUL, 0xFF4B0082));

    /**
     * Filled by the static block, which runs after every effect field above is set, so no value is
     * null; a new element needs both a field and a put here or getForElement returns null for it.
     */
    private static final Map<ResourceLocation, RegistryObject<MobEffect>> BY_ELEMENT = new HashMap<>();

    static {
        BY_ELEMENT.put(ElementIds.FIRE, FIRE);
        BY_ELEMENT.put(ElementIds.WATER, WATER);
        BY_ELEMENT.put(ElementIds.LIGHTNING, LIGHTNING);
        BY_ELEMENT.put(ElementIds.ICE, ICE);
        BY_ELEMENT.put(ElementIds.EARTH, EARTH);
        BY_ELEMENT.put(ElementIds.WIND, WIND);
        BY_ELEMENT.put(ElementIds.NATURE, NATURE);
        BY_ELEMENT.put(ElementIds.LIGHT, LIGHT);
        BY_ELEMENT.put(ElementIds.DARKNESS, DARKNESS);
    }

    private ModMobEffects() {}

    /**
     * Must be called with the mod event bus during setup; once registration has fired,
     * DeferredRegister no longer accepts new entries.
     */
    public static void register(IEventBus eventBus) { MOB_EFFECTS.register(eventBus); }

    /**
     * Returns null for a null id, an id with no entry, or an entry whose effect is not yet
     * registered.
     */
    @Nullable
    public static MobEffect getForElement(ResourceLocation elementId) {
        if (elementId == null) return null;
        var ro = BY_ELEMENT.get(elementId);
        return ro != null && ro.isPresent() ? ro.get() : null;
    }

    /**
     * Works by type rather than through BY_ELEMENT: any ElementalMobEffect yields its stored id,
     * while any other effect, or null, yields null.
     */
    @Nullable
    public static ResourceLocation getElementForEffect(net.minecraft.world.effect.MobEffect effect) {
        if (effect instanceof ElementalMobEffect em) return em.getElementId();
        return null;
    }

    /**
     * Sync the entity's elemental state into the corresponding Minecraft mob effect
     * so the standard status icon appears in the HUD.
     */
    public static void syncMobEffect(LivingEntity entity, ResourceLocation elementId,
                                     int durationTicks, int intensity) {
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) return;
        // Unknown or unregistered elements are ignored rather than treated as errors.
        MobEffect effect = getForElement(elementId);
        if (effect == null) return;

        // Amplifier: intensity 1→0, intensity 2→1, etc.
        int amplifier = Math.max(0, intensity - 1);
        // A zero or negative duration still produces a one-tick effect; likewise intensity 3 gives
        // amplifier 2 and intensity 0 or below gives 0.
        int duration = Math.max(1, durationTicks);

        // With the 5-tick tolerance below, an instance at the same amplifier with 100 ticks left
        // is kept for a new duration of 103 but replaced for 106 or 94.
        MobEffectInstance current = entity.m_21124_(effect);
        // Only reapply if it would meaningfully change state to avoid packet spam
        if (current == null
                || current.m_19564_() != amplifier
                || Math.abs(current.m_19557_() - duration) > 5) {
            // Drop the existing instance first so a weaker or shorter state replaces it
            // instead of being merged into the stronger one.
            if (current != null) entity.m_21195_(effect);
            // Ambient and particles are off, and only the icon is shown.
            entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false, true));
        }
    }

    /** Remove the corresponding mob effect for a cleared elemental state. */
    public static void removeMobEffect(LivingEntity entity, ResourceLocation elementId) {
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) return;
        MobEffect effect = getForElement(elementId);
        // Removal happens only when the entity currently carries the effect, so clearing an
        // element that was never synced is a no-op.
        if (effect != null && entity.m_21023_(effect)) {
            entity.m_21195_(effect);
        }
    }

    /** Remove all elemental mob effects from the entity. */
    public static void clearMobEffects(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        // Walks all nine entries and skips any that are not yet registered; effects from any other
        // source are left untouched.
        for (var ro : BY_ELEMENT.values()) {
            if (ro.isPresent() && entity.m_21023_(ro.get())) {
                entity.m_21195_(ro.get());
            }
        }
    }
}
