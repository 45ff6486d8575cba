package com.rallavel.duality.item;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.state.DualityState;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Eclipse Blade — Epic, Netherite-tier, dual-state legendary.
 *
 * <h2>How you use it</h2>
 * Every hit on a target lands a holy or unholy mark; once the target
 * carries {@link #MAX_MARKS} marks, right-clicking it (or aiming at it
 * and right-clicking the air) detonates an eclipse dealing
 * {@link #BASE_BURST_DMG} to the target and half that to nearby hostiles.
 *
 * <h2>State interaction</h2>
 * An active {@link DualityState#HOLY} state favours holy marks
 * ({@code 0.75}); {@link DualityState#UNHOLY} favours unholy marks
 * ({@code 0.25}); anything else stays at 50/50.
 *
 * <h2>Burst formula</h2>
 * <pre>
 *   totalDmg = BASE_BURST_DMG                      // 12
 *           × (full-align ? FULL_ALIGN_MULT : 1)   // all-holy or all-unholy
 *   radius   = 2.0 + 2.0 × holyRatio               // 2..4
 *   holyRatio  = holyMarkCount / MAX_MARKS          // 0..1
 *   unholyRatio = 1 - holyRatio                     // 0..1
 * </pre>
 * Hostiles in the radius other than the target take half the burst.
 * Status effect amplifiers follow each polarity's share of the marks.
 */
public class EclipseBladeItem extends SwordItem {

    /* ============================================================
       TUNING
       ============================================================ */

    /** Marks required to make detonation eligible. */
    private static final int MAX_MARKS = 5;

    /** Detonation damage before multipliers. 12 = 6 hearts. */
    private static final float BASE_BURST_DMG = 12.0F;

    /** ×2 when all five marks share one polarity. */
    private static final float BURST_MULT_FULL_ALIGN = 2.0F;

    /** Stage-3 multiplier when holy and unholy counts differ by at
     *  most one. */
    private static final float BURST_MULT_EQUILIBRIUM = 1.75F;

    /** Detonate cooldown: 30 ticks = 1.5 s. */
    private static final int COOLDOWN_TICKS = 30;

    /** Stage 3 detonate cooldown: 20 ticks = 1 s. */
    private static final int COOLDOWN_TICKS_ABSOLUTE = 20;

    /** Holy-mark chance for an aligned wielder (the unholy state uses
     *  the complement) and for a neutral one. */
    private static final float HOLY_ROLL_ALIGNED   = 0.75F;
    private static final float HOLY_ROLL_NEUTRAL   = 0.50F;
    /**
     * Stage-2 branch bias: a Holy-Branch blade adds it to the holy-mark
     * chance, an Unholy-Branch blade subtracts it. Composes additively
     * with the dual-state bias above.
     */
    private static final float BRANCH_ROLL_BIAS = 0.15F;

    /** Mark expiry. 300 ticks = 15 s. */
    private static final int MARK_DURATION = 300;

    /** Stage-3 mark expiry. 600 ticks = 30 s. */
    private static final int MARK_DURATION_ABSOLUTE = 600;

    /** Minimum ticks between two "not ready" hints, so right-click
     *  spam doesn't flood the action bar. */
    private static final int FAIL_HINT_INTERVAL = 30;

    /** Max detonate range from the player's eye. */
    private static final double DETONATE_RANGE = 8.0;

    /* ============================================================
       NBT keys — stored in entity persistent data. Expiry is kept
       as an absolute game time.
       ============================================================ */

    private static final String KEY_MARKS         = "duality_eclipse_marks";
    private static final String KEY_MARKS_HOLY    = "duality_eclipse_marks_holy";
    private static final String KEY_MARKS_EXPIRE  = "duality_eclipse_marks_expire";
    private static final String KEY_FAIL_HINT     = "duality_eclipse_fail_hint";
    /** Player NBT: the game-tick a detonate last fired, so two triggers
     *  of one logical use don't double-trigger. */
    private static final String KEY_LAST_DETONATE = "duality_eclipse_last_detonate";

    /* ============================================================
       SWORD PROFILE — netherite tier, single stack, fire resistant.
       ============================================================ */

    public EclipseBladeItem() {
        super(Tiers.NETHERITE, 4, -2.2F,
                new Item.Properties()
                        .m_41487_(1)
                        .m_41497_(Rarity.EPIC)
                        .m_41486_());
    }

    /* ============================================================
       MARK HELPERS — server-only. Reads and writes the mark NBT on
       a {@link LivingEntity}.
       ============================================================ */

    /** @return {@code [markCount, holyMarkCount]}; {@code [0, 0]} when
     *  no marks present OR they've expired (expired marks are cleared). */
    private static int[] readMarks(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        // Only the count key decides presence. The holy count and expiry are always written and
        // removed together with it, so they are assumed present whenever it is.
        if (!tag.m_128441_(KEY_MARKS)) return new int[]{0, 0};
        // Marks expire strictly after the stored tick. A read on the exact expiry tick still
        // returns them. A read after it clears the NBT and also tells tracking clients to drop the
        // marks, so a plain read can send a packet.
        if (e.m_9236_().m_46467_() > tag.m_128454_(KEY_MARKS_EXPIRE)) {
            clearMarks(e);
            broadcastMarksClear(e);
            return new int[]{0, 0};
        }
        return new int[]{tag.m_128451_(KEY_MARKS), tag.m_128451_(KEY_MARKS_HOLY)};
    }

    /**
     * The stored expiry is an absolute game time (now + duration), so readMarks compares it
     * directly against the current game time. Every write restarts the full window, whether it
     * adds a mark or only refreshes one.
     */
    private static void writeMarks(LivingEntity e, int marks, int holyMarks, int durationTicks) {
        CompoundTag tag = e.getPersistentData();
        tag.m_128405_(KEY_MARKS, marks);
        tag.m_128405_(KEY_MARKS_HOLY, holyMarks);
        tag.m_128356_(KEY_MARKS_EXPIRE, e.m_9236_().m_46467_() + durationTicks);
    }

    /** Removes all mark data from the entity. */
    public static void clearMarks(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        tag.m_128473_(KEY_MARKS);
        tag.m_128473_(KEY_MARKS_HOLY);
        tag.m_128473_(KEY_MARKS_EXPIRE);
    }

    /** Marks the entity is wearing right now: index 0..total-1, true ⇒ holy. */
    private static java.util.List<Boolean> markList(int total, int holy) {
        java.util.List<Boolean> out = new java.util.ArrayList<>(total);
        // The list order is holy marks first, then unholy. Only the counts are stored, not the
        // order the marks were landed in.
        for (int i = 0; i < total; i++) out.add(i < holy);
        return out;
    }

    /** Stage-3 doubles mark expiry. */
    private static int markDuration(int stage) {
        // Any stage of 3 or more counts as stage 3 here and in the other stage-3 checks.
        return stage >= LegendaryStage.STAGE_ABSOLUTE ? MARK_DURATION_ABSOLUTE : MARK_DURATION;
    }

    /* ============================================================
       HIT — apply a mark (or refresh the expiry if the target is
       already at MAX_MARKS). Detonation goes through
       {@link #m_6880_} or {@link #m_7203_}, not here.
       ============================================================ */

    /** {@inheritDoc} */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer p) {
            // Marks live only on the server. Client-side hits fall straight through to the normal
            // sword behaviour.
            if (p.m_9236_().m_5776_()) return super.m_7579_(stack, target, attacker);
            int[] m = readMarks(target);
            int  stage = LegendaryStage.of(stack);
            // Already primed — refresh the expiry at the stage-correct
            // duration and resync, without adding a mark.
            if (m[0] >= MAX_MARKS) {
                writeMarks(target, m[0], m[1], markDuration(stage));
                broadcastMarks(target, markList(m[0], m[1]));
                return super.m_7579_(stack, target, attacker);
            }
            boolean isHoly = rollHolyMark(p, stack);
            int newMarks = m[0] + 1;
            int newHoly  = m[1] + (isHoly ? 1 : 0);
            writeMarks(target, newMarks, newHoly, markDuration(stage));
            applyMarkParticle(p, target, isHoly);
            broadcastMarks(target, markList(newMarks, newHoly));
            // This fires only on the hit that reaches MAX_MARKS. Refresh hits return earlier, so
            // the telegraph effects are not reapplied.
            if (newMarks >= MAX_MARKS) onMaxStacksReached(p, target, newHoly);
        }
        return super.m_7579_(stack, target, attacker);
    }

    /** Two motes around the target's hitbox; the particle type shows
     *  the new mark's polarity. */
    private void applyMarkParticle(ServerPlayer p, LivingEntity target, boolean isHoly) {
        net.minecraft.core.particles.SimpleParticleType kind = isHoly ? ParticleTypes.f_123810_ : ParticleTypes.f_123746_;
        for (int i = 0; i < 2; i++) {
            // With two motes, the angles are 0 and π, placing them on opposite sides of the target
            // at radius 0.4.
            double a = Math.PI * 2.0 * i / 2.0;
            p.m_284548_().m_8767_(
                    kind,
                    target.m_20185_() + Math.cos(a) * 0.4,
                    target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_() + Math.sin(a) * 0.4,
                    1, 0.01, 0.01, 0.01, 0.0
            );
        }
    }

    /** Threshold crossing → telegraph. Particle burst plus a 5-second
     *  status effect for whichever polarity holds at least 60% of the
     *  marks (stronger at 80%). */
    private void onMaxStacksReached(ServerPlayer p, LivingEntity target, int holyCount) {
        // Example with holyCount=4: holyRatio=0.8 gives the holy effect at amplifier 2, and
        // unholyRatio=0.2 gives no unholy effect. A 3/2 split gives amplifier 1 for the majority
        // side only.
        float holyRatio   = holyCount / (float) MAX_MARKS;
        float unholyRatio = 1.0F - holyRatio;
        for (int i = 0; i < 2; i++) {
            double a = Math.PI * 2.0 * i / 2.0;
            p.m_284548_().m_8767_(
                    ParticleTypes.f_123810_,
                    target.m_20185_() + Math.cos(a) * 0.6,
                    target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_() + Math.sin(a) * 0.6,
                    1, 0.0, 0.02, 0.0, 0.0
            );
        }
        // Both checks use >= 0.6, and holyRatio + unholyRatio is 1, so at most one effect applies,
        // because the two ratios can never both reach 0.6.
        if (holyRatio >= 0.6F) target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 100, holyRatio >= 0.8F ? 2 : 1, false, false));
        if (unholyRatio >= 0.6F) target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 100, unholyRatio >= 0.8F ? 2 : 1, false, false));
    }

    /* ============================================================
       DETONATION — right-click in the air while aiming at a marked
       target, or right-click directly on it.
       ============================================================ */

    /** Right-click in air — searches up to {@link #DETONATE_RANGE}
     *  along the look ray for a marked hostile; falls through if none
     *  is found. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While the cooldown is running, the use fails at once, before any target search or hint.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        // On the client, the use is reported as consumed without doing anything. The server side
        // decides whether a detonation happens.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer sp) {
            LivingEntity marked = findMarkedTarget(sp);
            if (marked != null && detonate(sp, marked, stack)) {
                return InteractionResultHolder.m_19090_(stack);
            }
            // No detonation, but a hostile is being aimed at — show the
            // not-ready hint. With nothing aimed at, stay silent.
            if (!detonatedThisTick(sp)
                    && findAimedHostile(sp) != null) {
                hintNotReady(sp);
            }
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** Right-click on an entity — detonates when it is a hostile
     *  carrying {@link #MAX_MARKS} marks, passes otherwise. */
    @Override
    public net.minecraft.world.InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            // Non-hostile targets pass, so normal entity interaction still happens with allies or
            // neutrals.
            if (player.m_36335_().m_41519_(this)) return net.minecraft.world.InteractionResult.PASS;
            if (!WeaponTargeting.isHostile(player, target)) return net.minecraft.world.InteractionResult.PASS;
            return detonate(sp, target, stack) ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.PASS;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    /* ============================================================
       DETONATION CORE — both triggers funnel here.
       ============================================================ */

    /**
     * If the target is at MAX_MARKS, scrub them and fire the burst.
     *
     * @return {@code true} if the detonation fired, {@code false}
     *         if the target wasn't eligible or a detonation already
     *         fired this tick.
     */
    private boolean detonate(ServerPlayer player, LivingEntity target, ItemStack stack) {
        int[] m = readMarks(target);
        if (m[0] < MAX_MARKS) return false;
        // The eligibility check comes before the tick claim, so aiming at an unprimed target never
        // stamps the player. Only a real detonation blocks the other trigger path for the rest of
        // that tick.
        if (!claimDetonation(player)) {
            // Already detonated this game tick — don't fire a second burst.
            return false;
        }
        // Marks are cleared before the burst, and the holy count was captured in m beforehand. A
        // re-entrant hit during the damage loop therefore starts a fresh mark count instead of
        // re-detonating the spent one.
        clearMarks(target);
        broadcastMarksClear(target);
        triggerEclipse(player, target, m[1], stack);
        player.m_36335_().m_41524_(this, cooldownTicks(stack));
        return true;
    }

    /** Stage-3 picks the shorter cooldown. */
    private int cooldownTicks(ItemStack stack) {
        return LegendaryStage.of(stack) >= LegendaryStage.STAGE_ABSOLUTE
                ? COOLDOWN_TICKS_ABSOLUTE
                : COOLDOWN_TICKS;
    }

    /** True if this player already detonated during the current game
     *  tick; guards against both trigger paths firing for one use. */
    private static boolean detonatedThisTick(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        return tag.m_128441_(KEY_LAST_DETONATE)
                && tag.m_128454_(KEY_LAST_DETONATE)
                == player.m_9236_().m_46467_();
    }

    /** Stamp the current game-tick on the player. Returns {@code true}
     *  if the stamp was fresh (no detonate fired this tick yet); the
     *  caller is then authorized to fire the burst. Subsequent
     *  callers in the same tick see {@code false} and bail. */
    private static boolean claimDetonation(ServerPlayer player) {
        // Since this is a check-then-stamp on the same tick value, it returns true at most once
        // per player per game tick.
        if (detonatedThisTick(player)) return false;
        player.getPersistentData().m_128356_(KEY_LAST_DETONATE, player.m_9236_().m_46467_());
        return true;
    }

    /** Dark purple italic action-bar hint that the target isn't ready.
     *  Throttled by {@link #FAIL_HINT_INTERVAL}. */
    private static void hintNotReady(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        long last = tag.m_128454_(KEY_FAIL_HINT);
        // A stored 0 means no hint has been sent yet. A time earlier than the stored one (now <
        // last) does not suppress the hint, so a reset game clock cannot mute it. Example:
        // last=100 suppresses until now=130 inclusive, and the hint shows again at 131.
        if (last != 0L && now - last <= FAIL_HINT_INTERVAL && now >= last) return;
        tag.m_128356_(KEY_FAIL_HINT, now);
        player.m_5661_(
                Component.m_237110_("message.duality.eclipse_blade.not_ready", MAX_MARKS)
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC),
                true
        );
    }

    /* ============================================================
       BURST — full damage on the target, half on other hostiles in
       the radius.
       ============================================================ */

    /**
     * Fires the eclipse for the spent marks. Damage, radius and effects
     * scale with the holy/unholy ratio. Stage 2 adds the branch bonus
     * (Holy: wider radius and healing; Unholy: stronger unholy effect
     * and lifesteal). Stage 3 turns a near-even split into an
     * equilibrium burst using {@link #BURST_MULT_EQUILIBRIUM}.
     */
    private void triggerEclipse(ServerPlayer player, LivingEntity target, int holyCount, ItemStack stack) {
        int stage = LegendaryStage.of(stack);
        boolean holyStage2    = stage >= LegendaryStage.STAGE_ADVANCED && LegendaryStage.isHolyBranch(stack);
        boolean unholyStage2  = stage >= LegendaryStage.STAGE_ADVANCED && LegendaryStage.isUnholyBranch(stack);

        int    unholyCount   = MAX_MARKS - holyCount;
        float  holyRatio     = holyCount   / (float) MAX_MARKS;
        float  unholyRatio   = 1.0F - holyRatio;

        boolean fullAlign    = holyCount   == MAX_MARKS || unholyCount  == MAX_MARKS;
        // Stage 3: a split differing by at most one counts as equilibrium.
        boolean equilibrium  = stage >= LegendaryStage.STAGE_ABSOLUTE
                && Math.abs(holyCount - unholyCount) <= 1;

        // Examples: 5/0 gives 12×2=24 damage; 3/2 at stage 3 gives 12×1.75=21; 3/2 below stage 3
        // gives 12.
        float mult = equilibrium ? BURST_MULT_EQUILIBRIUM
                   : fullAlign  ? BURST_MULT_FULL_ALIGN
                   : 1.0F;
        float totalDmg = BASE_BURST_DMG * mult;
        // The radius is added to every side of the target's hitbox, not measured from its centre.
        // Examples: all-holy gives 4.0, all-unholy 2.0, equilibrium a fixed 4.5, and the stage-2
        // Holy branch adds 1.
        double radius    = equilibrium ? 4.5 : (2.0 + 2.0 * holyRatio);
        // Stage-2 Holy branch widens the radius.
        if (holyStage2) radius += 1.0;
        AABB area = target.m_20191_().m_82400_(radius);
        // The target is included here only if it passes isHostile, so the full-damage branch below
        // relies on that. Detonate paths reach this only for hostile targets, because m_6880_ and
        // selectAimedHostile both filter on it.
        java.util.List<LivingEntity> affected = target.m_9236_().m_6443_(
                LivingEntity.class, area,
                e -> WeaponTargeting.isHostile(player, e)
        );

        net.minecraft.world.damagesource.DamageSource src =
                player.m_9236_().m_269111_().m_269104_(target, player);
        float totalDamageDealt = 0.0F;
        for (LivingEntity e : affected) {
            // The heal totals below add up the nominal damage, not the damage actually taken after
            // armour or invulnerability.
            float dmg = (e == target) ? totalDmg : totalDmg * 0.5F;
            e.m_6469_(src, dmg);
            totalDamageDealt += dmg;
            // Holy effect, stronger on purer marks. Equilibrium applies
            // both effects at full strength.
            if (equilibrium || holyCount > 0) {
                // Example: holyCount=3 gives ratio 0.6, amplifier 1 and duration 40+60=100 ticks.
                // holyCount=1 gives ratio 0.2, amplifier 0 and 60 ticks.
                int amp = equilibrium ? 2 : (holyRatio >= 0.8F ? 2 : (holyRatio >= 0.5F ? 1 : 0));
                int dur = equilibrium ? 140 : (int) (40 + 100 * holyRatio);
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, dur, amp, false, false));
            }
            // Unholy effect; the Stage-2 Unholy branch raises its
            // amplifier by one.
            if (equilibrium || unholyCount > 0) {
                // Amplifier = unholyCount-1, plus 1 on the Unholy branch, clamped to 0..3.
                // Example: 5 unholy marks on the Unholy branch gives 5 before the clamp, so 3.
                int amp  = equilibrium ? 2 : Mth.m_14045_(unholyCount - 1 + (unholyStage2 ? 1 : 0), 0, 3);
                int dur  = equilibrium ? 140 : (int) (40 + 100 * unholyRatio);
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, dur, amp, false, false));
            }
        }

        // Stage-2 Holy branch heals the wielder on a mostly-holy (or
        // equilibrium) burst.
        if (holyStage2 && (equilibrium || holyRatio >= 0.6F)) {
            // Example: holyRatio 0.8 heals 2+3.2 = 5.2, so allies in the same box get 2.6.
            float heal = equilibrium ? 6.0F : (2.0F + (4.0F * holyRatio));
            player.m_5634_(heal);
            // Allies inside the blast area get half the heal.
            for (LivingEntity ally : target.m_9236_().m_6443_(LivingEntity.class, area,
                    e -> WeaponTargeting.isAlly(player, e))) {
                ally.m_5634_(heal * 0.5F);
            }
        }

        // Stage-2 Unholy branch returns a share of the damage dealt to
        // the wielder as healing.
        if (unholyStage2 && (equilibrium || unholyCount > 0) && totalDamageDealt > 0.0F) {
            // Example: 24 total damage dealt with 5 unholy marks gives 24×0.15×1.0 = 3.6 health.
            float lifesteal = totalDamageDealt * 0.15F * (equilibrium ? 1.0F : unholyRatio);
            player.m_5634_(lifesteal);
        }

        playDetonationSound(player, target, equilibrium, fullAlign, holyRatio);
        spawnDetonationVfx(player.m_284548_(), target, equilibrium, holyRatio, stage);
    }

    /* ---- Detonation auditory feedback ---- */

    private void playDetonationSound(ServerPlayer player, LivingEntity target,
                                     boolean equilibrium, boolean fullAlign, float holyRatio) {
        net.minecraft.sounds.SoundEvent ev = equilibrium
                ? ModSounds.ECLIPSE_DETONATE_BALANCE.get()
                : (holyRatio >= 0.5F
                ? ModSounds.ECLIPSE_DETONATE_HOLY.get()
                : ModSounds.ECLIPSE_DETONATE_UNHOLY.get());
        float vol = equilibrium ? 1.0F : (fullAlign ? 0.9F : 0.7F);
        float pitch = equilibrium ? 1.0F : (fullAlign ? 1.4F : 1.2F);
        player.m_9236_().m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ev, SoundSource.PLAYERS, vol, pitch
        );
    }

    /* ---- Detonation VFX ----
       A central flash, then a double helix for equilibrium, a pillar
       for a mostly-holy burst, or outward spokes for a mostly-unholy
       one. Stage 3 doubles the particle density. */

    private void spawnDetonationVfx(net.minecraft.server.level.ServerLevel level,
                                    LivingEntity target, boolean equilibrium,
                                    float holyRatio, int stage) {
        double cx = target.m_20185_();
        double cy = target.m_20186_();
        double cz = target.m_20189_();
        double midY = cy + target.m_20206_() * 0.5;
        // Stage 3 doubles every loop count and particle count below.
        int density = stage >= LegendaryStage.STAGE_ABSOLUTE ? 2 : 1;

        // FLASH.
        level.m_8767_(ParticleTypes.f_123747_, cx, midY, cz, 1, 0, 0, 0, 0.0);

        if (equilibrium) {
            // Equilibrium — two intertwined helix strands.
            int helixSteps = 16 * density;
            for (int i = 0; i < helixSteps; i++) {
                double a = Math.PI * 2.0 * i / helixSteps;
                double r = 1.1;
                level.m_8767_(ParticleTypes.f_123810_,
                        cx + Math.cos(a) * r,
                        midY + 0.25,
                        cz + Math.sin(a) * r,
                        1, -Math.sin(a) * 0.22, 0.0, Math.cos(a) * 0.22, 0.6);
                level.m_8767_(ParticleTypes.f_175827_,
                        cx + Math.cos(-a) * r,
                        midY - 0.25,
                        cz + Math.sin(-a) * r,
                        1, Math.sin(-a) * 0.22, 0.0, -Math.cos(-a) * 0.22, 0.6);
            }
            level.m_8767_(ParticleTypes.f_123815_, cx, midY, cz, 6 * density, 0.2, 0.2, 0.2, 0.05);
            return;
        }

        if (holyRatio >= 0.5F) {
            // Mostly holy — vertical pillar topped by a burst.
            int heightMotes = 8 * density;
            for (int i = 0; i < heightMotes; i++) {
                // Eight rungs 0.35 apart, about 2.8 blocks tall. At stage 3 there are 16 rungs,
                // about 5.6 blocks, and the top burst follows the height.
                double y = cy + i * 0.35;
                level.m_8767_(ParticleTypes.f_123810_, cx, y, cz, 2, 0.12, 0.02, 0.12, 0.02);
            }
            level.m_8767_(ParticleTypes.f_123815_, cx, cy + heightMotes * 0.35, cz,
                    8 * density, 0.25, 0.1, 0.25, 0.08);
        } else {
            // Mostly unholy — spokes flying outward along the ground.
            int spokes = 12 * density;
            for (int i = 0; i < spokes; i++) {
                double a = Math.PI * 2.0 * i / spokes;
                double vx = Math.cos(a) * 0.3;
                double vz = Math.sin(a) * 0.3;
                level.m_8767_(ParticleTypes.f_123745_, cx + Math.cos(a) * 0.4,
                        cy + 0.15, cz + Math.sin(a) * 0.4,
                        1, vx, 0, vz, 0.5);
                level.m_8767_(ParticleTypes.f_123799_, cx + Math.cos(a) * 1.2,
                        cy + 0.05, cz + Math.sin(a) * 1.2,
                        2, 0.15, 0, 0.15, 0.01);
            }
        }
    }

    /* ============================================================
       MARK BROADCAST — send the target's mark list to every client
       tracking it; a null list clears the marks.
       ============================================================ */

    private static void broadcastMarks(LivingEntity target, java.util.List<Boolean> marks) {
        // Sending happens only from the server. TRACKING_ENTITY reaches every client currently
        // tracking the target, and a null list means "clear".
        if (target.m_9236_().m_5776_()) return;
        com.rallavel.duality.network.ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> target),
                new com.rallavel.duality.network.BladeMarksSyncPacket(
                        target.m_19879_(), marks)
        );
    }

    private static void broadcastMarksClear(LivingEntity target) {
        broadcastMarks(target, null);
    }

    /** Rolls a mark's polarity. The base chance follows the wielder's
     *  active dual-state (only with a relic equipped); a Stage-2 branch
     *  skews it further. */
    private boolean rollHolyMark(ServerPlayer player, ItemStack stack) {
        // Without the capability, or without a relic equipped, the state stays null and the
        // neutral 50% chance is used.
        DualityState state = player.getCapability(DualityCapability.PLAYER_DUALITY_DATA)
                .map(d -> d.hasRelicEquipped() ? d.getActiveState() : null)
                .orElse(null);
        float holy;
        if (state == DualityState.HOLY) {
            holy = HOLY_ROLL_ALIGNED;
        } else if (state == DualityState.UNHOLY) {
            holy = 1.0F - HOLY_ROLL_ALIGNED;
        } else {
            holy = HOLY_ROLL_NEUTRAL;
        }
        // Stage-2 branch bias composes ON TOP of the dual-state bias;
        // the clamp keeps the chance within [0.05, 0.95].
        if (LegendaryStage.of(stack) == LegendaryStage.STAGE_ADVANCED) {
            if (LegendaryStage.isHolyBranch(stack))      holy += BRANCH_ROLL_BIAS;
            else if (LegendaryStage.isUnholyBranch(stack)) holy -= BRANCH_ROLL_BIAS;
        }
        // The clamp keeps both polarities possible. Example: the holy state (0.75) on a Holy
        // branch adds 0.15, giving 0.90, inside the clamp. Only stage exactly 2 applies the branch
        // bias, so stage 3 falls back to the plain state chance.
        return player.m_217043_().m_188501_() < Mth.m_14036_(holy, 0.05F, 0.95F);
    }

    /* ============================================================
       TARGET SELECTION — two patterns, two purposes:
       (1) marked-only — used by `findMarkedTarget` for detonate
       dispatch. Only fully marked hostiles are eligible.
       (2) aim-only — used by `findAimedHostile` for the fail-hint,
       whether the aimed hostile is marked or not.
       ============================================================ */

    /** @return the targeted entity if it's a hostile carrying
     *  {@link #MAX_MARKS} marks; {@code null} otherwise. */
    @Nullable
    private LivingEntity findMarkedTarget(ServerPlayer player) {
        return selectAimedHostile(player, target -> readMarks(target)[0] >= MAX_MARKS);
    }

    /** @return the targeted entity if it's any visible hostile
     *  (regardless of mark count); {@code null} when nothing aimable
     *  sits in the ray. Backs the {@code not_ready} fail-hint. */
    @Nullable
    private LivingEntity findAimedHostile(ServerPlayer player) {
        return selectAimedHostile(player, target -> true);
    }

    /**
     * Cast the player's look ray up to {@link #DETONATE_RANGE},
     * collect visible hostile candidates within range and let
     * {@link EclipseBladeTargeting#pick} choose among them.
     *
     * @param extra predicate AND'd into the candidate filter; lets
     *              marked-only and aim-only share the same pipeline.
     */
    @Nullable
    private LivingEntity selectAimedHostile(ServerPlayer player, java.util.function.Predicate<LivingEntity> extra) {
        Vec3 eye  = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 tip  = eye.m_82549_(look.m_82490_(DETONATE_RANGE));

        // Clamp the reach to the first block the look ray hits.
        BlockHitResult blockClip = player.m_9236_().m_45547_(
                new ClipContext(eye, tip, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player)
        );
        // The ray is cut at the first solid block, so entities behind a wall are not picked even
        // if line-of-sight passes.
        double reach = (blockClip.m_6662_() == HitResult.Type.MISS)
                ? DETONATE_RANGE
                : eye.m_82554_(blockClip.m_82450_());

        // The candidate box is the full range around the player. The ray geometry and the reach
        // cut are left to the picker, which also gets the unclipped range.
        AABB searchBox = player.m_20191_().m_82400_(DETONATE_RANGE);
        java.util.List<LivingEntity> raw = player.m_9236_().m_6443_(
                LivingEntity.class, searchBox,
                e -> WeaponTargeting.isHostile(player, e) && player.m_142582_(e) && extra.test(e)
        );
        if (raw.isEmpty()) return null;

        // Parallel lists (AABB + entity ref) for the picker.
        java.util.List<AABB> boxes    = new java.util.ArrayList<>(raw.size());
        java.util.List<LivingEntity> holders = new java.util.ArrayList<>(raw.size());
        for (LivingEntity e : raw) {
            boxes.add(e.m_20191_());
            holders.add(e);
        }

        int chosen = EclipseBladeTargeting.pick(eye, look, reach, DETONATE_RANGE, boxes);
        // NONE means no candidate was chosen. Any other index refers to the same
        // position in holders, which is why both lists are filled in one loop.
        return chosen == EclipseBladeTargeting.NONE ? null : holders.get(chosen);
    }

    /* ============================================================
       NAME OVERRIDE + TOOLTIP
       ============================================================ */

    /** {@inheritDoc} */
    @Override
    public Component m_7626_(ItemStack stack) {
        int stage = LegendaryStage.of(stack);
        // Stage 3 has a single title for both branches.
        if (stage >= LegendaryStage.STAGE_ABSOLUTE) {
            return Component.m_237115_("item.duality.eclipse_blade.stage3");
        }
        if (stage == LegendaryStage.STAGE_ADVANCED) {
            if (LegendaryStage.isHolyBranch(stack)) {
                return Component.m_237115_("item.duality.eclipse_blade.stage2.holy");
            }
            if (LegendaryStage.isUnholyBranch(stack)) {
                return Component.m_237115_("item.duality.eclipse_blade.stage2.unholy");
            }
        }
        return super.m_7626_(stack);
    }

    /** {@inheritDoc} Glint from Stage 2 onward. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return LegendaryStage.of(stack) >= LegendaryStage.STAGE_ADVANCED
                || super.m_5812_(stack);
    }

    /** {@inheritDoc} */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, java.util.List<Component> tooltip, TooltipFlag flag) {
        FactionWeaponTooltip.appendDualIdentity(tooltip, EquipmentRarity.LEGENDARY);
        int  stage      = LegendaryStage.of(stack);
        boolean absolute = stage >= LegendaryStage.STAGE_ABSOLUTE;
        // This must match cooldownTicks so the tooltip shows the cooldown actually applied.
        int  cooldown   = absolute ? COOLDOWN_TICKS_ABSOLUTE : COOLDOWN_TICKS;

        /* ---------------- Identity ---------------- */
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.title")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.stage",
                        stage, 3,
                        stageName(stack, stage))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.relic")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        /* ---------------- Lore ---------------- */
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.lore1")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.lore2")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        /* ---------------- Mark + charge model ---------------- */
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.marks.header",
                        MAX_MARKS)
                .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.marks.roll",
                        pct(HOLY_ROLL_ALIGNED), pct(HOLY_ROLL_ALIGNED),
                        pct(HOLY_ROLL_NEUTRAL), pct(HOLY_ROLL_NEUTRAL))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.marks.duration",
                        markDuration(stage) / 20)
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Stage-2 branch roll bias.
        if (stage == LegendaryStage.STAGE_ADVANCED && LegendaryStage.isHolyBranch(stack)) {
            tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.marks.bias_holy",
                            pct(BRANCH_ROLL_BIAS))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (stage == LegendaryStage.STAGE_ADVANCED && LegendaryStage.isUnholyBranch(stack)) {
            tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.marks.bias_unholy",
                            pct(BRANCH_ROLL_BIAS))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237119_());

        /* ---------------- Detonation loop ---------------- */
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.detonate.header",
                        MAX_MARKS,
                        plain(BASE_BURST_DMG),
                        String.format("%.1f", cooldown / 20.0))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.detonate.holy")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.detonate.unholy")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.detonate.full",
                        MAX_MARKS, plain(BURST_MULT_FULL_ALIGN))
                .m_130940_(ChatFormatting.GOLD));
        if (absolute) {
            tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.detonate.balance",
                            plain(BURST_MULT_EQUILIBRIUM))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.detonate.allies")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237119_());

        /* ---------------- Stage branch ---------------- */
        if (stage >= LegendaryStage.STAGE_ADVANCED && LegendaryStage.isHolyBranch(stack)) {
            tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.branch.holy")
                    .m_130940_(ChatFormatting.YELLOW));
        } else if (stage >= LegendaryStage.STAGE_ADVANCED && LegendaryStage.isUnholyBranch(stack)) {
            tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.branch.unholy")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        if (absolute) {
            tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.branch.absolute")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (stage >= LegendaryStage.STAGE_ADVANCED) tooltip.add(Component.m_237119_());

        /* ---------------- Passives ---------------- */
        tooltip.add(Component.m_237115_("item.duality.eclipse_blade.tooltip.passives.header")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.passives.edge_unholy",
                        pct(0.50F))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.passives.edge_holy",
                        pct(0.25F))
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.passives.harvest_holy",
                        pct(0.15F))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.passives.harvest_unholy",
                        plain(EclipseBladeEvents.HARVEST_UNHOLY_HEAL), MAX_MARKS)
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.duality.eclipse_blade.tooltip.passives.presence",
                        plain(6.0F))
                .m_130940_(ChatFormatting.GRAY));
    }

    /** Formats a float, dropping the fraction when it is a whole number. */
    private static String plain(float f) {
        // Example: 2.0 becomes "2" and 1.75 becomes "1.75".
        return f == Math.rint(f) ? String.valueOf((int) f) : String.valueOf(f);
    }

    /** Fraction 0..1 → whole percent 0..100. */
    private static int pct(float frac) {
        // Example: 0.15 becomes 15, rounded so float error does not turn it into 14.
        return Math.round(frac * 100.0F);
    }

    /** Stage subtitle used by the tooltip. */
    private static Component stageName(ItemStack stack, int stage) {
        if (stage >= LegendaryStage.STAGE_ABSOLUTE) {
            return Component.m_237115_("item.duality.eclipse_blade.stage3");
        }
        if (stage == LegendaryStage.STAGE_ADVANCED) {
            if (LegendaryStage.isHolyBranch(stack)) {
                return Component.m_237115_("item.duality.eclipse_blade.stage2.holy");
            }
            if (LegendaryStage.isUnholyBranch(stack)) {
                return Component.m_237115_("item.duality.eclipse_blade.stage2.unholy");
            }
        }
        return Component.m_237115_("item.duality.eclipse_blade");
    }
}
