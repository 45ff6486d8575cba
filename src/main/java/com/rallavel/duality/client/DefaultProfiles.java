/*
 * Builds the mod's client-side presentation defaults when the Forge client mod bus fires its
 * events. Client setup first runs registerAll, which fills the sound, VFX, combat-feel and UI
 * registries with fixed presets. It then queues the item-model predicate registration onto the
 * main client thread. A separate renderer event binds the two custom entity types to their
 * renderer factories. Every preset id comes from id(), so all profiles share the "duality"
 * namespace. The only shared state is the static registries and the ItemProperties table these
 * calls write into.
 */
package com.rallavel.duality.client;

import com.rallavel.duality.Duality;
import com.rallavel.duality.combatfeel.CombatFeelCategory;
import com.rallavel.duality.combatfeel.CombatFeelPriority;
import com.rallavel.duality.combatfeel.CombatFeelProfile;
import com.rallavel.duality.combatfeel.CombatFeelRegistry;
import com.rallavel.duality.element.projectile.client.ProjectileRenderer;
import com.rallavel.duality.element.reaction.entity.client.BloomCoreRenderer;
import com.rallavel.duality.item.AethernoxBowItem;
import com.rallavel.duality.item.GodslayersPrideItem;
import com.rallavel.duality.item.StormchainItem;
import com.rallavel.duality.item.ThunderheartItem;
import com.rallavel.duality.registry.ModEntities;
import com.rallavel.duality.registry.ModItems;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundPriority;
import com.rallavel.duality.sound.SoundProfile;
import com.rallavel.duality.sound.SoundRegistry;
import com.rallavel.duality.ui.UICategory;
import com.rallavel.duality.ui.UIPriority;
import com.rallavel.duality.ui.UIProfile;
import com.rallavel.duality.ui.UIRegistry;
import com.rallavel.duality.vfx.VFXCategory;
import com.rallavel.duality.vfx.VFXPriority;
import com.rallavel.duality.vfx.VFXProfile;
import com.rallavel.duality.vfx.VFXRegistry;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side default profile registration, plus item-model {@link ItemProperties}
 * predicates for the overloadable / animated weapons.
 *
 * <p>All sound/VFX/feel/UI presets are declared in pure-Java registrar methods
 * ({@link #registerSoundProfiles()}, {@link #registerVFXProfiles()},
 * {@link #registerCombatFeelProfiles()}, {@link #registerUIProfiles()}) and are
 * registered during client setup.
 *
 * <p>Item-model predicates registered here:
 * <ul>
 *   <li>{@code pull} + {@code pulling} on the Aethernox Bow</li>
 *   <li>{@code trophy_stage} on the Godslayer's Pride</li>
 *   <li>{@code overload} on the Stormchain</li>
 *   <li>{@code energized} on the Thunderheart</li>
 *   <li>{@code blocking} on the Voidforged Aegis</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DefaultProfiles {

    /**
     * The class only holds static event handlers and registrars, so a private constructor keeps it
     * from being instantiated; the annotation-based subscriber needs the handlers to be static.
     */
    private DefaultProfiles() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // registerAll runs straight away on the setup thread, while the predicates are handed to
        // enqueueWork, which runs them later on the main client thread instead of the parallel
        // setup dispatch. The profile registries are therefore filled before the predicates exist,
        // but nothing here makes the one depend on the other.
        registerAll();
        event.enqueueWork(DefaultProfiles::registerItemProperties);
    }

    /** The mod's two entities get their renderers here, on the client mod bus. */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() on the registry objects only works once the entity types are registered, which has
        // happened by the time this renderer event fires. The constructor references are factories
        // that the game calls when it builds renderers.
        event.registerEntityRenderer(ModEntities.SKILL_PROJECTILE.get(), ProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOM_CORE.get(), BloomCoreRenderer::new);
    }

    /**
     * Registers three predicates under plain ResourceLocations ("pull", "pulling", "blocking"),
     * which take the default minecraft namespace, and three under "duality". The Stormchain value
     * is a hard step: charge(stack) of 100 or more gives 1.0 and 99 gives 0.0, so a model override
     * can only switch between two states. Thunderheart and Godslayer's Pride delegate entirely to
     * their item classes.
     */
    private static void registerItemProperties() {
        // Bow pulling — numeric property scaled by charge
        ItemProperties.register(ModItems.AETHERNOX_BOW.get(),
                new ResourceLocation("pull"),
                (stack, level, entity, seed) -> {
                    // The holder can be null, so the null check must come first, and the != test
                    // compares object identity, not item type. When m_21211_() returns a different
                    // stack instance, even an identical bow, the pull stays 0.0.
                    if (entity == null || entity.m_21211_() != stack) return 0.0f;
                    // drawTime is the stack's m_41779_() value minus entity.m_21212_(). For
                    // example 72000 minus 71990 gives 10, which is the elapsed count handed to the
                    // bow's own progress formula.
                    int drawTime = stack.m_41779_() - entity.m_21212_();
                    // Whatever drawProgress returns becomes the "pull" value unchanged, so any
                    // clamping or scaling to the model's override thresholds has to happen inside
                    // AethernoxBowItem.
                    return AethernoxBowItem.drawProgress(stack, drawTime);
                });
        // This gives 1.0 only when all three conditions hold; with && short-circuiting, a null
        // entity stops evaluation before m_6117_() is called. The Voidforged Aegis "blocking"
        // predicate further down uses the same test.
        ItemProperties.register(ModItems.AETHERNOX_BOW.get(),
                new ResourceLocation("pulling"),
                (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                        && entity.m_21211_() == stack ? 1.0f : 0.0f);

        // Godslayer's Pride stage
        ItemProperties.register(ModItems.GODSLAYERS_PRIDE.get(),
                new ResourceLocation("duality", "trophy_stage"),
                (stack, level, entity, seed) -> GodslayersPrideItem.stage(stack));

        // Stormchain overload indicator
        ItemProperties.register(ModItems.STORMCHAIN.get(),
                new ResourceLocation("duality", "overload"),
                (stack, level, entity, seed) -> StormchainItem.charge(stack) >= 100 ? 1.0f : 0.0f);

        // Thunderheart energized indicator
        ItemProperties.register(ModItems.THUNDERHEART.get(),
                new ResourceLocation("duality", "energized"),
                (stack, level, entity, seed) -> ThunderheartItem.isEnergized(stack) ? 1.0f : 0.0f);

        // Voidforged Aegis blocking indicator
        ItemProperties.register(ModItems.VOIDFORGED_AEGIS.get(),
                new ResourceLocation("blocking"),
                (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                        && entity.m_21211_() == stack ? 1.0f : 0.0f);
    }

    // =========================================================================
    // All registrars
    // =========================================================================

    public static void registerAll() {
        // registerAll is public, so it can be called outside onClientSetup as well. It runs the
        // four registrars in a fixed order: sound, VFX, combat feel, then UI.
        Duality.LOGGER.info("DefaultProfiles: registering built-in presets");
        registerSoundProfiles();
        registerVFXProfiles();
        registerCombatFeelProfiles();
        registerUIProfiles();
        // The logged counts come from each registry's size() after all four registrars have run,
        // so they report what each registry holds at that moment, not how many register calls this
        // class made.
        Duality.LOGGER.info(
                "DefaultProfiles: S={} V={} CF={} UI={} total",
                SoundRegistry.size(),
                VFXRegistry.size(),
                CombatFeelRegistry.size(),
                UIRegistry.size());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  SOUND PROFILES
    // ────────────────────────────────────────────────────────────────────────

    private static void registerSoundProfiles() {
        // Music — exploration/combat tiers
        SoundRegistry.register(SoundProfile.music(id("music.exploration"), 0.6f));
        // Unlike the exploration track, which goes through the one-argument music() factory, the
        // combat track is built by hand to set looping, a 40-tick fade-in and a 60-tick fade-out
        // (2 s and 3 s at 20 ticks per second), and the "combat" tag.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.combat"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.LOW)
                .volume(0.8f)
                .loop(true)
                .fadeInTicks(40)
                .fadeOutTicks(60)
                .addTag("combat")
                .build());
        // The boss track keeps the combat fade timings but is louder at 0.9 and carries the "boss"
        // tag.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.boss"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.LOW)
                .volume(0.9f)
                .loop(true)
                .fadeInTicks(40)
                .fadeOutTicks(60)
                .addTag("boss")
                .build());
        // From phase 2 on, the fades shorten to 20 in and 40 out, so phase changes cross over
        // faster than the 40/60 used for the first boss track.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.boss_phase_2"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.LOW)
                .volume(0.95f)
                .loop(true)
                .fadeInTicks(20)
                .fadeOutTicks(40)
                .addTag("boss_phase_2")
                .build());
        // Phase 3 reaches full volume at 1.0. Across the boss tracks the volume steps 0.9, 0.95,
        // 1.0 while the priority stays LOW.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.boss_phase_3"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.LOW)
                .volume(1.0f)
                .loop(true)
                .fadeInTicks(20)
                .fadeOutTicks(40)
                .addTag("boss_phase_3")
                .build());
        // Enraged is the only looping track raised to NORMAL priority, and it has the shortest
        // fades here at 10 in and 30 out.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.enraged"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.NORMAL)
                .volume(1.0f)
                .loop(true)
                .fadeInTicks(10)
                .fadeOutTicks(30)
                .addTag("enraged")
                .build());
        // Victory is the only music profile with loop(false), so it plays through once and then
        // ends instead of repeating.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.victory"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.NORMAL)
                .volume(0.85f)
                .loop(false)
                .fadeInTicks(20)
                .fadeOutTicks(40)
                .addTag("victory")
                .build());
        // Ambient music is the quietest track at 0.4 and the only one with equal 60-tick fades on
        // both sides.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("music.ambient"))
                .category(SoundCategory.MUSIC)
                .priority(SoundPriority.LOW)
                .volume(0.4f)
                .loop(true)
                .fadeInTicks(60)
                .fadeOutTicks(60)
                .addTag("ambient")
                .build());

        // Voice lines
        String[] voices = {"first", "curious", "ancient", "warm", "dark", "light",
                "break", "death", "victory", "overload"};
        // Each entry becomes one voice profile, so the ten strings yield ten ids. Adding a name to
        // the array is enough to register another voice line.
        for (String v : voices) {
            // The prefix is joined with the entry before namespacing; for example "dark" becomes
            // duality:voice.relic_dark.
            SoundRegistry.register(SoundProfile.voice(id("voice.relic_" + v)));
        }

        // Ambient
        SoundRegistry.register(SoundProfile.builder()
                .id(id("ambient.presence"))
                .category(SoundCategory.AMBIENT)
                .priority(SoundPriority.LOW)
                .volume(0.3f)
                .loop(true)
                .radius(48.0)
                .addTag("presence")
                .build());

        // Combat
        SoundRegistry.register(SoundProfile.combat(id("combat.melee_hit"), 0.7f, "melee_attack"));
        // The combat() factory has a two-argument form and a three-argument form. Only melee_hit
        // and block pass a tag string, so heavy_hit, crit_hit and parry carry no tag from here.
        SoundRegistry.register(SoundProfile.combat(id("combat.heavy_hit"), 0.85f));
        SoundRegistry.register(SoundProfile.combat(id("combat.crit_hit"),  0.9f));
        // Block is the quietest combat sound at 0.6 and carries the "defend" tag; the volumes
        // otherwise rise from melee 0.7 through heavy 0.85 to crit 0.9.
        SoundRegistry.register(SoundProfile.combat(id("combat.block"),     0.6f, "defend"));
        SoundRegistry.register(SoundProfile.combat(id("combat.parry"),     0.8f));

        // UI / system
        SoundRegistry.register(SoundProfile.ui(id("ui.loot_drop"), "loot"));
        // As with combat(), ui() accepts an optional tag. The loot and codex sounds get tags, and
        // the two toast results are registered without one.
        SoundRegistry.register(SoundProfile.ui(id("ui.codex_discovery"), "codex_discovery"));
        SoundRegistry.register(SoundProfile.ui(id("ui.toast_success")));
        SoundRegistry.register(SoundProfile.ui(id("ui.toast_failure")));

        // World events (looping ambient layers)
        SoundRegistry.register(SoundProfile.builder()
                .id(id("world.event_storm"))
                .category(SoundCategory.WORLD)
                .priority(SoundPriority.LOW)
                .volume(0.5f)
                .loop(true)
                .radius(64.0)
                .addTag("event")
                .build());
        // The echo layer copies the storm layer's category, priority, 64-block radius and "event"
        // tag, and is only quieter at 0.4 against 0.5.
        SoundRegistry.register(SoundProfile.builder()
                .id(id("world.event_echo"))
                .category(SoundCategory.WORLD)
                .priority(SoundPriority.LOW)
                .volume(0.4f)
                .loop(true)
                .radius(64.0)
                .addTag("event")
                .build());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  VFX PROFILES
    // ────────────────────────────────────────────────────────────────────────

    private static void registerVFXProfiles() {
        // Aura tiers
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.aura.boss_spawn"))
                .category(VFXCategory.AURA)
                .priority(VFXPriority.NORMAL)
                .particlePreset("legendary")
                .radius(32.0)
                .loop(true)
                .followEntity(true)
                .addTag("boss")
                .build());
        // The godlike aura is the only aura at HIGH priority, and its 64-block radius doubles the
        // boss-spawn aura's 32 while sharing the "boss" tag.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.aura.godlike"))
                .category(VFXCategory.AURA)
                .priority(VFXPriority.HIGH)
                .particlePreset("godlike")
                .radius(64.0)
                .loop(true)
                .followEntity(true)
                .addTag("boss")
                .build());
        // The presence aura is the only aura here with followEntity(false), and it has the
        // smallest radius at 20.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.aura.presence"))
                .category(VFXCategory.AURA)
                .priority(VFXPriority.NORMAL)
                .particlePreset("enchant")
                .radius(20.0)
                .loop(true)
                .followEntity(false)
                .addTag("presence")
                .build());

        // Phase transition explosions
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.phase.transition"))
                .category(VFXCategory.PARTICLE)
                .priority(VFXPriority.HIGH)
                .particlePreset("firework")
                .radius(24.0)
                .durationTicks(40)
                .addTag("phase_transition")
                .build());
        // The phase presets scale together: radius 24, 32, 40 and duration 40, 60, 80 ticks (2, 3
        // and 4 s) for the transition, phase 2 and phase 3. Phases 2 and 3 use the AREA category,
        // not PARTICLE.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.phase.phase_2"))
                .category(VFXCategory.AREA)
                .priority(VFXPriority.HIGH)
                .particlePreset("end_rod")
                .radius(32.0)
                .durationTicks(60)
                .addTag("boss_phase_2")
                .build());
        // The phase-3 tag "boss_phase_3" matches the phase-3 music tag, so both kinds of profile
        // can be found by the same tag.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.phase.phase_3"))
                .category(VFXCategory.AREA)
                .priority(VFXPriority.HIGH)
                .particlePreset("soul_fire")
                .radius(40.0)
                .durationTicks(80)
                .addTag("boss_phase_3")
                .build());

        // On-hit particles by aspect context
        VFXRegistry.register(VFXProfile.particle(id("vfx.combat.holy_hit"), "holy_spark", 2.0));
        // All four on-hit presets go through particle(id, preset, number). The third argument is
        // 2.0 for holy and dark, 3.0 for balance and 1.5 for the default hit.
        VFXRegistry.register(VFXProfile.particle(id("vfx.combat.dark_hit"), "dark_mote", 2.0));
        VFXRegistry.register(VFXProfile.particle(id("vfx.combat.balance_hit"), "balance_spark", 3.0));
        VFXRegistry.register(VFXProfile.particle(id("vfx.combat.default_hit"), "crit", 1.5));

        // Screen overlays
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.screen.balance_break"))
                .category(VFXCategory.SCREEN)
                .priority(VFXPriority.CRITICAL)
                .screenPreset("balance_break")
                .durationTicks(20)
                .build());
        // The enraged red overlay lasts 60 ticks, three times the 20-tick balance-break overlay
        // above it, but sits one priority level below it at HIGH.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.screen.enraged"))
                .category(VFXCategory.SCREEN)
                .priority(VFXPriority.HIGH)
                .screenPreset("enraged_red")
                .durationTicks(60)
                .addTag("enraged")
                .build());
        // The godlike screen preset has the longest screen duration at 100 ticks and shares the
        // "boss" tag with both boss auras.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.screen.godlike"))
                .category(VFXCategory.SCREEN)
                .priority(VFXPriority.HIGH)
                .screenPreset("godlike_presence")
                .durationTicks(100)
                .addTag("boss")
                .build());

        // Camera shakes
        VFXRegistry.register(VFXProfile.camera(id("vfx.camera.boss_slam"), "boss_slam", 12));
        // This shake is built by hand because neither camera() call in this block passes a tag or
        // priority, and it needs the "enraged" tag and HIGH priority.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.camera.enraged"))
                .category(VFXCategory.CAMERA)
                .priority(VFXPriority.HIGH)
                .cameraPreset("enraged")
                .durationTicks(40)
                .addTag("enraged")
                .build());
        // The light shake passes 6 against boss_slam's 12 for the same integer argument of
        // camera().
        VFXRegistry.register(VFXProfile.camera(id("vfx.camera.light_shake"), "light_shake", 6));

        // World shaders
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.world.blood_moon"))
                .category(VFXCategory.WORLD)
                .priority(VFXPriority.LOW)
                .shaderPreset("blood_moon")
                .radius(128.0)
                .loop(true)
                .durationTicks(200)
                .addTag("event")
                .build());
        // All three world shaders loop, last 200 ticks, stay at LOW priority and carry "event";
        // they differ only in preset and radius, which are 128, 96 and 80.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.world.divine_storm"))
                .category(VFXCategory.WORLD)
                .priority(VFXPriority.LOW)
                .shaderPreset("divine_light")
                .radius(96.0)
                .loop(true)
                .durationTicks(200)
                .addTag("event")
                .build());
        // The corruption shader has the smallest radius of the three world shaders at 80.
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.world.corruption"))
                .category(VFXCategory.WORLD)
                .priority(VFXPriority.LOW)
                .shaderPreset("corruption_spread")
                .radius(80.0)
                .loop(true)
                .durationTicks(200)
                .addTag("event")
                .build());

        // Floating loot beam
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.loot.beam"))
                .category(VFXCategory.PARTICLE)
                .priority(VFXPriority.NORMAL)
                .particlePreset("firework")
                .radius(1.5)
                .durationTicks(10)
                .addTag("loot")
                .build());

        // Codex / glow
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.codex.glow"))
                .category(VFXCategory.PARTICLE)
                .priority(VFXPriority.LOW)
                .particlePreset("enchant")
                .radius(1.0)
                .durationTicks(8)
                .addTag("codex_discovery")
                .build());

        // Area encounter effect
        VFXRegistry.register(VFXProfile.builder()
                .id(id("vfx.area.encounter"))
                .category(VFXCategory.AREA)
                .priority(VFXPriority.NORMAL)
                .particlePreset("arena")
                .radius(24.0)
                .loop(true)
                .durationTicks(100)
                .addTag("encounter")
                .build());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  COMBAT FEEL PROFILES
    // ────────────────────────────────────────────────────────────────────────

    private static void registerCombatFeelProfiles() {
        // Hit-stops (freeze-frame impacts)
        CombatFeelRegistry.register(CombatFeelProfile.hitStop(id("feel.hitstop.light"),   0.3f, 2));
        // The default hit-stop is built by hand so it can carry the "default" tag. Its 0.5
        // strength and 3 ticks fall between light (0.3f, 2) and heavy (0.7f, 5).
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.hitstop.default"))
                .category(CombatFeelCategory.HIT_STOP)
                .priority(CombatFeelPriority.NORMAL)
                .durationTicks(3)
                .strength(0.5f)
                .addTag("default")
                .build());
        // Heavy and crit continue the scale: the float goes 0.3, 0.5, 0.7, 1.0 and the tick count
        // goes 2, 3, 5, 8.
        CombatFeelRegistry.register(CombatFeelProfile.hitStop(id("feel.hitstop.heavy"),   0.7f, 5));
        CombatFeelRegistry.register(CombatFeelProfile.hitStop(id("feel.hitstop.crit"),    1.0f, 8));

        // Camera impulses
        CombatFeelRegistry.register(CombatFeelProfile.camera(id("feel.camera.light"),   0.2f, 4));
        // The default camera impulse, 0.4 strength over 6 ticks, sits between the light (0.2f, 4)
        // and heavy (0.7f, 8) factory presets, and like the default hit-stop it is hand-built for
        // the "default" tag.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.camera.default"))
                .category(CombatFeelCategory.CAMERA_IMPULSE)
                .priority(CombatFeelPriority.NORMAL)
                .durationTicks(6)
                .strength(0.4f)
                .addTag("default")
                .build());
        // Heavy is the strongest of the three camera impulses registered here.
        CombatFeelRegistry.register(CombatFeelProfile.camera(id("feel.camera.heavy"), 0.7f, 8));

        // Hit sparks — per aspect
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.spark.holy"))
                .category(CombatFeelCategory.HIT_SPARK)
                .priority(CombatFeelPriority.NORMAL)
                .durationTicks(4)
                .strength(0.5f)
                .radius(1.5)
                .preset("holy")
                .addTag("holy")
                .build());
        // The holy and dark sparks are identical apart from preset and tag, so a new aspect can
        // copy one of them and change only those two fields.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.spark.dark"))
                .category(CombatFeelCategory.HIT_SPARK)
                .priority(CombatFeelPriority.NORMAL)
                .durationTicks(4)
                .strength(0.5f)
                .radius(1.5)
                .preset("dark")
                .addTag("dark")
                .build());
        // The default spark is slightly larger and stronger than the aspect sparks, at radius 2.0
        // and strength 0.6, and it uses the "metal" preset.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.spark.default"))
                .category(CombatFeelCategory.HIT_SPARK)
                .priority(CombatFeelPriority.NORMAL)
                .durationTicks(4)
                .strength(0.6f)
                .radius(2.0)
                .preset("metal")
                .addTag("default")
                .build());
        // From boss upward the sparks escalate in every field: priority HIGH, 6 ticks, strength
        // 0.8, radius 3.0.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.spark.boss"))
                .category(CombatFeelCategory.HIT_SPARK)
                .priority(CombatFeelPriority.HIGH)
                .durationTicks(6)
                .strength(0.8f)
                .radius(3.0)
                .preset("boss")
                .addTag("boss")
                .build());
        // The godlike spark is the largest and longest spark here (8 ticks, radius 4.0, strength
        // 1.0) and the only one at CRITICAL priority.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.spark.godlike"))
                .category(CombatFeelCategory.HIT_SPARK)
                .priority(CombatFeelPriority.CRITICAL)
                .durationTicks(8)
                .strength(1.0f)
                .radius(4.0)
                .preset("godlike")
                .addTag("godlike")
                .build());

        // Weapon trails
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.trail.default"))
                .category(CombatFeelCategory.WEAPON_TRAIL)
                .priority(CombatFeelPriority.LOW)
                .durationTicks(6)
                .strength(0.5f)
                .followEntity(true)
                .preset("single_slash")
                .addTag("default")
                .build());
        // The greatsword trail has no addTag call, unlike the default trail, so it carries no tag.
        // It runs 8 ticks at 0.8 strength against the default's 6 ticks and 0.5.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.trail.greatsword"))
                .category(CombatFeelCategory.WEAPON_TRAIL)
                .priority(CombatFeelPriority.LOW)
                .durationTicks(8)
                .strength(0.8f)
                .followEntity(true)
                .preset("greatsword")
                .build());

        // Ground impacts
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.impact.default"))
                .category(CombatFeelCategory.GROUND_IMPACT)
                .priority(CombatFeelPriority.HIGH)
                .durationTicks(10)
                .strength(0.6f)
                .radius(3.0)
                .addTag("default")
                .build());
        // The enraged impact doubles the default's radius from 3.0 to 6.0, runs 12 ticks instead
        // of 10, and is promoted to CRITICAL priority.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.impact.enraged"))
                .category(CombatFeelCategory.GROUND_IMPACT)
                .priority(CombatFeelPriority.CRITICAL)
                .durationTicks(12)
                .strength(0.9f)
                .radius(6.0)
                .addTag("enraged")
                .build());

        // Perfect dodge / parry
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.dodge.default"))
                .category(CombatFeelCategory.PERFECT_DODGE)
                .priority(CombatFeelPriority.HIGH)
                .durationTicks(12)
                .strength(0.8f)
                .addTag("default")
                .build());
        // The parry feel is slightly shorter and weaker than the dodge feel (10 ticks at 0.7
        // against 12 at 0.8), and both are HIGH priority with the "default" tag.
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.parry.default"))
                .category(CombatFeelCategory.PERFECT_PARRY)
                .priority(CombatFeelPriority.HIGH)
                .durationTicks(10)
                .strength(0.7f)
                .addTag("default")
                .build());

        // Kill impact
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.kill.default"))
                .category(CombatFeelCategory.KILL_IMPACT)
                .priority(CombatFeelPriority.CRITICAL)
                .durationTicks(20)
                .strength(1.0f)
                .addTag("default")
                .build());

        // Execution tier
        CombatFeelRegistry.register(CombatFeelProfile.builder()
                .id(id("feel.execution.default"))
                .category(CombatFeelCategory.EXECUTION)
                .priority(CombatFeelPriority.EXECUTION)
                .durationTicks(40)   // 2s — twice as long as kill_impact
                .strength(1.0f)
                .interruptible(false) // cannot be cut short
                .addTag("default")
                .build());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  UI PROFILES
    // ────────────────────────────────────────────────────────────────────────

    private static void registerUIProfiles() {
        // Boss bars
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.boss.health_bar"))
                .category(UICategory.BOSS)
                .priority(UIPriority.NORMAL)
                .anchor("top_center")
                .persistent(true)
                .layer(5)
                .addTag("health_bar")
                .build());
        // The phase banner draws on layer 15, above the health bar's layer 5. It is timed at 60
        // ticks instead of persistent, and it has HIGH priority against the bar's NORMAL.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.boss.phase_banner"))
                .category(UICategory.BOSS)
                .priority(UIPriority.HIGH)
                .anchor("center")
                .durationTicks(60)
                .layer(15)
                .addTag("phase_banner")
                .build());

        // Toast popups
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.toast.loot"))
                .category(UICategory.TOAST)
                .priority(UIPriority.LOW)
                .durationTicks(60)
                .anchor("top_right")
                .layer(10)
                .addTag("loot")
                .build());
        // The codex toast matches the loot toast in anchor and layer but stays up 80 ticks against
        // 60.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.toast.codex"))
                .category(UICategory.TOAST)
                .priority(UIPriority.LOW)
                .durationTicks(80)
                .anchor("top_right")
                .layer(10)
                .addTag("codex_discovery")
                .build());
        // The world-event toast is the only hand-built toast anchored at top_center and at NORMAL
        // priority, and it has the longest toast duration at 100 ticks.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.toast.world_event"))
                .category(UICategory.TOAST)
                .priority(UIPriority.NORMAL)
                .durationTicks(100)
                .anchor("top_center")
                .layer(10)
                .addTag("world_event")
                .build());
        // The toast() factory takes only an id and a duration, so the success and failure toasts
        // carry no tag from here. Both last 60 ticks, the same as the loot toast.
        UIRegistry.register(UIProfile.toast(id("ui.toast.success"), 60));
        UIRegistry.register(UIProfile.toast(id("ui.toast.failure"), 60));

        // Overlays
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.overlay.balance_break"))
                .category(UICategory.OVERLAY)
                .priority(UIPriority.CRITICAL)
                .durationTicks(20)
                .fullscreen(true)
                .layer(30)
                .addTag("enraged")
                .build());
        // The overlay() factory gives the death overlay a duration of 40 ticks.
        UIRegistry.register(UIProfile.overlay(id("ui.overlay.death"), 40));

        // HUD widgets
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.hud.encounter"))
                .category(UICategory.HUD)
                .priority(UIPriority.LOW)
                .anchor("top_center")
                .persistent(true)
                .layer(0)
                .addTag("encounter")
                .build());
        // The HUD widgets share LOW priority, persistence and layer 0, and differ only in anchor
        // and tag: encounter at top_center, presence at top_right and subtitle at bottom_center.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.hud.presence"))
                .category(UICategory.HUD)
                .priority(UIPriority.LOW)
                .anchor("top_right")
                .persistent(true)
                .layer(0)
                .addTag("presence")
                .build());
        // The subtitle widget is the only profile in this registrar anchored at bottom_center.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.hud.subtitle"))
                .category(UICategory.HUD)
                .priority(UIPriority.LOW)
                .anchor("bottom_center")
                .persistent(true)
                .layer(0)
                .addTag("subtitle")
                .build());
        // Although it sits under the HUD heading, this profile uses the COMBAT category. Unlike
        // the HUD widgets it is timed at 40 ticks and drawn on layer 10.
        UIRegistry.register(UIProfile.builder()
                .id(id("ui.hud.combat_decision"))
                .category(UICategory.COMBAT)
                .priority(UIPriority.NORMAL)
                .anchor("center_right")
                .durationTicks(40)
                .layer(10)
                .addTag("decision")
                .build());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  helpers
    // ────────────────────────────────────────────────────────────────────────

    private static ResourceLocation id(String path) {
        // Every preset id goes through this helper, so they all share the "duality" namespace; for
        // example id("music.combat") gives duality:music.combat. A path with characters that
        // ResourceLocation rejects, such as uppercase letters, would throw during registration.
        return new ResourceLocation("duality", path);
    }
}
