/*
 * Declares every tunable value of the mod as a Forge config entry and builds them into one common
 * spec. The static initializer runs once, when the class is first touched. It fills each public
 * field through the shared builder, section by section, then lets ElementConfig add its own
 * entries to that same builder, and only after that builds the spec. register() hands the finished
 * spec to Forge, so the class must be initialized and register() called during mod loading, before
 * any value is read.
 */
package com.rallavel.duality.registry;

import com.rallavel.duality.element.ElementConfig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Central common config.
 */
public final class DualityConfig {

    /**
     * This field is final but is assigned only at the end of the static block, after every section
     * (including ElementConfig's) has been defined. An entry defined after build() would not be
     * part of this spec.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    // ── Balance Values ────────────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue  balanceDecayPerSecond;
    /**
     * The integer deltas default to 1, 3, 5 and 8, and each range starts at zero, so any single
     * source of balance change can be switched off from the file.
     */
    public static ForgeConfigSpec.IntValue     balanceAttackDelta;
    public static ForgeConfigSpec.IntValue     balanceKillDelta;
    public static ForgeConfigSpec.IntValue     balanceSwitchDelta;
    public static ForgeConfigSpec.IntValue     balanceHurtDelta;
    /** ticks of perfect balance required before the break window (40..600) */
    public static ForgeConfigSpec.IntValue balanceBreakRequiredTicks;
    /** length of the break window in ticks (20..200) */
    public static ForgeConfigSpec.IntValue balanceBreakWindowTicks;
    /** Cooldown in ticks after using an Equinox ability */
    public static ForgeConfigSpec.IntValue equinoxCooldownTicks;
    public static ForgeConfigSpec.DoubleValue  equinoxBaseDamage;
    public static ForgeConfigSpec.DoubleValue  equinoxDamagePer10Balance;
    /** Radius of the Equinox ability AoE effect */
    public static ForgeConfigSpec.DoubleValue  equinoxRadius;

    // ── Overload ─────────────────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue  overloadDmgMultiplier;   // 1.25
    public static ForgeConfigSpec.DoubleValue  overloadDmgPenalty;      // 0.75
    public static ForgeConfigSpec.DoubleValue  overloadSpeedPenalty;    // 0.15

    // ── Perfect Balance ───────────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue  perfectAtkSpeedBonus;   // +10%
    public static ForgeConfigSpec.DoubleValue  perfectMoveSpeedBonus;  // +10%
    public static ForgeConfigSpec.DoubleValue  perfectDmgBonus;        // +5%

    /**
     * A define with no range accepts only true or false; this flag defaults to on and is stored in
     * the balance section.
     */
    public static ForgeConfigSpec.BooleanValue relicVoiceEnabled;

    // ── Corruption ────────────────────────────────────────────────────────────
    public static ForgeConfigSpec.IntValue     corruptionDecayRate;
    /**
     * Decay has a floor of 1 (range 1..10), so it can never be set to zero, while gain allows
     * 0..10.
     */
    public static ForgeConfigSpec.IntValue     corruptionGainRate;
    public static ForgeConfigSpec.DoubleValue  corruptionDmgPerPoint;
    public static ForgeConfigSpec.DoubleValue  holySmiteBonusDmg;

    // ── Relic Spawn Chances ───────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue relicDungeonChance;
    /**
     * These chances are fractions in 0.0..1.0; the defaults give dungeons 0.05 and the other three
     * structures 0.08 each.
     */
    public static ForgeConfigSpec.DoubleValue relicBastionChance;
    public static ForgeConfigSpec.DoubleValue relicEndCityChance;
    public static ForgeConfigSpec.DoubleValue relicAncientCityChance;

    // ── Rarity Weights ────────────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue rarityCommonWeight;
    /**
     * Each weight is bounded on its own to 0..100, so nothing enforces their sum; the defaults add
     * up to exactly 100 (59.68 + 24 + 10 + 5 + 1.2 + 0.12).
     */
    public static ForgeConfigSpec.DoubleValue rarityUncommonWeight;
    public static ForgeConfigSpec.DoubleValue rarityRareWeight;
    public static ForgeConfigSpec.DoubleValue rarityEpicWeight;
    public static ForgeConfigSpec.DoubleValue rarityLegendaryWeight;
    public static ForgeConfigSpec.DoubleValue rarityGodlikeWeight;
    /**
     * notify_range is not a weight, though it sits in the same rarity section; it defaults to 48
     * within 8..256.
     */
    public static ForgeConfigSpec.DoubleValue rarityNotifyRange;

