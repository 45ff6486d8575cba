/*
 * Holds the relic's spoken lines, keyed by a Trigger value, and returns one at random on each
 * request. A static initializer fills an unmodifiable List.of list for each trigger before any
 * call. getRandom then draws from that list while avoiding the last four lines it returned for the
 * same trigger. That per-trigger history lives in a static map, so every caller shares it and it
 * lasts as long as the class stays loaded. hasTrigger reports whether a trigger has a list at all;
 * FIRST_BOSS is the only constant without one, so getRandom returns null for it.
 */
package com.rallavel.duality.relic;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central repository for all Duality relic dialogue lines.
 * Organised by trigger category.
 */
public final class DialogueDB {

    /**
     * Every event the relic can speak about; each constant is a key into LINES and into the
     * per-trigger repeat history, so adding a constant without a matching LINES entry makes
     * getRandom return null for it.
     */
    public enum Trigger {
        // First contact
        FIRST_EQUIP,           // "..." — the very first moment the relic is found
        /**
         * Has six lines, unlike the single "..." of FIRST_EQUIP; with only one line, getRandom
         * returns that same line on every call, because the history fallback leaves nothing else
         * to pick.
         */
        FIRST_EQUIP_DELAYED,

        // Combat
        FIRST_KILL,
        /**
         * Has no entry in the static block, so hasTrigger returns false and getRandom returns null
         * for this constant; callers have to handle that null.
         */
        FIRST_BOSS,
        FIRST_BOSS_KILL_EASY,
        FIRST_BOSS_KILL_HARD,
        BOSS_KILL_EASY,
        BOSS_KILL_HARD,
        BOSS_KILL_EXTREME,
        BOSS_ENCOUNTER,
        BOSS_ENCOUNTER_DANGEROUS,

        // Player state
        PLAYER_DEATH_FIRST,
        PLAYER_DEATH_SECOND,
        PLAYER_DEATH_THIRD,
        PLAYER_DEATH_MANY,
        LOW_HEALTH,

        // Balance system
        PERFECT_BALANCE_FIRST,
        PERFECT_BALANCE_REPEAT,
        BALANCE_BREAK,
        OVERLOAD_LIGHT,
        OVERLOAD_DARK,

        // Abilities
        EQUINOX_SLASH,

        // Environment
        PLAYER_AFK,
        EXPLORATION,
        SUNRISE_FIRST,
        THUNDERSTORM_FIRST,
        ENTER_NETHER,
        ENTER_END,

        // Affinity milestones
        AFFINITY_25,
        AFFINITY_50,
        AFFINITY_75,
        AFFINITY_100,

        // Progression
        IMPROVEMENT,
        LONG_SESSION,

        // Other triggers
        COMBO_LARGE,
        EQUIP_ECLIPSE_BLADE,
        KILL_STREAK,
        DIMENSION_RETURN,
        SILENCE,
        BALANCE_SUBTLE_WARNING,
        BALANCE_EXTREME_100,
        BALANCE_EXTREME_SUSTAINED,
        BALANCE_RECOVERY,
        BALANCE_EQUILIBRIUM
    }

    /**
     * Trigger-to-lines table, filled once in the static block and afterwards only read by
     * getRandom and hasTrigger. Every list stored here is non-empty, so the empty-list branch in
     * getRandom is not reached with this data.
     */
    private static final Map<Trigger, List<String>> LINES = new HashMap<>();

    /** Per-trigger ring buffer of last 4 shown lines to prevent immediate repeats. */
    private static final Map<Trigger, Deque<String>> RECENT_LINES = new HashMap<>();

