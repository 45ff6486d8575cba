/*
 * Declares every tunable value of the elemental framework as a static ForgeConfigSpec handle, then
 * defines them all with defaults and bounds in a single register pass over a builder supplied by
 * the caller. The handles stay null until register runs. Once the spec built from that builder is
 * loaded, the rest of the program reads each handle through its get method. Keys are grouped with
 * push and pop into sections nested under elemental_framework. The overlay settings from
 * ElementOverlayConfig are defined last, inside that same top-level section.
 */
package com.rallavel.duality.element;

import com.rallavel.duality.element.client.debug.ElementOverlayConfig;
import com.rallavel.duality.mob.rarity.MobRarity;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The framework config: one container whose values are grouped into nested
 * sections by concern.
 */
public final class ElementConfig {

    // ─── Core runtime ──────────────────────────────────────────────────────
    public static ForgeConfigSpec.IntValue maxAfflictionsPerEntity;
    /**
     * Defaults to 200 ticks, which is ten seconds at the normal 20 ticks per second, and is
     * bounded to 20..1200.
     */
    public static ForgeConfigSpec.IntValue defaultDurationTicks;
    /**
     * Bounded to 1..20 with a default of 1, so it can never be zero.
     */
    public static ForgeConfigSpec.IntValue tickRate;
    public static ForgeConfigSpec.IntValue syncRateTicks;
    /**
     * A top-level key in elemental_framework, separate from the enable_profiling and
     * enable_tracing keys kept in the nested debug section.
     */
    public static ForgeConfigSpec.BooleanValue debugModeEnabled;

    // ─── Behavior timings / magnitudes ─────────────────────────────────────
    public static ForgeConfigSpec.IntValue fireTickInterval;
    public static ForgeConfigSpec.DoubleValue fireDamage;

    public static ForgeConfigSpec.IntValue lightningTickInterval;
    public static ForgeConfigSpec.DoubleValue lightningDamage;

    public static ForgeConfigSpec.IntValue natureTickInterval;
    public static ForgeConfigSpec.DoubleValue natureHealAmount;

    /**
     * Bounded to -0.9..0.0, so it can only reduce or leave a value and never raise it; the default
     * is -0.2.
     */
    public static ForgeConfigSpec.DoubleValue iceSlowAmount;

    public static ForgeConfigSpec.DoubleValue earthKnockbackResistance;
    public static ForgeConfigSpec.DoubleValue windSpeedBonus;

    // ─── Reaction effect magnitudes ────────────────────────────────────────
    public static ForgeConfigSpec.DoubleValue steamDamage;
    public static ForgeConfigSpec.DoubleValue collapseDamage;
    public static ForgeConfigSpec.DoubleValue burningDamage;
    public static ForgeConfigSpec.DoubleValue electroDamage;
    public static ForgeConfigSpec.DoubleValue firestormDamage;
    /**
     * Stored under the key freeze_duration_ticks in reaction_effects, with a default of 60 and
     * bounds of 1..1200.
     */
    public static ForgeConfigSpec.IntValue freezeDuration;
    /**
     * A separate key, slow_amount, from iceSlowAmount in behaviors, with its own default of -0.3
     * and the same -0.9..0.0 bounds.
     */
    public static ForgeConfigSpec.DoubleValue slowAmount;
    public static ForgeConfigSpec.DoubleValue knockbackStrength;

    // ─── Chain reactions ───────────────────────────────────────────────────
    public static ForgeConfigSpec.IntValue maxChainDepth;
    /**
     * Defaults to 32, four times the default max_chain_depth of 8, and is bounded to 1..256.
     */
    public static ForgeConfigSpec.IntValue maxChainActivations;

    // ─── Networking ────────────────────────────────────────────────────────
    public static ForgeConfigSpec.IntValue networkSyncInterval;
    /**
     * A separate key from sync_rate_ticks in the core section; the two are bounded and defaulted
     * independently.
     */
    public static ForgeConfigSpec.IntValue maxEntitiesPerSync;
    public static ForgeConfigSpec.BooleanValue enableReactionPackets;
    public static ForgeConfigSpec.BooleanValue enableResistanceSync;
    public static ForgeConfigSpec.BooleanValue compressSnapshots;

