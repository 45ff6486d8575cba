package com.rallavel.duality.element.skill.audio;

import com.rallavel.duality.element.ElementIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The authored chord library: {@code (element, tier, moment) → [SpellAudioCue]}.
 *
 * <p>Skills never name vanilla ids; they declare their element and tags, and
 * {@link SpellAudio} resolves their cues here.
 *
 * <h2>Moments</h2>
 * Each element's three moments tell one story: the <em>wind-up</em> (charge), the
 * <em>stamp</em> (release — the punctuation that gives the spell its sound identity), and
 * the <em>tick</em> (pulse — quiet enough for sustained casts).
 *
 * <h2>Layering</h2>
 * Pitch carries size: deeper = heavier, higher = fleeter or more ethereal. Ritual chords
 * layer more cues than Sigil chords.
 *
 * <p>Every entry uses vanilla sound ids only.
 */
public final class SpellAudioLibrary {

    private SpellAudioLibrary() { }

    /**
     * The order is the cast sequence: wind-up, stamp, then repeating tick.
     */
    public enum Moment {
        CHARGE,
        RELEASE,
        PULSE
    }

    /**
     * Record equality over all three fields lets a freshly built Key find the stored entry.
     */
    private record Key(ResourceLocation element, SpellAudioTier tier, Moment moment) { }

    /**
     * Filled once in the static block and only read after that; lookups return the stored lists
     * unchanged.
     */
    private static final Map<Key, List<SpellAudioCue>> CHORDS = new HashMap<>();

