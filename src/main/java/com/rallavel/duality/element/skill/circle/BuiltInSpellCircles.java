/*
 * Builds and registers spell-circle render profiles for nine elements: each element gets one
 * default profile plus profiles keyed to individual skills. Each per-element method configures a
 * base builder with colors, stroke, outer ring, glyph ring, inner ring, symbol and core, and
 * registers its build() result through SpellCircleRegistry.registerElementDefault. It then derives
 * each skill's profile from that base with copyFor, a few further setter calls and build(), and
 * registers it under the skill id with registerForSkill. The sigil and ritual helpers add shared
 * settings to those copies. registerAll is the only entry point, and a static flag limits the
 * whole set to a single registration.
 */
package com.rallavel.duality.element.skill.circle;

import com.rallavel.duality.element.ElementIds;

import net.minecraft.resources.ResourceLocation;

/**
 * Registers built-in {@link SpellCircleDefinition} profiles for all elements.
 */
public final class BuiltInSpellCircles {

    /**
     * Read and written only inside the synchronized registerAll, so the class lock guards it; it
     * stays false until the first caller gets past the check.
     */
    private static boolean registered = false;

    /**
     * Private constructor: the class holds only static registration code and has no instances.
     */
    private BuiltInSpellCircles() {}

    /**
     * Static synchronized, so it locks on the class object: the first caller runs every element
     * method and any later caller returns at once. The order of the nine calls below sets the
     * order in which profiles reach SpellCircleRegistry.
     */
    public static synchronized void registerAll() {
        if (registered) {
            return;
        }
        // The flag is set before any element is registered, so a repeated call, including one made
        // while the chain below is still running, returns immediately instead of registering any
        // profile a second time.
        registered = true;

        registerFire();
        registerWater();
        registerLightning();
        registerIce();
        registerEarth();
        registerWind();
        registerNature();
        registerLight();
        registerDarkness();
    }

    /**
     * Profile ids use the "duality" namespace with a "circle/" prefix, e.g. circle("fire") gives
     * duality:circle/fire, so they never share a path with the skill keys from skill().
     */
    private static ResourceLocation circle(String path) {
        return new ResourceLocation("duality", "circle/" + path);
    }

    /**
     * Skill keys carry no prefix: skill("fireball") gives duality:fireball, while that skill's
     * profile id from circle("fireball") is duality:circle/fireball.
     */
    private static ResourceLocation skill(String path) {
        return new ResourceLocation("duality", path);
    }

    /**
     * Starts a sigil-tier chain by calling copyFor on the element base with the new id and setting
     * 144 arc segments. The caller adds its own overrides and calls build(). In every sigil and
     * ritual profile in this class, the third innerRing argument equals the first symbol argument,
     * e.g. 14 and 14 for infernal_sigil.
     */
    private static SpellCircleDefinition.Builder sigil(
            SpellCircleDefinition.Builder elementBase, ResourceLocation id) {
        return elementBase.copyFor(id).arcSegments(144);
    }

    /**
     * Ritual tier: the same copyFor start with 216 arc segments (one and a half times the sigil's
     * 144), ringStack(4, 0.04f) and progressiveLayers(true). Each "_ritual" profile below is
     * started here.
     */
    private static SpellCircleDefinition.Builder ritual(
            SpellCircleDefinition.Builder elementBase, ResourceLocation id) {
        return elementBase.copyFor(id).arcSegments(216).ringStack(4, 0.04f).progressiveLayers(true);
    }

    // ── Fire ─────────────────────────────────────────────