    // ─── Element AI ────────────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableElementAI;
    public static ForgeConfigSpec.IntValue decisionInterval;
    public static ForgeConfigSpec.IntValue maxDecisionHistory;
    public static ForgeConfigSpec.DoubleValue reactionBias;
    public static ForgeConfigSpec.DoubleValue resistanceBias;
    public static ForgeConfigSpec.DoubleValue randomnessBias;

    // ─── Behavior profiles ─────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableBehaviorProfiles;
    /**
     * Declared under its own heading but defined inside the element_ai section, like the other
     * behavior-profile fields.
     */
    public static ForgeConfigSpec.BooleanValue enableLearning;
    public static ForgeConfigSpec.IntValue behaviorCooldown;
    public static ForgeConfigSpec.IntValue maxFailureStreak;
    public static ForgeConfigSpec.DoubleValue comboBias;
    public static ForgeConfigSpec.DoubleValue fallbackBias;

    // ─── Profiling and tracing ─────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableProfiling;
    /**
     * Stored under elemental_framework.debug, not at the top level next to debug_mode_enabled.
     */
    public static ForgeConfigSpec.BooleanValue enableTracing;
    public static ForgeConfigSpec.IntValue maxTraceEntries;
    public static ForgeConfigSpec.IntValue profilingWindow;

    // ─── Elemental mobs ────────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableElementalMonsters;
    public static ForgeConfigSpec.DoubleValue elementalMonsterChance;
    public static ForgeConfigSpec.EnumValue<MobRarity> minimumElementalRarity;
    /**
     * Stored under the key spell_cooldown_multiplier, not under a name matching the field.
     */
    public static ForgeConfigSpec.DoubleValue monsterCooldownMultiplier;
    /**
     * Stored under the key spell_cast_interval_ticks.
     */
    public static ForgeConfigSpec.IntValue monsterCastIntervalTicks;

    // ─── Distance scaling ──────────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableMonsterDistanceScaling;
    /**
     * Stored as origin_x inside the nested distance_scaling section; origin_z follows the same
     * pattern.
     */
    public static ForgeConfigSpec.IntValue monsterScalingOriginX;
    public static ForgeConfigSpec.IntValue monsterScalingOriginZ;
    public static ForgeConfigSpec.IntValue monsterScalingStepBlocks;
    public static ForgeConfigSpec.DoubleValue monsterScalingAmountPerStep;
    public static ForgeConfigSpec.DoubleValue monsterScalingMaxMultiplier;

    // ─── Environmental elements ────────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableEnvironmentalElements;
    public static ForgeConfigSpec.IntValue environmentalScanInterval;
    /**
     * Stored as aura_duration_ticks. Its default of 100 is ten times the default scan interval of
     * 10.
     */
    public static ForgeConfigSpec.IntValue environmentalAuraDuration;
    public static ForgeConfigSpec.IntValue environmentalTicksPerIntensityLevel;
    public static ForgeConfigSpec.DoubleValue environmentalDecayMultiplier;
    /**
     * Stored as vegetation_scan_radius. A value of 0 is allowed.
     */
    public static ForgeConfigSpec.IntValue environmentalScanRadius;

    // ─── Area-effect damage falloff ────────────────────────────────────────
    public static ForgeConfigSpec.BooleanValue enableAreaFalloff;
    public static ForgeConfigSpec.DoubleValue areaFalloffEdgeMultiplier;
    public static ForgeConfigSpec.DoubleValue areaFalloffCurve;

    /**
     * Private so that the class is never instantiated; all of its state lives in static handles.
     */
    private ElementConfig() {
    }