    static {
        // ===== FIRST EQUIP =====
        LINES.put(Trigger.FIRST_EQUIP, List.of(
                "..."
        ));

        LINES.put(Trigger.FIRST_EQUIP_DELAYED, List.of(
                "Interesting.",
                "So you found me.",
                "At last.",
                "A new hand.",
                "You are the one.",
                "We begin."
        ));

        // ===== FIRST KILL =====
        LINES.put(Trigger.FIRST_KILL, List.of(
                "You have begun.",
                "And so it starts.",
                "The first of many.",
                "Now you understand.",
                "Blood and Balance.",
                "This is only the beginning."
        ));

        // ===== BOSS =====
        LINES.put(Trigger.BOSS_ENCOUNTER, List.of(
                "Prepare yourself.",
                "Steady your hand.",
                "This moment matters.",
                "Do not hesitate.",
                "Focus.",
                "It approaches.",
                "Breathe.",
                "Now."
        ));

        LINES.put(Trigger.BOSS_ENCOUNTER_DANGEROUS, List.of(
                "This one is dangerous.",
                "Be careful.",
                "Do not underestimate this.",
                "Even I am watching closely.",
                "This will test you.",
                "Steel yourself.",
                "It has killed before.",
                "Your greatest challenge yet."
        ));

        // Four lines, the same as the history length: after four picks every line is in the
        // history, so the fifth pick falls back to the whole list and may repeat the line just
        // shown. The same holds for the other four-line triggers, such as the first three death
        // triggers and AFFINITY_25 and AFFINITY_50.
        LINES.put(Trigger.FIRST_BOSS_KILL_EASY, List.of(
                "So this is your strength.",
                "Impressive.",
                "You are stronger than I thought.",
                "The first of many trials passed."
        ));

        // "Well done." also appears under BOSS_KILL_HARD; since history is kept per trigger, the
        // two triggers can return that same text back to back.
        LINES.put(Trigger.FIRST_BOSS_KILL_HARD, List.of(
                "Well done.",
                "You fought with purpose.",
                "That was worthy.",
                "I see fire in you."
        ));

        LINES.put(Trigger.BOSS_KILL_EASY, List.of(
                "Expected.",
                "As predicted.",
                "Efficient.",
                "No contest.",
                "You make this look simple.",
                "Clean.",
                "They never stood a chance."
        ));

        LINES.put(Trigger.BOSS_KILL_HARD, List.of(
                "Well done.",
                "That was close.",
                "You earned this victory.",
                "Strength and skill.",
                "They pushed you far.",
                "Your heart is strong.",
                "A worthy battle."
        ));

        LINES.put(Trigger.BOSS_KILL_EXTREME, List.of(
                "You surpassed yourself.",
                "Remarkable.",
                "I have not seen this in ages.",
                "You grow beyond measure.",
                "That was... unexpected.",
                "Few have done what you just did.",
                "You defy expectation.",
                "Perhaps you are the one after all."
        ));

        // ===== PLAYER STATE =====
        LINES.put(Trigger.PLAYER_DEATH_FIRST, List.of(
                "Stand.",
                "Rise again.",
                "This is not the end.",
                "You are not finished."
        ));

        // The death triggers are separate keys, so each keeps its own four-line history and picks
        // under one never block lines under another.
        LINES.put(Trigger.PLAYER_DEATH_SECOND, List.of(
                "Again.",
                "Once more.",
                "You know the way back.",
                "Return."
        ));

        LINES.put(Trigger.PLAYER_DEATH_THIRD, List.of(
                "Do not fear failure.",
                "Each fall teaches something.",
                "Death is a lesson.",
                "You learn through pain."
        ));

        // Eight lines: once the history holds four distinct entries, each pick is uniform over the
        // four lines not among the last four shown.
        LINES.put(Trigger.PLAYER_DEATH_MANY, List.of(
                "You continue.",
                "Still you rise.",
                "Your persistence is noted.",
                "Most would have stopped.",
                "You do not break easily.",
                "I am still here.",
                "Again and again.",
                "Unbroken."
        ));

        // Twelve lines, tied with EXPLORATION for the largest list; with four excluded, each pick
        // chooses among eight.
        LINES.put(Trigger.LOW_HEALTH, List.of(
                "Stay focused.",
                "Do not panic.",
                "Breathe.",
                "You are still standing.",
                "Now is not your time.",
                "Steady.",
                "Find your rhythm.",
                "This is when it matters.",
                "Calm your heart.",
                "One breath.",
                "They are close.",
                "Do not close your eyes."
        ));

        // ===== BALANCE =====
        LINES.put(Trigger.PERFECT_BALANCE_FIRST, List.of(
                "Balance.",
                "You found the center.",
                "Between Light and Dark.",
                "The middle path.",
                "Now you begin to understand.",
                "This is the way."
        ));

        LINES.put(Trigger.PERFECT_BALANCE_REPEAT, List.of(
                "You understand.",
                "The Balance comes naturally now.",
                "You walk between worlds.",
                "Neither Light nor Dark holds you.",
                "You have grown.",
                "The center feels like home.",
                "Mastery approaches.",
                "Look at what you have become."
        ));

        LINES.put(Trigger.BALANCE_BREAK, List.of(
                "The two become one.",
                "Perfect unity.",
                "This is the true power.",
                "Light and Dark... together.",
                "You have done what few can.",
                "Witness the impossible.",
                "The Balance breaks.",
                "Now release it."
        ));

        LINES.put(Trigger.OVERLOAD_LIGHT, List.of(
                "Too much Light.",
                "The Light blinds you.",
                "You are burning too bright.",
                "Pull back.",
                "Even Light can destroy.",
                "Solar radiance threatens to consume the shadow.",
                "Blinding purity leaves no room for truth.",
                "The brilliance is growing harsh.",
                "Glaring light obscures what lies in shadow."
        ));

        LINES.put(Trigger.OVERLOAD_DARK, List.of(
                "The Darkness consumes.",
                "You are drowning in the abyss.",
                "Too deep; the void watches back.",
                "You are losing yourself to the shadow.",
                "Pull back from the edge.",
                "The dark grows hungry.",
                "Shadows lengthen beyond your control.",
                "Cold abyss pulls at your footing."
        ));

        LINES.put(Trigger.BALANCE_SUBTLE_WARNING, List.of(
                "The scales begin to tilt.",
                "A quiet shift in the flow.",
                "The weight is altering.",
                "I feel the harmony bending.",
                "A faint imbalance takes root."
        ));

        LINES.put(Trigger.BALANCE_EXTREME_100, List.of(
                "You have pushed the scales to their absolute boundary.",
                "The fulcrum has locked at the precipice.",
                "Total polarization... a dangerous peak.",
                "At the razor's edge of total imbalance.",
                "The duality strain reaches its limit."
        ));

        LINES.put(Trigger.BALANCE_EXTREME_SUSTAINED, List.of(
                "You linger at the extreme... do you intend to stay?",
                "The prolonged weight presses upon us both.",
                "Sustained imbalance wears thin the fabric of control.",
                "You walk a long, lonely path on one side.",
                "How long will you remain in the deep?"
        ));

        LINES.put(Trigger.BALANCE_RECOVERY, List.of(
                "The scales begin to settle.",
                "Returning toward the center.",
                "Harmony stirs once more.",
                "A step back toward truth.",
                "The tension eases as balance returns.",
                "Equilibrium reclaims its ground."
        ));

        LINES.put(Trigger.BALANCE_EQUILIBRIUM, List.of(
                "Equilibrium. Clear and still.",
                "Neither Light nor Dark claims dominion.",
                "The fulcrum is silent.",
                "A pristine center.",
                "In the middle, all forces rest."
        ));

        // ===== EQUINOX SLASH =====
        LINES.put(Trigger.EQUINOX_SLASH, List.of(
                "Magnificent.",
                "Both forces... unleashed.",
                "That is the power of Balance.",
                "You wield the impossible.",
                "Light and Dark bow to you.",
                "Even I am impressed.",
                "The Equinox answers.",
                "None can stand against that."
        ));

        // ===== ENVIRONMENT =====
        LINES.put(Trigger.PLAYER_AFK, List.of(
                "Still here?",
                "The world waits.",
                "Do not linger too long.",
                "Time passes.",
                "Are you still there?",
                "Silence...",
                "The road calls.",
                "We should continue."
        ));

        LINES.put(Trigger.EXPLORATION, List.of(
                "This place remembers.",
                "The air is different here.",
                "Something sleeps nearby.",
                "These walls have stories.",
                "I have not been here in a long time.",
                "The ground hums with memory.",
                "Quiet... do you feel that?",
                "This world is older than you know.",
                "Every stone holds a secret.",
                "The silence speaks volumes.",
                "You walk where others cannot.",
                "Ancient things stir below."
        ));

        // Five lines, one more than the history length: once four distinct lines have been shown,
        // only one stays eligible, so picks settle into a fixed rotation. For lines A to E shown
        // as A, B, C, D, the fifth call must return E, the history then drops A, and the sixth
        // call must return A.
        LINES.put(Trigger.SUNRISE_FIRST, List.of(
                "A new beginning.",
                "The Light returns.",
                "Dawn breaks.",
                "Another day rises.",
                "Each sunrise is a gift."
        ));

        LINES.put(Trigger.THUNDERSTORM_FIRST, List.of(
                "The skies tremble.",
                "Even nature knows fury.",
                "The storm speaks.",
                "Power beyond mortal hands.",
                "The heavens rage."
        ));

        LINES.put(Trigger.ENTER_NETHER, List.of(
                "Even here...",
                "This place remembers me.",
                "The flames know my name.",
                "Darkness given form.",
                "Hell holds no surprises.",
                "I have walked these halls before.",
                "The Nether... unchanged.",
                "Fire and ash. Eternal."
        ));

        LINES.put(Trigger.ENTER_END, List.of(
                "So this is the end.",
                "The void between worlds.",
                "Nothingness... and everything.",
                "The End. Fitting.",
                "Even here, Balance exists.",
                "Where it all concludes.",
                "The final threshold.",
                "Empty. Beautiful."
        ));

        // ===== AFFINITY MILESTONES =====
        LINES.put(Trigger.AFFINITY_25, List.of(
                "It begins.",
                "You are starting to listen.",
                "The bond forms.",
                "I feel... something."
        ));

        LINES.put(Trigger.AFFINITY_50, List.of(
                "You listen.",
                "We are becoming familiar.",
                "Halfway. Do not stop now.",
                "I remember what this feels like."
        ));

        LINES.put(Trigger.AFFINITY_75, List.of(
                "We grow closer.",
                "You are no stranger to me.",
                "Almost complete.",
                "I have not felt this in centuries.",
                "You truly hear me now."
        ));

        LINES.put(Trigger.AFFINITY_100, List.of(
                "We are no longer separate.",
                "You and I... one.",
                "Complete.",
                "This is what Balance truly means.",
                "Bound forever.",
                "I am you. You are me.",
                "No wielder has come this far.",
                "Together. Always."
        ));

        // ===== PROGRESSION =====
        LINES.put(Trigger.IMPROVEMENT, List.of(
                "You have grown.",
                "Your progress is remarkable.",
                "I remember when you could barely hold me.",
                "Look how far you have come.",
                "Few improve this quickly.",
                "You are not the same person who found me.",
                "Growth becomes you.",
                "Each battle sharpens your edge."
        ));

        LINES.put(Trigger.LONG_SESSION, List.of(
                "We have been at this a while.",
                "Do you ever rest?",
                "The night grows old.",
                "Even warriors must pause.",
                "You have been fighting for hours.",
                "Time loses meaning in combat."
        ));

        // ===== OTHER TRIGGERS =====
        LINES.put(Trigger.COMBO_LARGE, List.of(
                "Relentless.",
                "They fall like leaves.",
                "A storm of steel.",
                "You are untouchable.",
                "One after another...",
                "Efficient. Brutal.",
                "The bodies pile up.",
                "You are a force of nature."
        ));

        LINES.put(Trigger.EQUIP_ECLIPSE_BLADE, List.of(
                "Ah... the Eclipse Blade.",
                "You forged it well.",
                "That blade carries both our souls.",
                "It suits you.",
                "Together we are complete.",
                "The three of us now."
        ));

        LINES.put(Trigger.KILL_STREAK, List.of(
                "They cannot stop you.",
                "A path of bodies.",
                "You are unstoppable.",
                "None remain standing.",
                "The battlefield is yours.",
                "Victory after victory."
        ));

        LINES.put(Trigger.DIMENSION_RETURN, List.of(
                "Home.",
                "The Overworld welcomes you back.",
                "Familiar ground.",
                "It is good to return.",
                "This world missed you."
        ));

        // "..." is also the only FIRST_EQUIP line, but SILENCE keeps its own history, so picks
        // under one trigger never affect the other.
        LINES.put(Trigger.SILENCE, List.of(
                "...",
                "......",
                "You feel a presence watching.",
                "Something stirs within the relic.",
                "A faint pulse.",
                "The relic hums softly.",
                "Almost... nothing.",
                "Did you feel that?"
        ));
    }