    private static void registerFire() {
        // Fire base: every fire skill chain below begins from this builder through copyFor or a
        // helper. Its glyphRing takes three floats followed by a list of six ints.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("fire"), ElementIds.FIRE)
                .colors(0xFF5A18, 0xFFC24A, 0xFFF0B0)
                .stroke(0.022f)
                .outerRing(0.22f, 12)
                .glyphRing(0.79f, -0.26f, 0.115f, 4, 3, 0, 8, 4, 3)
                .innerRing(0.54f, 0.30f, 0)
                .symbol(7, 3, 0.36f, -0.14f)
                .core(0.17f, 1.6f);

        // The default is built before any skill chain is started, so it carries only the settings
        // chained onto base above.
        SpellCircleRegistry.registerElementDefault(base.build());

        // Each skill chain calls copyFor on base, not on the previous skill's builder. Fireball
        // passes four glyph ints where the base passes six.
        SpellCircleRegistry.registerForSkill(skill("fireball"), base.copyFor(circle("fireball"))
                .glyphRing(0.80f, -0.34f, 0.100f, 4, 3, 4, 3)
                .symbol(3, 1, 0.32f, -0.30f)
                .core(0.20f, 2.2f)
                .build());

        // Fire_blast passes 6 as both the third innerRing argument and the first symbol argument,
        // where the fire base passes 0 and 7.
        SpellCircleRegistry.registerForSkill(skill("fire_blast"), base.copyFor(circle("fire_blast"))
                .glyphRing(0.76f, -0.20f, 0.130f, 4, 0, 8, 4, 0, 8)
                .innerRing(0.50f, 0.24f, 6)
                .symbol(6, 2, 0.34f, -0.10f)
                .build());

        // Flame_pillar passes nine glyph ints, a three-int run of 15, 4, 0 repeated three times,
        // with only eight left for the last run's ending.
        SpellCircleRegistry.registerForSkill(skill("flame_pillar"), base.copyFor(circle("flame_pillar"))
                .outerRing(0.14f, 24)
                .glyphRing(0.84f, -0.16f, 0.140f, 15, 4, 0, 15, 4, 0, 15, 4)
                .innerRing(0.44f, 0.20f, 8)
                .symbol(8, 3, 0.30f, -0.08f)
                .core(0.22f, 1.1f)
                .build());

        // The sigil helper supplies the 144 arc segments. The glyph list here is ten ints, one
        // five-int run written twice.
        SpellCircleRegistry.registerForSkill(skill("infernal_sigil"), sigil(base, circle("infernal_sigil"))
                .outerRing(0.18f, 36)
                .glyphRing(0.85f, -0.13f, 0.110f,
                        4, 3, 0, 8, 15, 4, 3, 0, 8, 15)
                .innerRing(0.62f, 0.27f, 14)
                .symbol(14, 5, 0.42f, -0.09f)
                .core(0.19f, 1.9f)
                .build());

        // The ritual helper supplies segments, ring stack and progressive layers. The glyph list
        // is eighteen ints, the six-int run 4, 3, 0, 8, 15, 7 repeated three times.
        SpellCircleRegistry.registerForSkill(skill("infernal_ritual"), ritual(base, circle("infernal_ritual"))
                .stroke(0.020f)
                .outerRing(0.14f, 72)
                .glyphRing(0.76f, -0.10f, 0.100f,
                        4, 3, 0, 8, 15, 7,
                        4, 3, 0, 8, 15, 7,
                        4, 3, 0, 8, 15, 7)
                .innerRing(0.62f, 0.21f, 26)
                .symbol(26, 11, 0.43f, -0.07f)
                .core(0.20f, 2.2f)
                .build());
    }

    // ── Water ────────────────────────────────────────────