    static {
        // ═══════════════════════════════════════════════════════════════
        // FIRE — heat, alarm, breath. Bright, explosive, growing.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.FIRE, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.furnace.fire_crackle", 0.45f, 0.8f));
        // Release chords are the loudest moment for each element and tier, and they stack three or
        // four layers.
        put(ElementIds.FIRE, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:entity.ghast.shoot", 0.70f, 0.7f),          // heavy punch
            cue("minecraft:item.firecharge.use", 0.50f, 0.6f),         // flame burst
            cue("minecraft:block.lava.pop", 0.35f, 0.5f));             // weight
        // Ritual charge layers two cues and pitches them lower than Sigil, which gives the heavier
        // feel.
        put(ElementIds.FIRE, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.furnace.fire_crackle", 0.55f, 0.6f),  // mounting bed
            cue("minecraft:block.note_block.didgeridoo", 0.30f, 0.5f)); // drone
        // Ritual releases lead with a 0.75–0.80 layer, the highest volumes in the library, still
        // under the 0.85 cue cap.
        put(ElementIds.FIRE, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:entity.dragon_fireball.explode", 0.80f, 0.8f), // roaring detonation
            cue("minecraft:item.firecharge.use", 0.55f, 0.5f),            // flame
            cue("minecraft:block.note_block.basedrum", 0.50f, 0.5f),      // war-drum tail
            cue("minecraft:entity.blaze.shoot", 0.40f, 0.5f));            // distant projectile
        // Only Ritual has a PULSE entry, so Sigil pulses find no chord and stay silent.
        put(ElementIds.FIRE, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.lava.pop", 0.30f, 0.7f));             // warm, quiet sustain tick

        // ═══════════════════════════════════════════════════════════════
        // WATER — viscosity, pressure, surges. Sigil punchy, Ritual colossal.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.WATER, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.bubble_column.upwards_ambient", 0.50f, 0.8f)); // pressure builds
        // Layers descend in volume from the lead cue to the tail, so the first entry is the one
        // heard most.
        put(ElementIds.WATER, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:entity.guardian.attack", 0.70f, 0.9f),         // sonar snap — whip-crack
            cue("minecraft:block.conduit.attack.target", 0.50f, 0.8f),
            cue("minecraft:block.bubble_column.whirlpool_inside", 0.35f, 0.8f));
        // The charge moment has fewer layers than release, keeping the wind-up below the stamp.
        put(ElementIds.WATER, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.conduit.ambient", 0.55f, 0.7f),     // pressurised call
            cue("minecraft:block.bubble_column.upwards_ambient", 0.40f, 0.6f));
        // The riptide layer gives the release its trailing sweep, after the surge and bass.
        put(ElementIds.WATER, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:block.conduit.activate", 0.80f, 0.7f),                 // tidal surge
            cue("minecraft:block.conduit.attack.target", 0.55f, 0.6f),           // whip-crack rhythm
            cue("minecraft:block.note_block.bass", 0.45f, 0.5f),                 // sub-bass splash
            cue("minecraft:item.trident.riptide_3", 0.40f, 0.6f));               // fast trail
        // Pulse volumes stay at 0.30 or less; after the 0.75 pulse scaling this becomes 0.225.
        put(ElementIds.WATER, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.bubble_column.bubble_pop", 0.30f, 0.8f));       // quiet sustain bubble

        // ═══════════════════════════════════════════════════════════════
        // NATURE — green, organic, root-deep and wild.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.NATURE, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.growing_plant.crop", 0.50f, 0.7f));
        // The third, quietest layer adds the growth note beneath the tear and crunch.
        put(ElementIds.NATURE, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:block.vine.break", 0.70f, 0.8f),                     // plant tear — rustling
            cue("minecraft:block.azalea_leaves.break", 0.50f, 0.7f),            // leaf crunch
            cue("minecraft:item.bone_meal.use", 0.40f, 0.6f));                   // growth
        // Both charge layers sit at or below 0.6 pitch, which keeps the Ritual wind-up deep.
        put(ElementIds.NATURE, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.composter.fill_success", 0.45f, 0.6f),         // harvest pull
            cue("minecraft:block.growing_plant.crop", 0.50f, 0.5f));
        // The lead layer sits at 0.75, with three supporting layers between 0.40 and 0.55.
        put(ElementIds.NATURE, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:block.wart_block.break", 0.75f, 0.6f),               // organic crack
            cue("minecraft:block.roots.break", 0.55f, 0.6f),
            cue("minecraft:block.note_block.didgeridoo", 0.45f, 0.6f),
            cue("minecraft:block.azalea_leaves.break", 0.40f, 0.5f));
        // A single quiet cue per pulse, because it repeats for the whole duration of a sustained
        // cast.
        put(ElementIds.NATURE, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.grass.hit", 0.30f, 0.7f));                     // grass rustle

        // ═══════════════════════════════════════════════════════════════
        // LIGHTNING — electric, raw, immediate. Thunder + lightning fused.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.LIGHTNING, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.sculk_sensor.clicking", 0.50f, 1.4f));        // electric tick builds
        // Lightning pitches run above 1.0, up to 1.9, which sets it apart from the deep elements.
        put(ElementIds.LIGHTNING, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:entity.lightning_bolt.impact", 0.65f, 1.3f),         // audible splinter
            cue("minecraft:item.trident.thunder", 0.45f, 1.5f),                 // crackle
            cue("minecraft:block.note_block.bit", 0.40f, 1.9f));                 // telegraph snap
        // The Ritual charge sits slightly lower, at 1.2 to 1.5, than the Sigil lightning cues.
        put(ElementIds.LIGHTNING, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.sculk.charge", 0.55f, 1.2f),                     // high-voltage hiss
            cue("minecraft:block.sculk_sensor.clicking", 0.45f, 1.5f));
        // The bass layer at 0.6 pitch is the one low voice in an otherwise high chord.
        put(ElementIds.LIGHTNING, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:entity.lightning_bolt.thunder", 0.80f, 1.1f),       // full thunderclap
            cue("minecraft:item.trident.thunder", 0.55f, 1.4f),                // crackle persists
            cue("minecraft:entity.lightning_bolt.impact", 0.50f, 1.2f),
            cue("minecraft:block.note_block.bass", 0.45f, 0.6f));              // ground shock
        // Pitch 1.6 keeps the repeating tick bright while its volume stays low.
        put(ElementIds.LIGHTNING, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.sculk_sensor.clicking", 0.30f, 1.6f));       // telegraph tick

        // ═══════════════════════════════════════════════════════════════
        // ICE — crystalline, compressed, brittle. Chime + crack.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.ICE, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.amethyst_block.resonate", 0.50f, 1.3f));        // crystal hum
        // The lower-pitched snow layer at 0.8 adds weight under the two crystal cues.
        put(ElementIds.ICE, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:block.amethyst_cluster.break", 0.70f, 1.2f),          // glassy crack
            cue("minecraft:block.powder_snow.break", 0.45f, 0.8f),              // brittle weight
            cue("minecraft:block.amethyst_block.chime", 0.40f, 1.5f));
        // The Ritual hum drops to 0.9 pitch from the Sigil 1.3, following the rule that lower
        // means heavier.
        put(ElementIds.ICE, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.amethyst_block.resonate", 0.55f, 0.9f),        // compressed lower hum
            cue("minecraft:block.powder_snow.step", 0.40f, 0.6f));              // cold friction
        // Four layers, all pitched at or below 0.8, for the largest ice release.
        put(ElementIds.ICE, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:block.amethyst_block.break", 0.75f, 0.7f),                // shatter
            cue("minecraft:block.glass.break", 0.55f, 0.8f),
            cue("minecraft:block.note_block.chime", 0.45f, 0.6f),                  // chime — lower register
            cue("minecraft:block.powder_snow.break", 0.40f, 0.6f));                // weighted settle
        // 0.28 is among the quietest authored volumes; after pulse scaling it plays at 0.21.
        put(ElementIds.ICE, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.amethyst_block.chime", 0.28f, 1.4f));           // sparse crystal tap

        // ═══════════════════════════════════════════════════════════════
        // EARTH — stone, depth, weight. Material.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.EARTH, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.deepslate.hit", 0.50f, 0.6f));                // deep-stone thud
        // Every earth release layer sits at 0.5–0.6 pitch, among the lowest in the library.
        put(ElementIds.EARTH, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:block.deepslate.break", 0.70f, 0.6f), // stone crumble
            cue("minecraft:block.gravel.break", 0.50f, 0.5f),                  // grit
            cue("minecraft:block.note_block.bass", 0.45f, 0.5f));              // rumble
        // The warden heartbeat provides the rhythmic core of the Ritual wind-up.
        put(ElementIds.EARTH, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:entity.warden.heartbeat", 0.50f, 0.7f),             // subterranean pulse
            cue("minecraft:block.deepslate.hit", 0.45f, 0.5f));               // throb
        // The anvil layer adds the deep percussive tail beneath the slam.
        put(ElementIds.EARTH, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:entity.warden.attack_impact", 0.75f, 0.7f),          // seismic slam
            cue("minecraft:block.deepslate.break", 0.55f, 0.5f),              // crush
            cue("minecraft:block.note_block.basedrum", 0.50f, 0.5f),
            cue("minecraft:block.anvil.land", 0.45f, 0.5f));                  // weight — deep percussion
        // This reuses the Sigil charge sound, quieter and lower, as the repeating step.
        put(ElementIds.EARTH, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.deepslate.hit", 0.30f, 0.5f));               // stone footstep

        // ═══════════════════════════════════════════════════════════════
        // WIND — airy, swift, shifting. Flap + whoosh.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.WIND, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:entity.phantom.flap", 0.45f, 1.3f));               // feather stir
        // The swoop leads and a higher flap trails it, giving the release a sense of motion.
        put(ElementIds.WIND, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:entity.phantom.swoop", 0.65f, 1.2f),                // leading swoop
            cue("minecraft:block.bubble_column.whirlpool_ambient", 0.45f, 1.4f),
            cue("minecraft:entity.phantom.flap", 0.40f, 1.5f));              // trailing whoosh
        // The Ritual charge drops below pitch 1.0, unlike the airy Sigil wind cues.
        put(ElementIds.WIND, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.bubble_column.whirlpool_ambient", 0.50f, 0.9f),
            cue("minecraft:entity.phantom.flap", 0.40f, 0.8f));               // low storm gathering
        // The dragon flap at pitch 1.0 carries the weight, while the flute at 1.6 keeps it airy.
        put(ElementIds.WIND, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:entity.ender_dragon.flap", 0.75f, 1.0f),           // massive wing beat
            cue("minecraft:entity.phantom.swoop", 0.55f, 0.9f),                // tail
            cue("minecraft:block.note_block.flute", 0.45f, 1.6f),              // wind-like tone
            cue("minecraft:block.bubble_column.whirlpool_ambient", 0.40f, 1.2f));
        // This is the Sigil charge sound made quieter and higher, used as the breath tick.
        put(ElementIds.WIND, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:entity.phantom.flap", 0.28f, 1.5f));               // gentle breath tick

        // ═══════════════════════════════════════════════════════════════
        // LIGHT — high, clear, celestial. Bloom.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.LIGHT, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.beacon.ambient", 0.45f, 1.3f));              // beacon hum rises
        // The bell and chime layers at 1.5–1.6 give light its high, clear top.
        put(ElementIds.LIGHT, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:block.beacon.power_select", 0.70f, 1.2f),           // radiance stamp
            cue("minecraft:block.amethyst_block.chime", 0.45f, 1.6f),          // high sparkle
            cue("minecraft:block.note_block.bell", 0.40f, 1.5f));             // clean top-note stamp
        // The Ritual charge lowers both layers to 0.9 pitch.
        put(ElementIds.LIGHT, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.beacon.ambient", 0.55f, 0.9f),              // lower-register hum
            cue("minecraft:block.note_block.bell", 0.35f, 0.9f));             // low bell
        // The bell resonate leads at 0.80, the loudest level used in the library.
        put(ElementIds.LIGHT, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:block.bell.resonate", 0.80f, 1.0f),                // bell — depth + grandeur
            cue("minecraft:block.beacon.activate", 0.55f, 0.9f),              // radiance bed
            cue("minecraft:block.beacon.power_select", 0.50f, 0.8f),          // stamp lower
            cue("minecraft:block.amethyst_block.chime", 0.40f, 1.4f));
        // Pitch 1.7 is the highest of all the pulse cues.
        put(ElementIds.LIGHT, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.amethyst_block.chime", 0.28f, 1.7f));       // sparkle — quiet cadence tick

        // ═══════════════════════════════════════════════════════════════
        // DARKNESS — void, erasure, devouring. Shriek + bloom undertone.
        // ═══════════════════════════════════════════════════════════════
        put(ElementIds.DARKNESS, SpellAudioTier.SIGIL, Moment.CHARGE,
            cue("minecraft:block.sculk.charge", 0.45f, 0.7f));              // slow organic gathering
        // Darkness stays at pitch 0.7 or lower so it sits under the light chords.
        put(ElementIds.DARKNESS, SpellAudioTier.SIGIL, Moment.RELEASE,
            cue("minecraft:block.sculk_catalyst.bloom", 0.70f, 0.7f),        // devouring bloom — lower register
            cue("minecraft:block.sculk.spread", 0.45f, 0.6f),               // touch
            cue("minecraft:block.note_block.bass", 0.40f, 0.5f));            // void stamp
        // The shriek at 0.35 stays beneath the sculk hum, so it colours the wind-up without taking
        // over.
        put(ElementIds.DARKNESS, SpellAudioTier.RITUAL, Moment.CHARGE,
            cue("minecraft:block.sculk.charge", 0.55f, 0.5f),                  // heavy sculk hum
            cue("minecraft:block.sculk_shrieker.shriek", 0.35f, 0.6f));       // dark summons — slower
        // Four layers, all pitched between 0.5 and 0.7, for the deepest release.
        put(ElementIds.DARKNESS, SpellAudioTier.RITUAL, Moment.RELEASE,
            cue("minecraft:block.end_portal.spawn", 0.80f, 0.6f),              // depth + descent
            cue("minecraft:entity.wither.spawn", 0.50f, 0.7f),                 // void summons at lower pitch
            cue("minecraft:block.sculk_catalyst.bloom", 0.50f, 0.5f),        // beneath
            cue("minecraft:block.note_block.bass", 0.45f, 0.5f));            // erasure undertone
        // The pulse cues sit at the same 0.30 level across every element.
        put(ElementIds.DARKNESS, SpellAudioTier.RITUAL, Moment.PULSE,
            cue("minecraft:block.sculk.spread", 0.30f, 0.6f));               // sculk growth tick — heavy
    }

    /**
     * A repeated put for the same key replaces the earlier chord; List.of makes the stored list
     * immutable and rejects null cues.
     */
    private static void put(ResourceLocation element, SpellAudioTier tier, Moment moment, SpellAudioCue... cues) {
        CHORDS.put(new Key(element, tier, moment), List.of(cues));
    }

    private static SpellAudioCue cue(String sound, float volume, float pitch) {
        // Each id string is parsed during class initialisation, so a malformed id there fails the
        // whole class load.
        return new SpellAudioCue(new ResourceLocation(sound), volume, pitch);
    }

    // ── Lookup ──

    /**
     * The authored chord for {@code (element, tier, moment)}, or {@code null} when none
     * is authored or the element is null.
     */
    @Nullable
    public static List<SpellAudioCue> chord(
        @Nullable ResourceLocation element,
        @Nonnull SpellAudioTier tier,
        @Nonnull Moment moment
    ) {
        // A null element means silence here instead of a failed map lookup.
        if (element == null) return null;
        return CHORDS.get(new Key(element, tier, moment));
    }

    /** Whether any chord is authored for the triple. */
    public static boolean has(@Nullable ResourceLocation element, @Nonnull SpellAudioTier tier, @Nonnull Moment moment) {
        // A chord stored with no cues would still count as present here, while SpellAudio treats
        // an empty chord as silence.
        return chord(element, tier, moment) != null;
    }

    /** The chords of every built-in element that has one for a tier + moment. */
    @Nonnull
    public static Map<ResourceLocation, List<SpellAudioCue>> allFor(@Nonnull SpellAudioTier tier, @Nonnull Moment moment) {
        // A fresh map is built on each call and holds only elements that have an entry; the result
        // can be empty, for example for CHARM.
        Map<ResourceLocation, List<SpellAudioCue>> out = new HashMap<>();
        for (ResourceLocation element : ElementIds.getBuiltInElements()) {
            List<SpellAudioCue> chord = chord(element, tier, moment);
            if (chord != null) out.put(element, chord);
        }
        return out;
    }
}