    /**
     * Get a random line for the given trigger.
     * Tracks the last 4 lines used per trigger and avoids recent repeats.
     * Returns null if no lines exist for the trigger.
     */
    public static String getRandom(Trigger trigger) {
        // A null trigger also ends up here: HashMap.get(null) returns null when no null key was
        // stored, so getRandom(null) returns null rather than throwing.
        List<String> lines = LINES.get(trigger);
        if (lines == null || lines.isEmpty()) return null;

        // The history deque is created on the first call for a trigger and kept in the static map,
        // so it survives across calls and nothing here ever clears it.
        Deque<String> recent = RECENT_LINES.computeIfAbsent(trigger, k -> new ArrayDeque<>());
        // Keeps the lines not in the history, in list order; contains compares with String.equals,
        // so a line is excluded if any of the last four picks for this trigger matched it.
        List<String> available = lines.stream()
                .filter(l -> !recent.contains(l))
                .toList();

        // When every line is in the history, as with FIRST_EQUIP's single line or after four picks
        // from a four-line list, the whole list is used instead. This allows an immediate repeat
        // rather than returning nothing.
        List<String> pool = available.isEmpty() ? lines : available;
        // Math.random is in [0, 1), so the cast floors to an index from 0 to size minus 1; for an
        // eight-line pool, 0.99 * 8 = 7.92 gives index 7, never 8.
        String selected = pool.get((int) (Math.random() * pool.size()));

        // The pick is recorded even when it came from the fallback, so the history can hold the
        // same string more than once; after four calls, FIRST_EQUIP's history is four copies of
        // "...".
        recent.addLast(selected);
        // Removing only the oldest entry is enough because each call adds exactly one line, which
        // keeps the history at most four long.
        if (recent.size() > 4) recent.removeFirst();

        return selected;
    }

    /**
     * Check if a trigger has any lines defined.
     */
    public static boolean hasTrigger(Trigger trigger) {
        // Checks for a key, not for list contents; since every stored list is non-empty, true here
        // means getRandom will return a non-null line for that trigger. This call leaves the
        // repeat history untouched.
        return LINES.containsKey(trigger);
    }
}