    /**
     * Must run on the builder before that builder is built. Every push below is matched by a pop,
     * so the builder leaves at the same nesting depth it entered with.
     */
    public static void register(ForgeConfigSpec.Builder builder) {
        // Opens the top-level section that the final pop closes. Every key defined below, the
        // overlay keys included, sits under this path.
        builder.push("elemental_framework");

        // ─── Core runtime ──────────────────────────────────────────────────
        maxAfflictionsPerEntity = builder
                .defineInRange("max_afflictions_per_entity", 9, 1, 32);
        defaultDurationTicks = builder
                .defineInRange("default_duration_ticks", 200, 20, 1200);
        tickRate = builder
                .defineInRange("tick_rate", 1, 1, 20);
        syncRateTicks = builder
                .defineInRange("sync_rate_ticks", 10, 1, 100);
        debugModeEnabled = builder
                .define("debug_mode_enabled", false);

        // ─── Behavior timings / magnitudes ─────────────────────────────────
        builder.push("behaviors");
        // Opens elemental_framework.behaviors. The pop after windSpeedBonus returns the builder to
        // the top-level section.
        fireTickInterval = builder
                .defineInRange("fire_tick_interval", 20, 1, 200);
        fireDamage = builder
                .defineInRange("fire_damage", 1.5, 0.0, 100.0);
        lightningTickInterval = builder
                .defineInRange("lightning_tick_interval", 30, 1, 200);
        lightningDamage = builder
                .defineInRange("lightning_damage", 2.5, 0.0, 100.0);
        natureTickInterval = builder
                .defineInRange("nature_tick_interval", 40, 1, 200);
        natureHealAmount = builder
                .defineInRange("nature_heal_amount", 1.0, 0.0, 100.0);
        iceSlowAmount = builder
                .defineInRange("ice_slow_amount", -0.2, -0.9, 0.0);
        earthKnockbackResistance = builder
                .defineInRange("earth_knockback_resistance", 0.3, 0.0, 1.0);
        windSpeedBonus = builder
                .defineInRange("wind_speed_bonus", 0.2, 0.0, 2.0);
        // Without this pop, reaction_effects would nest inside behaviors and every later key path
        // would shift.
        builder.pop();

        // ─── Reaction effect magnitudes ────────────────────────────────────
        builder.push("reaction_effects");
        // The first key of elemental_framework.reaction_effects. Each damage bound here sits well
        // above its default, for example 0..500 for collapse against a default of 6.0.
        steamDamage = builder
                .defineInRange("steam_damage", 2.5, 0.0, 200.0);
        collapseDamage = builder
                .defineInRange("collapse_damage", 6.0, 0.0, 500.0);
        burningDamage = builder
                .defineInRange("burning_damage", 2.5, 0.0, 200.0);
        electroDamage = builder
                .defineInRange("electro_damage", 3.0, 0.0, 200.0);
        firestormDamage = builder
                .defineInRange("firestorm_damage", 3.0, 0.0, 300.0);
        freezeDuration = builder
                .defineInRange("freeze_duration_ticks", 60, 1, 1200);
        slowAmount = builder
                .defineInRange("slow_amount", -0.3, -0.9, 0.0);
        knockbackStrength = builder
                .defineInRange("knockback_strength", 0.5, 0.0, 5.0);
        builder.pop();

        // ─── Chain reactions ───────────────────────────────────────────────
        builder.push("chain_reactions");
        // Depth and activation count are two independent caps with defaults of 8 and 32.
        maxChainDepth = builder
                .defineInRange("max_chain_depth", 8, 1, 32);
        maxChainActivations = builder
                .defineInRange("max_chain_activations", 32, 1, 256);
        builder.pop();

        // ─── Networking ────────────────────────────────────────────────────
        builder.push("networking");
        // The first key of elemental_framework.networking. The three booleans that follow default
        // to true, true and false.
        networkSyncInterval = builder
                .defineInRange("network_sync_interval", 5, 1, 100);
        maxEntitiesPerSync = builder
                .defineInRange("max_entities_per_sync", 64, 1, 500);
        enableReactionPackets = builder
                .define("enable_reaction_packets", true);
        enableResistanceSync = builder
                .define("enable_resistance_sync", true);
        compressSnapshots = builder
                .define("compress_snapshots", false);
        builder.pop();

        // ─── Element AI ────────────────────────────────────────────────────
        builder.push("element_ai");
        // The element_ai section also holds the behavior-profile keys defined from
        // enable_behavior_profiles onward.
        enableElementAI = builder
                .define("enable_element_ai", true);
        decisionInterval = builder
                .defineInRange("decision_interval", 10, 1, 100);
        maxDecisionHistory = builder
                .defineInRange("max_decision_history", 16, 1, 64);
        reactionBias = builder
                .defineInRange("reaction_bias", 2.0, 0.0, 10.0);
        resistanceBias = builder
                .defineInRange("resistance_bias", 1.5, 0.0, 10.0);
        randomnessBias = builder
                .defineInRange("randomness_bias", 0.2, 0.0, 5.0);
        // The behavior-profile fields are declared under their own heading but are defined here,
        // before the pop, so their keys live in elemental_framework.element_ai.
        enableBehaviorProfiles = builder
                .define("enable_behavior_profiles", true);
        enableLearning = builder
                .define("enable_learning", true);
        behaviorCooldown = builder
                .defineInRange("behavior_cooldown", 20, 1, 200);
        maxFailureStreak = builder
                .defineInRange("max_failure_streak", 3, 1, 10);
        comboBias = builder
                .defineInRange("combo_bias", 1.5, 0.0, 5.0);
        fallbackBias = builder
                .defineInRange("fallback_bias", 0.5, 0.0, 5.0);
        builder.pop();

        // ─── Profiling and tracing ─────────────────────────────────────────
        builder.push("debug");
        // Opens elemental_framework.debug. Both switches in it default to false.
        enableProfiling = builder
                .define("enable_profiling", false);
        enableTracing = builder
                .define("enable_tracing", false);
        // The lower bound of 16 keeps the trace limit from being set to zero or near zero.
        maxTraceEntries = builder
                .defineInRange("max_trace_entries", 256, 16, 2048);
        profilingWindow = builder
                .defineInRange("profiling_window", 100, 10, 1000);
        builder.pop();

        // ─── Elemental mobs ────────────────────────────────────────────────
        builder.push("elemental_monsters");
        // Opens elemental_framework.elemental_monsters. That section stays open across the nested
        // distance_scaling section until the pop after it.
        enableElementalMonsters = builder
                .comment("Master switch. When false no mob is given an element and no monster may cast.")
                .define("enable_elemental_monsters", true);
        elementalMonsterChance = builder
                .comment("Chance an eligible mob is given an element when it spawns.")
                .defineInRange("elemental_monster_chance", 0.25, 0.0, 1.0);
        // defineEnum stores the constant's name. The value in the file must name a MobRarity
        // constant; the default is UNCOMMON.
        minimumElementalRarity = builder
                .comment("Lowest MobRarity that may be given an element. Spellcasting is a separate,",
                        "stricter gate: only EPIC and LEGENDARY may ever cast.")
                .defineEnum("minimum_elemental_rarity", MobRarity.UNCOMMON);
        // The key name differs from the field name. The lower bound of 1.0 in the spec matches the
        // clamp the comment describes.
        monsterCooldownMultiplier = builder
                .comment("Monster spell cooldown as a multiple of the player cooldown for the same spell.",
                        "Clamped to at least 1.0 in code, so this can never make a monster faster than a player.")
                .defineInRange("spell_cooldown_multiplier", 1.5, 1.0, 10.0);
        monsterCastIntervalTicks = builder
                .comment("Minimum ticks between cast attempts, independent of the spell's own cooldown.")
                .defineInRange("spell_cast_interval_ticks", 20, 1, 600);

        // Pushed while elemental_monsters is still open, so these keys resolve to
        // elemental_framework.elemental_monsters.distance_scaling.
        builder.push("distance_scaling");
        enableMonsterDistanceScaling = builder
                .comment("Scale monster difficulty with horizontal distance from the configured origin.")
                .define("enable_distance_scaling", true);
        // The same ±30000000 bounds apply to origin_z below.
        monsterScalingOriginX = builder
                .defineInRange("origin_x", 0, -30000000, 30000000);
        monsterScalingOriginZ = builder
                .defineInRange("origin_z", 0, -30000000, 30000000);
        // The lower bound of 1 keeps the step size at one block or more, never zero.
        monsterScalingStepBlocks = builder
                .comment("Horizontal blocks per difficulty step.")
                .defineInRange("step_blocks", 1000, 1, 1000000);
        monsterScalingAmountPerStep = builder
                .comment("Difficulty added per completed step, applied to health, damage, armor and resistance.")
                .defineInRange("amount_per_step", 0.1, 0.0, 10.0);
        // The lower bound of 1.0 means the configured ceiling is never below an unscaled
        // multiplier.
        monsterScalingMaxMultiplier = builder
                .comment("Hard ceiling on the total multiplier. Prevents unbounded scaling far from origin.")
                .defineInRange("max_multiplier", 3.0, 1.0, 100.0);
        // Closes distance_scaling only. The next pop closes elemental_monsters, and both are
        // needed for environmental_elements to land directly under elemental_framework.
        builder.pop();

        // Without this pop, environmental_elements and everything after it would nest inside
        // elemental_monsters.
        builder.pop();

        // ─── Environmental elements ────────────────────────────────────────
        builder.push("environmental_elements");
        enableEnvironmentalElements = builder
                .comment("Master switch for elements applied by the world itself -- lava, water, rain,",
                        "powder snow, lightning strikes, vegetation. Affects every LivingEntity, not just players.")
                .define("enable_environmental_elements", true);
        environmentalScanInterval = builder
                .comment("Ticks between environmental scans of one entity. Higher is cheaper and coarser.")
                .defineInRange("scan_interval_ticks", 10, 1, 100);
        // The bounds allow values from 20 to 1200. The 100-tick default sits above the 10-tick
        // default scan interval, as the comment's rule requires.
        environmentalAuraDuration = builder
                .comment("Duration applied by an environmental source. Must exceed scan_interval_ticks or an",
                        "aura would lapse between scans and visibly flicker while exposure is unbroken.")
                .defineInRange("aura_duration_ticks", 100, 20, 1200);
        environmentalTicksPerIntensityLevel = builder
                .comment("Continuous exposure needed to earn each intensity level above the first.")
                .defineInRange("ticks_per_intensity_level", 40, 1, 600);
        // The bounds of 0.1..10.0 keep the multiplier positive.
        environmentalDecayMultiplier = builder
                .comment("How fast accumulated exposure unwinds once exposure ends, as a multiple of the rate",
                        "it accumulated. 1.0 cools down as fast as it heated up; 2.0 is twice as fast.")
                .defineInRange("decay_rate_multiplier", 1.0, 0.1, 10.0);
        environmentalScanRadius = builder
                .comment("Blocks around the entity checked for vegetation contact.")
                .defineInRange("vegetation_scan_radius", 1, 0, 4);
        builder.pop();

        // Opened after environmental_elements is popped, so it is a sibling under
        // elemental_framework rather than a child.
        builder.push("area_falloff");
        enableAreaFalloff = builder
                .comment("Scale a radial skill's damage down with distance from the point it landed on.",
                        "Applies to the release of an AREA skill -- a ritual, a meteor -- and not to a",
                        "lingering field, which is a volume you stand in and pulses evenly on everything",
                        "inside it. Off restores the flat damage every target inside the radius used to take.")
                .define("enable_area_falloff", true);
        // Bounded to 0.0..1.0 so the edge share never exceeds full damage. The default of 0.45
        // keeps just under half.
        areaFalloffEdgeMultiplier = builder
                .comment("Share of full damage a target keeps at the very edge of the radius. Deliberately",
                        "not zero: the drawn circle promises something happens out there, and a blast that",
                        "does nothing at its own rim reads as a miss.")
                .defineInRange("edge_multiplier", 0.45, 0.0, 1.0);
        // Bounded to 0.1..8.0, which keeps the exponent positive. The default of 1.0 is the linear
        // case.
        areaFalloffCurve = builder
                .comment("Shape of the curve between centre and edge. 1.0 is linear. Above 1 concentrates",
                        "the damage near the centre; below 1 keeps it strong further out then drops sharply.")
                .defineInRange("curve_exponent", 1.0, 0.1, 8.0);
        // Returns to elemental_framework before the overlay keys are defined.
        builder.pop();

        // Called while elemental_framework is still pushed and before the final pop, so the
        // overlay's keys are nested under the framework section.
        ElementOverlayConfig.register(builder);

        // Closes elemental_framework. It must stay last so that the builder is returned to the
        // caller at its original depth.
        builder.pop();
    }
}