    private static void registerWater() {
        // Water base: the glyph list is six ints, and the signs of the second glyphRing and
        // innerRing arguments are negative and positive, as in fire.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("water"), ElementIds.WATER)
                .colors(0x1E7FFF, 0x7FD8FF, 0xE6FBFF)
                .stroke(0.016f)
                .outerRing(0.07f, 40)
                .glyphRing(0.77f, -0.09f, 0.115f, 5, 10, 12, 11, 5, 10)
                .innerRing(0.56f, 0.11f, 0)
                .symbol(6, 2, 0.35f, -0.05f)
                .core(0.16f, 0.6f);

        // Registered before any water skill chain is derived from base.
        SpellCircleRegistry.registerElementDefault(base.build());

        // Water_blade lowers stroke to 0.013f and passes four glyph ints, two repeats of 3, 5.
        SpellCircleRegistry.registerForSkill(skill("water_blade"), base.copyFor(circle("water_blade"))
                .stroke(0.013f)
                .glyphRing(0.82f, -0.18f, 0.090f, 3, 5, 3, 5)
                .symbol(4, 1, 0.30f, -0.22f)
                .core(0.12f, 1.4f)
                .build());

        SpellCircleRegistry.registerForSkill(skill("tidal_surge"), base.copyFor(circle("tidal_surge"))
                .outerRing(0.05f, 56)
                .glyphRing(0.85f, -0.07f, 0.140f, 5, 5, 12, 5, 5, 12, 5, 5)
                .innerRing(0.48f, 0.09f, 6)
                .symbol(12, 5, 0.33f, -0.04f)
                .core(0.20f, 0.5f)
                .build());

        // Bubble_shield reverses the sign pattern of the other water profiles: its second
        // glyphRing argument is positive (0.10) and its second innerRing argument is negative
        // (-0.10). Its first symbol argument is 0.
        SpellCircleRegistry.registerForSkill(skill("bubble_shield"), base.copyFor(circle("bubble_shield"))
                .glyphRing(0.72f, 0.10f, 0.120f, 9, 10, 9, 10, 9, 10)
                .innerRing(0.58f, -0.10f, 12)
                .symbol(0, 1, 0.30f, 0.0f)
                .core(0.26f, 0.4f)
                .build());

        // Water sigil: ten glyph ints, one five-int run written twice, with innerRing and symbol
        // both given 16.
        SpellCircleRegistry.registerForSkill(skill("tidal_sigil"), sigil(base, circle("tidal_sigil"))
                .stroke(0.017f)
                .outerRing(0.055f, 72)
                .glyphRing(0.84f, -0.06f, 0.110f,
                        5, 10, 12, 11, 5, 10, 12, 11, 5, 10)
                .innerRing(0.63f, 0.09f, 16)
                .symbol(16, 7, 0.41f, -0.04f)
                .core(0.18f, 0.55f)
                .build());

        // Eighteen glyph ints, the run 5, 10, 12, 11, 2, 1 three times. Stroke 0.016f is passed
        // again explicitly, matching the base value.
        SpellCircleRegistry.registerForSkill(skill("tidal_ritual"), ritual(base, circle("tidal_ritual"))
                .stroke(0.016f)
                .outerRing(0.045f, 108)
                .glyphRing(0.76f, -0.05f, 0.100f,
                        5, 10, 12, 11, 2, 1,
                        5, 10, 12, 11, 2, 1,
                        5, 10, 12, 11, 2, 1)
                .innerRing(0.63f, 0.07f, 28)
                .symbol(28, 9, 0.42f, -0.03f)
                .core(0.19f, 0.5f)
                .build());
    }

    // ── Lightning ────────────────────────────────────────

    private static void registerLightning() {
        // Lightning base flips the sign pattern seen in fire and water: the second glyphRing
        // argument is positive (0.42) and the second innerRing argument is negative (-0.46). Every
        // lightning variant keeps that pattern.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("lightning"), ElementIds.LIGHTNING)
                .colors(0xFFD24A, 0xFFF7A0, 0xFFFFE0)
                .stroke(0.012f)
                .outerRing(0.34f, 16)
                .glyphRing(0.80f, 0.42f, 0.105f, 8, 3, 14, 8, 3, 14)
                .innerRing(0.52f, -0.46f, 5)
                .symbol(5, 2, 0.33f, 0.36f)
                .core(0.13f, 3.2f);

        SpellCircleRegistry.registerElementDefault(base.build());

        // Lightning_strike passes four glyph ints, two repeats of 1, 8.
        SpellCircleRegistry.registerForSkill(skill("lightning_strike"), base.copyFor(circle("lightning_strike"))
                .glyphRing(0.84f, 0.50f, 0.100f, 1, 8, 1, 8)
                .symbol(4, 1, 0.28f, 0.44f)
                .core(0.15f, 4.0f)
                .build());

        // Chain_lightning passes eight glyph ints, four repeats of 14, 8, and 8 for both
        // innerRing's third and symbol's first argument.
        SpellCircleRegistry.registerForSkill(skill("chain_lightning"), base.copyFor(circle("chain_lightning"))
                .glyphRing(0.78f, 0.38f, 0.115f, 14, 8, 14, 8, 14, 8, 14, 8)
                .innerRing(0.56f, -0.40f, 8)
                .symbol(8, 3, 0.34f, 0.30f)
                .build());

        // Thunder_step overrides all five ring, symbol and core settings, with outerRing(0.46f, 8)
        // and innerRing(…, 4).
        SpellCircleRegistry.registerForSkill(skill("thunder_step"), base.copyFor(circle("thunder_step"))
                .outerRing(0.46f, 8)
                .glyphRing(0.70f, 0.56f, 0.130f, 0, 3, 0, 3)
                .innerRing(0.40f, -0.60f, 4)
                .symbol(3, 1, 0.26f, 0.50f)
                .core(0.18f, 4.5f)
                .build());

        // Storm sigil: twelve glyph ints, the run 8, 3, 14, 0 three times.
        SpellCircleRegistry.registerForSkill(skill("storm_sigil"), sigil(base, circle("storm_sigil"))
                .stroke(0.013f)
                .outerRing(0.30f, 40)
                .glyphRing(0.85f, 0.36f, 0.105f,
                        8, 3, 14, 0, 8, 3, 14, 0, 8, 3, 14, 0)
                .innerRing(0.60f, -0.42f, 13)
                .symbol(13, 5, 0.40f, 0.32f)
                .core(0.16f, 3.6f)
                .build());

        // Storm ritual: twenty glyph ints, the five-int run 8, 3, 14, 0, 12 four times.
        SpellCircleRegistry.registerForSkill(skill("storm_ritual"), ritual(base, circle("storm_ritual"))
                .stroke(0.012f)
                .outerRing(0.26f, 80)
                .glyphRing(0.76f, 0.30f, 0.095f,
                        8, 3, 14, 0, 12,
                        8, 3, 14, 0, 12,
                        8, 3, 14, 0, 12,
                        8, 3, 14, 0, 12)
                .innerRing(0.61f, -0.36f, 24)
                .symbol(24, 11, 0.41f, 0.28f)
                .core(0.17f, 4.2f)
                .build());
    }