    // ── Renderer ──────────────────────────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue bossHpLerpSpeed;         // lerp factor
    /**
     * These durations are in ticks; at 20 ticks per second the toast default of 60 lasts 3 seconds
     * and the loot feed default of 120 lasts 6 seconds.
     */
    public static ForgeConfigSpec.IntValue   toastDurationTicks;
    public static ForgeConfigSpec.IntValue   lootFeedDurationTicks;
    public static ForgeConfigSpec.IntValue   maxVisibleToasts;
    public static ForgeConfigSpec.IntValue   maxVisibleLoot;
    public static ForgeConfigSpec.IntValue   maxSparkParticles;
    public static ForgeConfigSpec.DoubleValue screenOverlayAlpha;
    public static ForgeConfigSpec.DoubleValue cameraShakeStrength;

    // ── Debug / Dev ───────────────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue debugProfilingEnabled;
    /**
     * These three flags default to off. Like the two particle entries below, they are defined
     * before the renderer section's pop, so their keys are stored under renderer.
     */
    public static ForgeConfigSpec.BooleanValue syncValidationEnabled;
    public static ForgeConfigSpec.BooleanValue devModeEnabled;

    // ── Entity ambience ───────────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue balanceParticlesEnabled;
    public static ForgeConfigSpec.DoubleValue  balanceParticleDensity;

    /**
     * The builder is public so that ElementConfig.register can receive and extend this same
     * builder. Every push must be matched by a pop, or later keys land in the wrong section.
     */
    public static final ForgeConfigSpec.Builder B = new ForgeConfigSpec.Builder();

