/*
 * Runs two launcher sessions once in @BeforeAll and keeps their transcripts in static fields, so
 * every test only searches finished strings. The charms session casts with no charm, equips two,
 * meets the cooldown, uses a second slot and prints tooltips for two charm tiers. The channels
 * session starts from SkillApiProbe, so /skillapi lines can read mana, the spell circle and a
 * monster's element and force skill choices.
 */
package com.rallavel.duality.element.skill;

import static launcher.LauncherSession.count;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.LauncherSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The skill jobs, typed into the launcher; two sessions shared by the tests below. */
class SkillJobsTest {

    /**
     * Both transcripts are written once before any test runs and only read afterwards.
     */
    private static String charms;
    private static String channels;

    @BeforeAll
    static void play() {
        // The first key G comes before any charm is equipped. The second key G repeats the cast 20
        // ticks later, inside the fireball cooldown. key H then uses the other equipped charm.
        charms = LauncherSession.run("key G", "summon minecraft:zombie",
                "equip duality:advanced_fire_charm charm", "equip duality:infernal_sigil charm",
                "key G", "tick 20", "key G", "key H", "tick 25",
                "give duality:fire_charm", "tooltip", "give duality:masterwork_fire_charm", "tooltip");
        // The ritual cast on key G is read through /skillapi right away. The element applies and
        // the zombie come before the second cast, the zombie supplying the hit that interrupts the
        // channel. declare, enrage and force then act on the nearest monster.
        channels = LauncherSession.runMain(SkillApiProbe.class,
                "equip duality:infernal_ritual charm", "equip duality:tidal_ritual charm",
                "key G", "/skillapi circle", "/skillapi mana",
                "/duality element apply @s duality:fire 200 10", "/duality element apply @s duality:lightning 200 10",
                "summon minecraft:zombie", "tick 10", "/skillapi mana", "key G", "tick 45", "key H", "tick 100",
                "/skillapi declare duality:fire", "/skillapi enrage", "tick 6", "/skillapi client",
                "/skillapi choose", "/skillapi force duality:lightning_strike", "/skillapi choose", "/skillapi current");
    }

    @Test
    void castingACharmRefusesAnEmptySlotAndACooldownAndHitsWithTheSkill() {
        // The very first key G ran with nothing equipped, so the cast fails with this code and the
        // matching action-bar message.
        assertTrue(charms.contains("failureCode=NO_CHARM_EQUIPPED"), charms);
        assertTrue(charms.contains("[actionbar] No charm in slot 1."), charms);
        assertTrue(charms.contains("skill=duality:fireball result=FAIL failureCode=ON_COOLDOWN"), charms);
        assertTrue(charms.contains("[actionbar] Skill on cooldown!"), charms);
        assertTrue(charms.contains("slot=11 skill=duality:infernal_sigil success=true"), charms);
    }

    @Test
    void channelsAreInterruptedAndRefundedAndFieldsPulseEachInterval() {
        assertTrue(channels.contains("stage=CHANNEL_REFUND player="), channels);
        assertTrue(channels.contains("skill=duality:infernal_ritual mana=100.0 reason=Interrupted: Damage taken"), channels);
        assertTrue(channels.contains("stage=FIELD_REGISTER skill=duality:infernal_ritual"), channels);
        assertTrue(count(channels, Pattern.quote("stage=DIRECT_DAMAGE_RESULT skill=duality:infernal_ritual")) >= 3, channels);
    }

    @Test
    void manaIsSpentRefundedAndSyncedToTheClient() {
        // The ritual costs 100 from a pool of 160, leaving 60 while castState is 1. After the
        // interrupt refunds the 100, the pool is back at 160 with castState 0.
        assertTrue(channels.contains("[api] client mana 60/160 castState=1"), channels);
        assertTrue(channels.contains("[api] client mana 160/160 castState=0"), channels);
        Matcher refused = Pattern.compile("\\[actionbar\\] Insufficient Mana! \\((\\d+)/100\\)").matcher(channels);
        // The refused cast shows current mana against a cost of 100. A value above 60 shows mana
        // kept regenerating after the spend, but not up to the cost.
        assertTrue(refused.find() && Integer.parseInt(refused.group(1)) > 60, channels);
    }

    @Test
    void dataLoadsAndCharmTiersScaleTheSkill() {
        // These counts come from the data load logged in the charms session.
        assertTrue(charms.contains("Successfully loaded 27 elemental skills"), charms);
        assertTrue(charms.contains("Successfully loaded 1 projectile definitions"), charms);
        assertTrue(charms.contains("Successfully loaded 1 Skill AI profiles"), charms);
        // The base fire charm shows 6.0 damage and 20.0 mana. The masterwork charm shows 10.5 and
        // 29.0, which is 1.75× the damage for 1.45× the cost.
        assertTrue(charms.contains("[tooltip] Damage: 6.0"), charms);
        assertTrue(charms.contains("[tooltip] Mana cost: 20.0"), charms);
        assertTrue(charms.contains("[tooltip] Damage: 10.5"), charms);
        assertTrue(charms.contains("[tooltip] Mana cost: 29.0"), charms);
    }

    @Test
    void aProjectileHomesInAndRunsTheImpactEffectsWithTheTierAndPerfectCastBonus() {
        assertTrue(charms.contains("stage=PROJECTILE_SPAWNED entityId="), charms);
        assertTrue(charms.contains("stage=IMPACT_BEGIN skill=duality:fireball"), charms);
        assertTrue(charms.contains("skill=duality:fireball target="), charms);
        // The fireball's impact damage includes the tier and perfect-cast bonuses, and the hurt
        // call reports success.
        assertTrue(charms.contains("damage=7.92 hurtResult=true"), charms);
        assertTrue(charms.contains("element=duality:fire result=APPLIED duration=325 intensity=4"), charms);
    }

    @Test
    void theSpellCircleAndCastVfxReachTheClient() {
        // the ritual's circle, one client tick into its 40-tick cast
        assertTrue(channels.contains("[api] circle charge=0.025 casting=true"), channels);
        // Spell audio: the fire sigil's charge and release chords reach the client; a charm-tier cast plays none.
        assertTrue(charms.contains("[sound] minecraft:block.furnace.fire_crackle (PLAYERS) vol=0.45"), charms);
        assertTrue(charms.contains("[sound] minecraft:entity.ghast.shoot (PLAYERS) vol=0.70"), charms);
        // Cutting at "> key H" limits the check to the first charm cast; the release sound must
        // not appear there.
        assertTrue(!charms.substring(0, charms.indexOf("> key H")).contains("[sound] minecraft:entity.ghast.shoot"), charms);
    }

    @Test
    void theSkillApiChoosesAndForcesAMonsterSkillAndTheMonsterElementReachesTheClient() {
        assertTrue(channels.contains("[api] declare true"), channels);
        assertTrue(channels.contains("[api] enrage true"), channels);
        assertTrue(channels.contains("[api] client monster element=duality:fire state=ENRAGED"), channels);
        // Before forcing, the AI's own choice has a reason that mentions the available skills.
        assertTrue(channels.contains("[api] choice duality:") && channels.contains("available skills)"), channels);
        // After force, both choose and current return the forced lightning_strike decision with
        // the reason "forced".
        assertTrue(channels.contains("[api] choice duality:lightning_strike (forced)"), channels);
        assertTrue(channels.contains("[api] current duality:lightning_strike (forced)"), channels);
    }
}