    // ── Ice ──────────────────────────────────────────────

    private static void registerIce() {
        // Ice base: positive 0.06 for innerRing's second argument against negative -0.05 for
        // glyphRing's, the same pattern as fire and water.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("ice"), ElementIds.ICE)
                .colors(0x7FE8FF, 0xCFF6FF, 0xFFFFFF)
                .stroke(0.015f)
                .outerRing(0.04f, 36)
                .glyphRing(0.78f, -0.05f, 0.110f, 14, 9, 2, 10, 14, 9)
                .innerRing(0.55f, 0.06f, 6)
                .symbol(6, 2, 0.35f, -0.03f)
                .core(0.15f, 0.45f);

        SpellCircleRegistry.registerElementDefault(base.build());

        // Ice_spear passes 3 for both innerRing's third and symbol's first argument, and four
        // glyph ints.
        SpellCircleRegistry.registerForSkill(skill("ice_spear"), base.copyFor(circle("ice_spear"))
                .glyphRing(0.83f, -0.12f, 0.095f, 0, 14, 0, 14)
                .innerRing(0.46f, 0.14f, 3)
                .symbol(3, 1, 0.29f, -0.10f)
                .core(0.11f, 0.9f)
                .build());

        // Frost_nova leaves core as on the base and passes 12 for both innerRing's third and
        // symbol's first argument.
        SpellCircleRegistry.registerForSkill(skill("frost_nova"), base.copyFor(circle("frost_nova"))
                .outerRing(0.03f, 48)
                .glyphRing(0.80f, -0.04f, 0.120f, 14, 14, 9, 14, 14, 9)
                .innerRing(0.58f, 0.05f, 12)
                .symbol(12, 5, 0.36f, -0.02f)
                .build());

        // Blizzard passes nine glyph ints, the run 11, 14, 5 three times.
        SpellCircleRegistry.registerForSkill(skill("blizzard"), base.copyFor(circle("blizzard"))
                .outerRing(0.02f, 60)
                .glyphRing(0.86f, -0.03f, 0.145f, 11, 14, 5, 11, 14, 5, 11, 14, 5)
                .innerRing(0.50f, 0.04f, 18)
                .symbol(18, 7, 0.32f, -0.02f)
                .core(0.21f, 0.3f)
                .build());

        // Ice sigil: ten glyph ints, one five-int run written twice.
        SpellCircleRegistry.registerForSkill(skill("frost_sigil"), sigil(base, circle("frost_sigil"))
                .stroke(0.016f)
                .outerRing(0.03f, 54)
                .glyphRing(0.83f, -0.04f, 0.110f,
                        14, 9, 2, 10, 11, 14, 9, 2, 10, 11)
                .innerRing(0.63f, 0.05f, 18)
                .symbol(18, 5, 0.41f, -0.025f)
                .core(0.17f, 0.4f)
                .build());

        // Eighteen glyph ints, the run 14, 9, 2, 10, 11, 13 three times.
        SpellCircleRegistry.registerForSkill(skill("frost_ritual"), ritual(base, circle("frost_ritual"))
                .stroke(0.015f)
                .outerRing(0.022f, 96)
                .glyphRing(0.76f, -0.03f, 0.100f,
                        14, 9, 2, 10, 11, 13,
                        14, 9, 2, 10, 11, 13,
                        14, 9, 2, 10, 11, 13)
                .innerRing(0.63f, 0.04f, 30)
                .symbol(30, 11, 0.42f, -0.02f)
                .core(0.18f, 0.3f)
                .build());
    }