    static {
        // Every define between a push and its pop is written under that section name, so moving a
        // line across a pop changes the key path it is stored under.
        B.push("balance");
        balanceDecayPerSecond       = B.defineInRange("decay_per_second",        3.0,  0.0, 50.0);
        balanceAttackDelta          = B.defineInRange("attack_delta",            1,    0,   25);
        balanceKillDelta            = B.defineInRange("kill_delta",              3,    0,   40);
        balanceSwitchDelta          = B.defineInRange("switch_delta",            5,    0,   30);
        balanceHurtDelta            = B.defineInRange("hurt_delta",              8,    0,   20);
        // The bounds 40..600 ticks correspond to 2 to 30 seconds of perfect balance.
        balanceBreakRequiredTicks   = B.defineInRange("break_required_ticks",    160,  40,  600); // 8s at perfect
        balanceBreakWindowTicks     = B.defineInRange("break_window_ticks",      60,   20,  200); // 3s window
        // The 900-tick default is 45 seconds; the bounds of 200..3600 span 10 to 180 seconds.
        equinoxCooldownTicks        = B.defineInRange("equinox_cooldown_ticks",  900,  200, 3600);
        equinoxBaseDamage           = B.defineInRange("equinox_base_damage",     15.0, 1.0, 100.0);
        equinoxDamagePer10Balance   = B.defineInRange("equinox_damage_per_10_balance", 2.0, 0.0, 20.0);
        equinoxRadius               = B.defineInRange("equinox_radius",          6.0,  2.0, 16.0);
        // The overload multiplier is bounded to 1.0..3.0 and the penalty to 0.1..1.0, so neither
        // can be configured to zero.
        overloadDmgMultiplier       = B.defineInRange("overload_dmg_multiplier", 1.25, 1.0, 3.0);
        overloadDmgPenalty          = B.defineInRange("overload_dmg_penalty",    0.75, 0.1, 1.0);
        overloadSpeedPenalty        = B.defineInRange("overload_speed_penalty",  0.15, 0.0, 0.5);
        perfectAtkSpeedBonus        = B.defineInRange("perfect_atk_speed_bonus", 0.1,  0.0, 0.5);
        perfectMoveSpeedBonus       = B.defineInRange("perfect_move_speed_bonus",0.1,  0.0, 0.5);
        perfectDmgBonus             = B.defineInRange("perfect_dmg_bonus",       0.05, 0.0, 0.5);
        relicVoiceEnabled           = B.define("relic_voice_enabled", true);
        B.pop();

        B.push("corruption");
        corruptionDecayRate        = B.defineInRange("decay_per_tick",      1,   1,  10);
        corruptionGainRate         = B.defineInRange("gain_per_5sec",       2,   0,  10);
        corruptionDmgPerPoint      = B.defineInRange("damage_per_point",    0.15,0.0,1.0);
        holySmiteBonusDmg          = B.defineInRange("smite_bonus_damage",  8.0, 1.0,50.0);
        B.pop();

        B.push("loot");
        relicDungeonChance         = B.defineInRange("dungeon_chance",          0.05, 0.0, 1.0);
        relicBastionChance         = B.defineInRange("bastion_chance",          0.08, 0.0, 1.0);
        relicEndCityChance         = B.defineInRange("end_city_chance",         0.08, 0.0, 1.0);
        relicAncientCityChance     = B.defineInRange("ancient_city_chance",     0.08, 0.0, 1.0);
        B.pop();

        B.push("rarity");
        rarityCommonWeight    = B.defineInRange("common_weight",    59.68, 0.0, 100.0);
        rarityUncommonWeight  = B.defineInRange("uncommon_weight",  24.0,  0.0, 100.0);
        rarityRareWeight      = B.defineInRange("rare_weight",      10.0,  0.0, 100.0);
        rarityEpicWeight      = B.defineInRange("epic_weight",       5.0,  0.0, 100.0);
        rarityLegendaryWeight = B.defineInRange("legendary_weight",  1.2,  0.0, 100.0);
        rarityGodlikeWeight   = B.defineInRange("godlike_weight",    0.12, 0.0, 100.0);
        rarityNotifyRange     = B.defineInRange("notify_range",      48.0, 8.0, 256.0);
        B.pop();

        B.push("renderer");
        bossHpLerpSpeed             = B.defineInRange("boss_hp_lerp_speed",   0.15, 0.01, 1.0);
        toastDurationTicks          = B.defineInRange("toast_duration_ticks", 60,   20,   300);
        lootFeedDurationTicks       = B.defineInRange("loot_feed_duration_ticks", 120, 40, 600);
        maxVisibleToasts            = B.defineInRange("max_visible_toasts",   5,    1,    16);
        maxVisibleLoot              = B.defineInRange("max_visible_loot",     8,    1,    24);
        maxSparkParticles           = B.defineInRange("max_spark_particles",  80,   10,   200);
        screenOverlayAlpha          = B.defineInRange("screen_overlay_alpha", 0.5,  0.05, 1.0);
        cameraShakeStrength         = B.defineInRange("camera_shake_strength",0.5,  0.0,  2.0);
        debugProfilingEnabled       = B.define("debug_profiling_enabled", false);
        syncValidationEnabled       = B.define("sync_validation_enabled", false);
        devModeEnabled              = B.define("dev_mode_enabled", false);
        // comment(...) attaches its text to the next define only, so these two entries are the
        // only ones in this class that carry explanatory text into the file.
        balanceParticlesEnabled     = B.comment("Draw the balance-gauge ambience around the wearer of The Call of God.",
                        "Off removes the Light/Dark Overload and Perfect Balance particles entirely; the",
                        "gauge, the sounds and the combat effects are unaffected.")
                .define("balance_particles_enabled", true);
        balanceParticleDensity      = B.comment("Scales how many balance ambience particles are emitted. 1.0 is the tuned default;",
                        "lower it if the Overload states are still busier than you want. 0.0 is equivalent",
                        "to balance_particles_enabled = false.")
                .defineInRange("balance_particle_density", 1.0, 0.0, 1.0);
        B.pop();

        // This call comes after the renderer pop, so ElementConfig's entries start at the top
        // level, and before build(), so they are included in the spec.
        ElementConfig.register(B);

        // build() fixes the set of entries; the spec that register() passes to Forge is this
        // object.
        COMMON_SPEC = B.build();
    }

    /**
     * Registers the spec as COMMON, a single file used on both the client and a dedicated server.
     * ModLoadingContext.get() refers to the mod currently being loaded, so this must be called
     * during the mod's construction.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, COMMON_SPEC);
    }
}
