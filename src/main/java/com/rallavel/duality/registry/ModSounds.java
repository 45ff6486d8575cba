/*
 * Registers the mod's sound events under the "duality" namespace, using each registry name as the
 * sound's own id through the private register(String) helper. The public fields hold lazy handles
 * grouped by use: general state cues, eclipse effects, per-item abilities and relic voice lines.
 * Nothing is created until register(eventBus) attaches SOUNDS to the mod event bus and
 * registration runs, and the handles cannot be resolved before that.
 */
package com.rallavel.duality.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Must stay above the fields: they are initialized in text order, and each one calls
     * register(String), which would find SOUNDS still null otherwise.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "duality");

    /**
     * Each call queues one entry at class load; reusing a name that was already added makes
     * DeferredRegister throw, so every field needs a distinct string.
     */
    public static final RegistryObject<SoundEvent> STATE_SWITCH = register("state_switch");
    public static final RegistryObject<SoundEvent> BALANCE_BREAK = register("balance_break");
    public static final RegistryObject<SoundEvent> EQUINOX_SLASH = register("equinox_slash");
    public static final RegistryObject<SoundEvent> OVERLOAD_PULSE = register("overload_pulse");
    public static final RegistryObject<SoundEvent> PERFECT_BALANCE_AMBIENT = register("perfect_balance_ambient");
    public static final RegistryObject<SoundEvent> RELIC_WHISPER = register("relic_whisper");

    // Eclipse sounds
    public static final RegistryObject<SoundEvent> ECLIPSE_DETONATE_HOLY = register("eclipse_detonate_holy");
    /**
     * The three detonate variants are separate events, so each outcome can be given its own audio
     * without any change to code.
     */
    public static final RegistryObject<SoundEvent> ECLIPSE_DETONATE_UNHOLY = register("eclipse_detonate_unholy");
    public static final RegistryObject<SoundEvent> ECLIPSE_DETONATE_BALANCE = register("eclipse_detonate_balance");
    public static final RegistryObject<SoundEvent> ECLIPSE_WARD = register("eclipse_ward");

    // Treasure sounds
    public static final RegistryObject<SoundEvent> AETHERNOX_DRAW = register("aethernox_draw");
    public static final RegistryObject<SoundEvent> AETHERNOX_CHARGE_READY = register("aethernox_charge_ready");
    public static final RegistryObject<SoundEvent> AETHERNOX_HOLY_RELEASE = register("aethernox_holy_release");
    public static final RegistryObject<SoundEvent> AETHERNOX_UNHOLY_RELEASE = register("aethernox_unholy_release");
    public static final RegistryObject<SoundEvent> AETHERNOX_BALANCE_RELEASE = register("aethernox_balance_release");
    public static final RegistryObject<SoundEvent> LEVIATHAN_PIERCE = register("leviathan_pierce");
    public static final RegistryObject<SoundEvent> STORMCHAIN_DISCHARGE = register("stormchain_discharge");
    public static final RegistryObject<SoundEvent> THUNDERHEART_SURGE = register("thunderheart_surge");
    public static final RegistryObject<SoundEvent> UMBRAL_VANISH = register("umbral_vanish");
    public static final RegistryObject<SoundEvent> SOULREAPER_EXECUTE = register("soulreaper_execute");

    /**
     * Adding a sound only takes a new field here; its name becomes both the registry path and the
     * ResourceLocation passed to SoundEvent.m_262824_.
     */
    public static final RegistryObject<SoundEvent> ABYSSAL_CARVE = register("abyssal_carve");
    public static final RegistryObject<SoundEvent> GODSLAYER_ASCEND = register("godslayer_ascend");
    public static final RegistryObject<SoundEvent> VOIDFORGED_BULWARK = register("voidforged_bulwark");
    public static final RegistryObject<SoundEvent> EVERGUARD_BRACE = register("everguard_brace");
    public static final RegistryObject<SoundEvent> BLOODFIRE_PHANTOM = register("bloodfire_phantom");

    // Relic companion voice lines
    public static final RegistryObject<SoundEvent> RELIC_VOICE_FIRST = register("relic_voice_first");
    /**
     * Voice lines are registered the same way as every other event and carry no extra settings
     * here.
     */
    public static final RegistryObject<SoundEvent> RELIC_VOICE_CURIOUS = register("relic_voice_curious");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_ANCIENT = register("relic_voice_ancient");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_WARM = register("relic_voice_warm");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_DARK = register("relic_voice_dark");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_LIGHT = register("relic_voice_light");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_BREAK = register("relic_voice_break");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_DEATH = register("relic_voice_death");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_VICTORY = register("relic_voice_victory");
    public static final RegistryObject<SoundEvent> RELIC_VOICE_OVERLOAD = register("relic_voice_overload");

    /**
     * Overloads the public register(IEventBus): this one only queues an entry, while that one
     * attaches the queue to the bus.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // The lambda captures name, so the id is built from the same string when the supplier
        // finally runs during registration.
        return SOUNDS.register(name, () ->
                SoundEvent.m_262824_(new ResourceLocation("duality", name)));
    }

    /**
     * Call once with the mod event bus during setup; after registration has fired, no further
     * entries can be added.
     */
    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