    // ── Earth ────────────────────────────────────────────

    private static void registerEarth() {
        // Earth base passes stroke 0.030f, the largest among the nine element bases. Only
        // seismic_slam's 0.034f is larger in the class.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("earth"), ElementIds.EARTH)
                .colors(0x9A6B3A, 0xD2A46A, 0xFFE7BE)
                .stroke(0.030f)
                .outerRing(0.03f, 8)
                .glyphRing(0.75f, -0.04f, 0.125f, 13, 2, 15, 6, 13, 2)
                .innerRing(0.52f, 0.05f, 4)
                .symbol(4, 1, 0.34f, -0.02f)
                .core(0.18f, 0.35f);

        // Earth default, registered before any earth skill chain is derived from base.
        SpellCircleRegistry.registerElementDefault(base.build());

        // Rock_spike passes four glyph ints, two repeats of 0, 13.
        SpellCircleRegistry.registerForSkill(skill("rock_spike"), base.copyFor(circle("rock_spike"))
                .stroke(0.026f)
                .glyphRing(0.81f, -0.08f, 0.100f, 0, 13, 0, 13)
                .symbol(3, 1, 0.28f, -0.06f)
                .core(0.13f, 0.7f)
                .build());

        // Seismic_slam passes six glyph ints, the run 13, 1, 15 twice.
        SpellCircleRegistry.registerForSkill(skill("seismic_slam"), base.copyFor(circle("seismic_slam"))
                .stroke(0.034f)
                .outerRing(0.02f, 12)
                .glyphRing(0.86f, -0.03f, 0.150f, 13, 1, 15, 13, 1, 15)
                .innerRing(0.46f, 0.04f, 8)
                .symbol(8, 3, 0.32f, -0.02f)
                .core(0.24f, 0.25f)
                .build());

        // Earthen_shield reverses the base's glyph and inner ring signs, passing 0.05 and -0.05
        // where the base passes -0.04 and 0.05.
        SpellCircleRegistry.registerForSkill(skill("earthen_shield"), base.copyFor(circle("earthen_shield"))
                .glyphRing(0.71f, 0.05f, 0.130f, 9, 2, 9, 2, 9, 2)
                .innerRing(0.58f, -0.05f, 6)
                .symbol(6, 1, 0.33f, 0.03f)
                .core(0.20f, 0.3f)
                .build());

        // Earth sigil: ten glyph ints, 13, 2, 15, 6, 1 twice.
        SpellCircleRegistry.registerForSkill(skill("seismic_sigil"), sigil(base, circle("seismic_sigil"))
                .stroke(0.032f)
                .outerRing(0.025f, 16)
                .glyphRing(0.82f, -0.035f, 0.120f,
                        13, 2, 15, 6, 1, 13, 2, 15, 6, 1)
                .innerRing(0.60f, 0.04f, 12)
                .symbol(12, 5, 0.40f, -0.02f)
                .core(0.20f, 0.3f)
                .build());

        // ringStack(3, 0.055f) is called later in the chain than the ritual helper's ringStack(4,
        // 0.04f), so it is the last value this builder receives. The sixteen glyph ints are not a
        // plain repeat: the run 13, 2, 15, 6, 1, 9 appears twice, each time followed by 13, 6.
        SpellCircleRegistry.registerForSkill(skill("seismic_ritual"), ritual(base, circle("seismic_ritual"))
                .stroke(0.030f)
                .outerRing(0.018f, 40)
                .ringStack(3, 0.055f)
                .glyphRing(0.75f, -0.028f, 0.110f,
                        13, 2, 15, 6, 1, 9,
                        13, 6, 13, 2, 15, 6, 1, 9,
                        13, 6)
                .innerRing(0.61f, 0.03f, 22)
                .symbol(22, 9, 0.41f, -0.015f)
                .core(0.21f, 0.25f)
                .build());
    }

    // ── Wind ─────────────────────────────────────────────

    private static void registerWind() {
        // Wind base: wind gets three skill profiles, while each other element gets five. Its
        // second glyphRing and innerRing arguments are both positive (0.64 and 0.76).
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("wind"), ElementIds.WIND)
                .colors(0x9FE8E0, 0xD8FFFA, 0xFFFFFF)
                .stroke(0.011f)
                .outerRing(0.52f, 20)
                .glyphRing(0.79f, 0.64f, 0.105f, 12, 5, 0, 15, 12, 5)
                .innerRing(0.53f, 0.76f, 0)
                .symbol(3, 1, 0.32f, 0.58f)
                .core(0.12f, 2.4f);

