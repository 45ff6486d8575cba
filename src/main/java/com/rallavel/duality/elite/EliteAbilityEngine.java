/*
 * Runs elite mob abilities from the Forge level tick. At the END phase on server levels, once
 * every CHECK_INTERVAL ticks, it walks EliteManager's active elites, skips any without a profile
 * or a target, and passes each declared AbilityRef to tryExecute. tryExecute asks
 * EliteManager.isAbilityReady, calls useAbility before dispatching, and then picks one of five
 * static ability methods by the id's short name. Each ability scales its numbers by the ref's
 * magnitude, spawns particles and plays two sounds. The set of already-warned ids is the only
 * mutable state held here.
 */
package com.rallavel.duality.elite;

import com.rallavel.duality.Duality;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ════════════════════════════════════════════════════════════════════════
 *  EliteAbilityEngine  —  Server-side ability execution for Elite mobs.
 * ════════════════════════════════════════════════════════════════════════
 *
 *  Runs every CHECK_INTERVAL server ticks for all elites in every ServerLevel.
 *  For each loaded elite, acquires the current target, iterates its
 *  EliteProfile.AbilityRef list, checks cooldowns, and invokes the
 *  matching ability implementation.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EliteAbilityEngine {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private EliteAbilityEngine() {}

    /**
     * Abilities are checked at most once per this many ticks, so a cooldown shorter than 20 still
     * cannot fire more often than once every 20 ticks.
     */
    private static final int CHECK_INTERVAL = 20; // 1 second

    /** Unknown ability ids already warned once — log, do not crash, per ability. */
    private static final Set<String> warnedUnknownAbilities = ConcurrentHashMap.newKeySet();

    // ════════════════════════════════════════════════════════════════════
    //  TICK
    // ════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Level ticks fire in both START and END phases; without this filter the body would run
        // twice on each qualifying tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client levels raise this event too; only a ServerLevel gets past here, which also binds
        // level for the calls below.
        if (!(event.level instanceof ServerLevel level)) return;
        // Passes only when the counter is a multiple of CHECK_INTERVAL; with 20, values 0, 20 and
        // 40 pass, while 21 to 39 return.
        if (level.m_7654_().m_129921_() % CHECK_INTERVAL != 0) return;

        for (LivingEntity elite : EliteManager.getActiveElites(level)) {
            // Elites failing this check are passed over without touching their cooldowns.
            if (!elite.m_6084_()) continue;
            EliteProfile profile = EliteManager.getProfile(elite);
            if (profile == null) continue;

            LivingEntity target = getTarget(elite);
            // With no target, no ability runs this cycle and no cooldown is consumed, so abilities
            // stay ready until a target appears.
            if (target == null || !target.m_6084_()) continue;

            // Every ability in the profile is tried in list order within the same tick, so several
            // ready abilities can fire together at one target.
            for (EliteProfile.AbilityRef ability : profile.getAbilities()) {
                tryExecute(elite, target, ability, level);
            }
        }
    }

    /** Returns the elite's current target, or the nearest nearby player, up to 16 blocks. */
    private static LivingEntity getTarget(LivingEntity elite) {
        if (elite instanceof Mob mob && mob.m_5448_() != null) return mob.m_5448_();
        // Can return null when nothing is found within 16 blocks; onLevelTick then skips the
        // elite.
        return elite.m_9236_().m_45930_(elite, 16d);
    }

    // ════════════════════════════════════════════════════════════════════
    //  EXECUTION GATE
    // ════════════════════════════════════════════════════════════════════

    private static void tryExecute(LivingEntity elite, LivingEntity target,
                                   EliteProfile.AbilityRef ability, ServerLevel level) {
        String abilityId = ability.abilityId();
        int    cd        = ability.cooldownTicks();
        double mag       = ability.magnitude();

        // The ready check and the use are separate calls, and use is recorded before dispatch, so
        // the cooldown starts even when the id falls into the default branch.
        if (!EliteManager.isAbilityReady(elite, abilityId, cd)) return;
        EliteManager.useAbility(elite, abilityId, cd);

        // Normalise to short name
        String shortId = abilityId.contains(":") ? abilityId.substring(abilityId.lastIndexOf(':') + 1) : abilityId;

        // Dispatch is by short name: 'duality:plague_aura' and 'plague_aura' both reach
        // executePlagueAura, and 'a:b:sand_burst' keeps only the text after its last colon.
        switch (shortId) {
            case "necrotic_strike" -> executeNecroticStrike(elite, target, mag, level);
            case "plague_aura"     -> executePlagueAura(elite, mag, level);
            case "sand_burst"      -> executeSandBurst(elite, mag, level);
            case "arrow_volley"    -> executeArrowVolley(elite, target, mag, level);
            case "bone_shield"     -> executeBoneShield(elite, mag, level);
            default -> {
                // An unknown ability id must not crash the server or
                // spam the log — warn once per unknown ability and carry on.
                if (warnedUnknownAbilities.add(shortId)) {
                    // The set's add returns true only on the first sighting of a short id, so each
                    // unknown id logs once per run; the message shows the full id.
                    Duality.LOGGER.warn(
                        "EliteAbilityEngine: elite ability '{}' has no implementation; "
                        + "declared by an elite definition but never executed", abilityId);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  ABILITY IMPLEMENTATIONS
    // ════════════════════════════════════════════════════════════════════

    /**
     * NECROTIC STRIKE
     * Heavy hit on the target plus 30 % extra damage, heals the attacker
     * for 30 % of the damage, and draws a particle stream to the target.
     */
    private static void executeNecroticStrike(LivingEntity elite, LivingEntity target,
                                              double mag, ServerLevel level) {
        // Base 8 scaled by magnitude; at 1.5 this gives 12, so the follow-up hit deals 3.6 and the
        // elite recovers 3.6.
        float dmg = (float)(8.0 * mag);
        target.m_6469_(level.m_269111_().m_269425_(), dmg);
        target.f_19802_ = 0;
        target.m_6469_(level.m_269111_().m_269251_(), dmg * 0.3f);           // extra damage
        elite.m_5634_(dmg * 0.3f);                                             // self-sustain

        // Beam – particle stream from mob to target
        Vec3  from = elite.m_146892_();
        Vec3  to   = target.m_146892_();
        Vec3  dir  = to.m_82546_(from).m_82541_();
        // Steps along the beam in 0.3 increments while d stays below the m_82554_ value; for 3.1
        // it places 11 points, from d = 0 up to about 3.0.
        for (double d = 0; d < from.m_82554_(to); d += 0.3) {
            Vec3 p = from.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_,
                1, 0.05, 0.05, 0.05, 0.0);
        }
        // Impact burst
        for (int i = 0; i < 20; i++) {
            // A random angle and a radius in [0, 1.5) scatter the 20 impact points around the
            // target, lifted by half of the target's m_20206_ value.
            double a = Math.random() * Math.PI * 2;
            double r = Math.random() * 1.5;
            level.m_8767_(ParticleTypes.f_123746_,
                target.m_20185_() + Math.cos(a)*r, target.m_20186_() + target.m_20206_()/2,
                target.m_20189_() + Math.sin(a)*r, 1, 0, 0.1, 0, 0.05);
        }
        // Self-heal sparkle
        for (int i = 0; i < 8; i++) {
            level.m_8767_(ParticleTypes.f_123799_,
                elite.m_20185_(), elite.m_20186_()+0.5+Math.random(), elite.m_20189_(), 2, 0.3, 0.1, 0.3, 0);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_,
            SoundSource.HOSTILE, 0.4f, 0.3f);
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_12404_,
            SoundSource.HOSTILE, 0.6f, 1.0f);
    }

    /**
     * PLAGUE AURA
     * All players within 6 blocks receive debuffs scaled by magnitude.
     * Shown as expanding particle rings and a scattered cloud.
     */
    private static void executePlagueAura(LivingEntity elite, double mag, ServerLevel level) {
        AABB area = elite.m_20191_().m_82400_(6.0);
        // 120 ticks at magnitude 1, and the cast truncates; at 0.5 the first effect lasts 60, the
        // second 30, and the third stays fixed at 40.
        int  duration = (int)(120 * mag);

        // Walks every player in the level and tests each one against the box, rather than querying
        // entities inside the box.
        for (Player player : level.m_6907_()) {
            if (area.m_82390_(player.m_20182_()) && player.m_6084_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, duration, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration / 2, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
            }
        }

        // Expanding ring particle effect
        for (int ring = 0; ring < 3; ring++) {
            // Rings sit at radius 0, 2 and 4; the first ring stacks all 20 of its points on one
            // spot at the elite.
            double r = ring * 2.0;
            for (int i = 0; i < 20; i++) {
                // Twenty evenly spaced angles, 18 degrees apart.
                double angle = (Math.PI * 2 * i) / 20;
                level.m_8767_(ParticleTypes.f_123811_,
                    elite.m_20185_() + Math.cos(angle)*r, elite.m_20186_() + 0.3,
                    elite.m_20189_() + Math.sin(angle)*r, 1, 0, 0.02, 0, 0);
            }
        }
        // Scatter cloud
        for (int i = 0; i < 40; i++) {
            // The scatter radius goes up to 6, matching the aura box growth; the height offset is
            // random in [0, 2).
            double a = Math.random()*Math.PI*2, r = Math.random()*6;
            level.m_8767_(ParticleTypes.f_123762_,
                elite.m_20185_() + Math.cos(a)*r, elite.m_20186_()+Math.random()*2, elite.m_20189_() + Math.sin(a)*r,
                1, 0, 0.01, 0, 0);
        }
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_11880_,
            SoundSource.HOSTILE, 0.7f, 0.3f);
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_11862_,
            SoundSource.HOSTILE, 0.4f, 0.2f);
    }

    /**
     * SAND BURST
     * Erupts sand in a 4.5-block AoE. Blinds players, deals 6 × magnitude
     * damage, and shoves them radially outward.
     */
    private static void executeSandBurst(LivingEntity elite, double mag, ServerLevel level) {
        // At magnitude 1 this deals 6 damage and applies both effects for 80 ticks; at 2 it deals
        // 12 damage for 160 ticks.
        float dmg  = (float)(6.0 * mag);
        int blindDuration = (int)(80 * mag);
        AABB area  = elite.m_20191_().m_82400_(4.5);

        // The filter admits only Player candidates other than the elite that also pass m_6084_.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                area, candidate -> candidate != elite && candidate.m_6084_() && candidate instanceof Player)) {
            e.m_6469_(level.m_269111_().m_269036_(elite, elite), dmg);
            // Radial knockback
            Vec3 knock = e.m_20182_().m_82546_(elite.m_20182_()).m_82541_().m_82490_(1.5);
            // Adds the scaled horizontal push away from the elite plus a fixed 0.4 on the vertical
            // axis to the current motion, rather than replacing it.
            e.m_20256_(e.m_20184_().m_82520_(knock.f_82479_, 0.4, knock.f_82481_));
            if (e instanceof Player player) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blindDuration, 0));
                // Amplifier 2 applies the effect at its third level.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, blindDuration, 2));
            }
        }

        // Sandstorm burst
        for (int i = 0; i < 50; i++) {
            double a = Math.random()*Math.PI*2, r = Math.random()*4.5;
            level.m_8767_(ParticleTypes.f_123797_,
                elite.m_20185_()+Math.cos(a)*r, elite.m_20186_()+0.5, elite.m_20189_()+Math.sin(a)*r,
                1, 0, 1.0, 0, 0.2);
        }
        // A second, denser layer of 30 points within radius 3, at random heights up to one block
        // above the first layer.
        for (int i = 0; i < 30; i++) {
            double a = Math.random()*Math.PI*2, r = Math.random()*3;
            level.m_8767_(ParticleTypes.f_123777_,
                elite.m_20185_()+Math.cos(a)*r, elite.m_20186_()+0.5+Math.random(), elite.m_20189_()+Math.sin(a)*r,
                1, 0, 0.05, 0, 0);
        }
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_11913_,
            SoundSource.HOSTILE, 1.0f, 0.4f);
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_12331_,
            SoundSource.HOSTILE, 1.5f, 0.2f);
    }

    /**
     * ARROW VOLLEY
     * Fires 3 arrows in a fan pattern toward the target.
     * Each arrow's base damage is 4 × magnitude.
     */
    private static void executeArrowVolley(LivingEntity elite, LivingEntity target,
                                           double mag, ServerLevel level) {
        Vec3 origin = elite.m_146892_();
        Vec3 dir    = target.m_146892_().m_82546_(origin).m_82541_();

        for (int i = 0; i < 3; i++) {
            Arrow arrow = new Arrow(level, elite);
            // All three arrows start at the same origin point, computed once above.
            arrow.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            // Gives offsets of -0.3, 0 and 0.3 radians for i = 0, 1 and 2, so the middle arrow
            // follows the direction straight to the target.
            double spreadAngle = (i - 1) * 0.3;
            // Rotates the direction about the vertical axis and leaves y unchanged, so the fan
            // spreads sideways only; direction (1, 0, 0) at 0.3 becomes about (0.955, 0, 0.296).
            Vec3 spreadDir = new Vec3(
                dir.f_82479_ * Math.cos(spreadAngle) - dir.f_82481_ * Math.sin(spreadAngle),
                dir.f_82480_,
                dir.f_82479_ * Math.sin(spreadAngle) + dir.f_82481_ * Math.cos(spreadAngle));
            arrow.m_6686_(spreadDir.f_82479_, spreadDir.f_82480_, spreadDir.f_82481_, 2.5f, 3f);
            // Per-arrow base damage is 4 × magnitude, so 6.0 at magnitude 1.5.
            arrow.m_36781_(4.0 * mag);
            arrow.m_36762_(true);
            arrow.m_20254_(3);
            level.m_7967_(arrow);
        }
        // Launch flash
        for (int i = 0; i < 10; i++)
            level.m_8767_(ParticleTypes.f_123797_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.3,0.3,0.3, 0.1);

        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_11847_,
            SoundSource.HOSTILE, 0.8f, 1.0f);
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_11687_,
            SoundSource.HOSTILE, 0.6f, 1.5f);
    }

    /**
     * BONE SHIELD
     * Gains defensive effects for 7 s × magnitude.
     * Surrounds the elite with rings of particles.
     */
    private static void executeBoneShield(LivingEntity elite, double mag, ServerLevel level) {
        // 140 ticks at magnitude 1, truncated by the cast; the third effect lasts half of that, 70
        // ticks.
        int duration = (int)(140 * mag);
        elite.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 2));
        elite.m_7292_(new MobEffectInstance(MobEffects.f_19607_, duration, 0));
        elite.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration / 2, 0));

        // Bone rings
        for (int ring = 0; ring < 3; ring++) {
            // Rings are stacked at heights 0, 0.6 and 1.2, each with 16 points at radius 1.5,
            // spaced 22.5 degrees apart.
            double h = ring * 0.6;
            for (int i = 0; i < 16; i++) {
                double a = (i * Math.PI * 2) / 16;
                level.m_8767_(ParticleTypes.f_123753_,
                    elite.m_20185_()+Math.cos(a)*1.5, elite.m_20186_()+h, elite.m_20189_()+Math.sin(a)*1.5,
                    1, 0, 0.03, 0, 0);
            }
        }
        // Bone sparks
        for (int i = 0; i < 20; i++) {
            // The sparks share the 1.5 radius but use a random angle and a random height in [0,
            // 2).
            double a = Math.random()*Math.PI*2;
            level.m_8767_(ParticleTypes.f_123809_,
                elite.m_20185_()+Math.cos(a)*1.5, elite.m_20186_()+Math.random()*2, elite.m_20189_()+Math.sin(a)*1.5,
                1, 0, 0.1, 0, 0);
        }
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_12513_,
            SoundSource.HOSTILE, 0.8f, 0.5f);
        level.m_5594_(null, elite.m_20183_(), SoundEvents.f_12644_,
            SoundSource.HOSTILE, 0.4f, 1.2f);
    }
}