        // Wind default, registered before its three skill chains.
        SpellCircleRegistry.registerElementDefault(base.build());

        // Wind_blade passes four glyph ints, two repeats of 3, 12.
        SpellCircleRegistry.registerForSkill(skill("wind_blade"), base.copyFor(circle("wind_blade"))
                .glyphRing(0.84f, 0.72f, 0.090f, 3, 12, 3, 12)
                .symbol(4, 1, 0.27f, 0.66f)
                .core(0.10f, 3.0f)
                .build());

        // Wind sigil: ten glyph ints, 12, 5, 0, 15, 3 twice.
        SpellCircleRegistry.registerForSkill(skill("tempest_sigil"), sigil(base, circle("tempest_sigil"))
                .stroke(0.012f)
                .outerRing(0.44f, 32)
                .glyphRing(0.85f, 0.56f, 0.105f,
                        12, 5, 0, 15, 3, 12, 5, 0, 15, 3)
                .innerRing(0.61f, 0.68f, 11)
                .symbol(11, 4, 0.40f, 0.50f)
                .core(0.14f, 2.7f)
                .build());

        // Eighteen glyph ints, the run 12, 5, 0, 15, 3, 7 three times. The symbol's second
        // argument is 7 where the innerRing's third is 24.
        SpellCircleRegistry.registerForSkill(skill("tempest_ritual"), ritual(base, circle("tempest_ritual"))
                .stroke(0.011f)
                .outerRing(0.38f, 64)
                .glyphRing(0.76f, 0.48f, 0.095f,
                        12, 5, 0, 15, 3, 7,
                        12, 5, 0, 15, 3, 7,
                        12, 5, 0, 15, 3, 7)
                .innerRing(0.62f, 0.58f, 24)
                .symbol(24, 7, 0.41f, 0.44f)
                .core(0.15f, 3.1f)
                .build());
    }

    // ── Nature ───────────────────────────────────────────

    private static void registerNature() {
        // Nature base, with the same negative-glyph, positive-inner sign pattern as fire.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("nature"), ElementIds.NATURE)
                .colors(0x4FBF6A, 0xA8E88C, 0xEFFFE0)
                .stroke(0.017f)
                .outerRing(0.06f, 30)
                .glyphRing(0.76f, -0.08f, 0.120f, 6, 4, 0, 10, 6, 4)
                .innerRing(0.54f, 0.10f, 5)
                .symbol(5, 1, 0.35f, -0.06f)
                .core(0.16f, 0.55f);

        SpellCircleRegistry.registerElementDefault(base.build());

        // Thorn_whip passes 0 as the third innerRing argument and four glyph ints.
        SpellCircleRegistry.registerForSkill(skill("thorn_whip"), base.copyFor(circle("thorn_whip"))
                .stroke(0.014f)
                .glyphRing(0.83f, -0.16f, 0.095f, 3, 6, 3, 6)
                .innerRing(0.44f, 0.18f, 0)
                .symbol(3, 1, 0.28f, -0.14f)
                .core(0.11f, 1.2f)
                .build());

        // Root_tangle passes eight glyph ints, four repeats of 6, 2, and leaves stroke and core as
        // on the base.
        SpellCircleRegistry.registerForSkill(skill("root_tangle"), base.copyFor(circle("root_tangle"))
                .glyphRing(0.84f, -0.06f, 0.140f, 6, 2, 6, 2, 6, 2, 6, 2)
                .innerRing(0.48f, 0.08f, 10)
                .symbol(10, 3, 0.33f, -0.05f)
                .build());

        // Healing_bloom is the only nature profile that overrides colors. It also reverses the
        // base's glyph and inner ring signs, passing 0.09 and -0.07.
        SpellCircleRegistry.registerForSkill(skill("healing_bloom"), base.copyFor(circle("healing_bloom"))
                .colors(0x6FDF8A, 0xC8F8A8, 0xFFFFF0)
                .glyphRing(0.72f, 0.09f, 0.130f, 0, 10, 4, 0, 10, 4)
                .innerRing(0.58f, -0.07f, 8)
                .symbol(8, 1, 0.36f, 0.05f)
                .core(0.24f, 0.5f)
                .build());

        // Nature sigil: ten glyph ints, 6, 4, 0, 10, 2 twice.
        SpellCircleRegistry.registerForSkill(skill("verdant_sigil"), sigil(base, circle("verdant_sigil"))
                .stroke(0.018f)
                .outerRing(0.05f, 45)
                .glyphRing(0.84f, -0.055f, 0.110f,
                        6, 4, 0, 10, 2, 6, 4, 0, 10, 2)
                .innerRing(0.62f, 0.085f, 15)
                .symbol(15, 4, 0.40f, -0.045f)
                .core(0.18f, 0.5f)
                .build());

        // Eighteen glyph ints, the run 6, 4, 0, 10, 2, 5 three times.
        SpellCircleRegistry.registerForSkill(skill("verdant_ritual"), ritual(base, circle("verdant_ritual"))
                .stroke(0.017f)
                .outerRing(0.04f, 90)
                .glyphRing(0.76f, -0.045f, 0.100f,
                        6, 4, 0, 10, 2, 5,
                        6, 4, 0, 10, 2, 5,
                        6, 4, 0, 10, 2, 5)
                .innerRing(0.62f, 0.07f, 27)
                .symbol(27, 11, 0.41f, -0.035f)
                .core(0.19f, 0.45f)
                .build());
    }

    // ── Light ────────────────────────────────────────────

    private static void registerLight() {
        // Light base passes the same packed value, 0xFFFFFF, for its second and third colors. Its
        // first symbol argument is 12 while its third innerRing argument is 0.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("light"), ElementIds.LIGHT)
                .colors(0xFFF3C8, 0xFFFFFF, 0xFFFFFF)
                .stroke(0.014f)
                .outerRing(0.10f, 64)
                .glyphRing(0.78f, -0.11f, 0.115f, 7, 14, 0, 15, 10, 7)
                .innerRing(0.55f, 0.13f, 0)
                .symbol(12, 5, 0.35f, -0.07f)
                .core(0.19f, 0.8f);

        SpellCircleRegistry.registerElementDefault(base.build());

        // Radiant_beam passes 0 as the third innerRing argument and four glyph ints.
        SpellCircleRegistry.registerForSkill(skill("radiant_beam"), base.copyFor(circle("radiant_beam"))
                .outerRing(0.13f, 48)
                .glyphRing(0.85f, -0.15f, 0.100f, 0, 10, 0, 10)
                .innerRing(0.42f, 0.16f, 0)
                .symbol(4, 1, 0.26f, -0.12f)
                .core(0.14f, 1.5f)
                .build());

        // Holy_nova passes eight glyph ints, four repeats of 7, 15.
        SpellCircleRegistry.registerForSkill(skill("holy_nova"), base.copyFor(circle("holy_nova"))
                .outerRing(0.08f, 80)
                .glyphRing(0.86f, -0.09f, 0.145f, 7, 15, 7, 15, 7, 15, 7, 15)
                .innerRing(0.50f, 0.11f, 16)
                .symbol(16, 7, 0.34f, -0.06f)
                .core(0.26f, 0.65f)
                .build());

        // Divine_aegis reverses the base's glyph and inner ring signs, passing 0.12 and -0.12.
        SpellCircleRegistry.registerForSkill(skill("divine_aegis"), base.copyFor(circle("divine_aegis"))
                .glyphRing(0.70f, 0.12f, 0.130f, 9, 7, 9, 7, 9, 7)
                .innerRing(0.60f, -0.12f, 12)
                .symbol(6, 1, 0.34f, 0.09f)
                .core(0.23f, 0.45f)
                .build());

        // Light sigil: ten glyph ints, 7, 14, 0, 15, 10 twice.
        SpellCircleRegistry.registerForSkill(skill("solar_sigil"), sigil(base, circle("solar_sigil"))
                .stroke(0.015f)
                .outerRing(0.09f, 96)
                .glyphRing(0.84f, -0.10f, 0.110f,
                        7, 14, 0, 15, 10, 7, 14, 0, 15, 10)
                .innerRing(0.62f, 0.12f, 20)
                .symbol(20, 9, 0.41f, -0.055f)
                .core(0.20f, 0.75f)
                .build());

        // ringStack(5, 0.035f) is called after the ritual helper's ringStack(4, 0.04f). The twenty
        // glyph ints are the five-int run 7, 14, 0, 15, 10 four times, laid out across lines of
        // six.
        SpellCircleRegistry.registerForSkill(skill("solar_ritual"), ritual(base, circle("solar_ritual"))
                .stroke(0.014f)
                .outerRing(0.075f, 120)
                .ringStack(5, 0.035f)
                .glyphRing(0.76f, -0.085f, 0.100f,
                        7, 14, 0, 15, 10, 7,
                        14, 0, 15, 10, 7, 14,
                        0, 15, 10, 7, 14, 0, 15, 10)
                .innerRing(0.62f, 0.10f, 32)
                .symbol(32, 13, 0.42f, -0.045f)
                .core(0.21f, 0.7f)
                .build());
    }

    // ── Darkness ─────────────────────────────────────────

    private static void registerDarkness() {
        // Darkness base: its first outerRing argument is negative (-0.09), while every other
        // element passes a positive value, and each darkness variant that overrides outerRing
        // keeps it negative.
        SpellCircleDefinition.Builder base = SpellCircleDefinition.builder(circle("darkness"), ElementIds.DARKNESS)
                .colors(0x7A38C8, 0xC08AFF, 0xF2E0FF)
                .stroke(0.016f)
                .outerRing(-0.09f, 27)
                .glyphRing(0.77f, 0.14f, 0.120f, 11, 1, 8, 10, 3, 11)
                .innerRing(0.54f, -0.17f, 9)
                .symbol(9, 4, 0.35f, 0.08f)
                .core(0.17f, 0.7f);

        // Darkness default, registered before any darkness skill chain is derived from base.
        SpellCircleRegistry.registerElementDefault(base.build());

        // Shadow_bolt passes four glyph ints, two repeats of 1, 11, and 3 for both innerRing's
        // third and symbol's first argument.
        SpellCircleRegistry.registerForSkill(skill("shadow_bolt"), base.copyFor(circle("shadow_bolt"))
                .glyphRing(0.83f, 0.20f, 0.100f, 1, 11, 1, 11)
                .innerRing(0.45f, -0.22f, 3)
                .symbol(3, 1, 0.28f, 0.16f)
                .core(0.13f, 1.3f)
                .build());

        // Soul_drain passes six glyph ints, the run 10, 1, 12 twice.
        SpellCircleRegistry.registerForSkill(skill("soul_drain"), base.copyFor(circle("soul_drain"))
                .glyphRing(0.86f, 0.11f, 0.140f, 10, 1, 12, 10, 1, 12)
                .innerRing(0.40f, -0.30f, 12)
                .symbol(12, 5, 0.30f, 0.22f)
                .core(0.10f, 1.9f)
                .build());

        // Void_burst is the only darkness profile that overrides colors.
        SpellCircleRegistry.registerForSkill(skill("void_burst"), base.copyFor(circle("void_burst"))
                .colors(0x5A18B0, 0xA860FF, 0xE8C8FF)
                .outerRing(-0.06f, 36)
                .glyphRing(0.88f, 0.09f, 0.150f, 8, 11, 15, 8, 11, 15)
                .innerRing(0.48f, -0.13f, 18)
                .symbol(18, 7, 0.33f, 0.06f)
                .core(0.25f, 0.40f)
                .build());

        // Darkness sigil: twelve glyph ints, the six-int run 11, 1, 8, 10, 3, 15 twice.
        SpellCircleRegistry.registerForSkill(skill("abyssal_sigil"), sigil(base, circle("abyssal_sigil"))
                .stroke(0.017f)
                .outerRing(-0.075f, 45)
                .glyphRing(0.85f, 0.115f, 0.115f,
                        11, 1, 8, 10, 3, 15, 11, 1, 8, 10, 3, 15)
                .innerRing(0.63f, -0.145f, 21)
                .symbol(21, 8, 0.41f, 0.07f)
                .core(0.19f, 0.6f)
                .build());

        // Twenty glyph ints, not a plain repeat: 11, 1, 8, 10, 3, 15 followed by 11, 1, 8, 10,
        // then the same ten-int pattern again with its runs shifted.
        SpellCircleRegistry.registerForSkill(skill("abyssal_ritual"), ritual(base, circle("abyssal_ritual"))
                .stroke(0.016f)
                .outerRing(-0.060f, 90)
                .glyphRing(0.76f, 0.095f, 0.105f,
                        11, 1, 8, 10, 3, 15, 11, 1, 8, 10, 11, 1,
                        8, 10, 3, 15, 11, 1, 8, 10)
                .innerRing(0.63f, -0.115f, 32)
                .symbol(32, 15, 0.42f, 0.055f)
                .core(0.20f, 0.55f)
                .build());
    }
}
