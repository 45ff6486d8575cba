package com.rallavel.duality.item;

import com.rallavel.duality.alignment.DualityStateResolver;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.registry.ModSounds;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Aethernox — a Legendary bow whose shots follow the wielder's duality state.
 *
 * <p>A partial draw looses a bolt that applies light or void marks; a full draw
 * fires the charged shot of the current state (Judgement Lance, Abyssal
 * Execution or Equilibrium). At Stage 3 a charged shot also schedules a second
 * discharge and drops a pulsing field.
 *
 * Mark tracking: {@code persistentData} on the entity, checked via the
 * {@link LivingHurtEvent} listener.
 */
@Mod.EventBusSubscriber(modid = "duality")
public class AethernoxBowItem extends BowItem {

    // ---- draw + bolt tuning ----
    public static final int CHARGE_TICKS = 27;
    /** Draw ticks for a full charge at Stage 2+. */
    public static final int CHARGE_TICKS_RESONANT = 22;
    /** Below this draw the bolt is too weak to loose. */
    private static final float MIN_RELEASE_POWER = 0.1F;
    private static final double BOLT_BASE_DAMAGE = 3.2D;
    private static final float BOLT_VELOCITY = 3.0F;
    private static final float BOLT_INACCURACY = 0.4F;
    /** Power at/above which a bolt strikes as a crit. */
    private static final float BOLT_CRIT_POWER = 0.9F;
    /** Launch velocity of charged shots. */
    private static final float CHARGED_VELOCITY = 3.5F;

    // ---- Holy Bolt — Judgement Lance ----
    private static final double LANCE_BASE_DAMAGE = 4.5D;
    /** Lance pierces this many targets. */
    private static final int LANCE_PIERCE = 2;
    /** Bonus damage fraction per Light Chain mark the target wears. */
    private static final float JUDGEMENT_PER_MARK = 0.35F;
    /** Radius around the lance's target in which further enemies are branded. */
    private static final double BRAND_RADIUS = 8.0D;
    /** Max enemies branded by a lance below Stage 2. */
    private static final int BRAND_TARGETS = 5;
    /** Max enemies branded by a lance at Stage 2+. */
    private static final int BRAND_TARGETS_RESONANT = 7;

    // ---- Unholy Bolt — Abyssal Execution ----
    private static final double EXECUTION_BASE_DAMAGE = 5.0D;
    private static final int EXECUTION_PIERCE = 1;
    /** Ticks between the execution hit and the void detonation. */
    private static final int EXECUTION_DELAY = 40;
    /** Detonation damage per void mark. */
    private static final float EXECUTION_PER_MARK = 4.0F;
    /** Extra detonation damage per fraction of the target's missing health. */
    private static final float EXECUTION_MISSING_HEALTH_SCALE = 1.0F;

    // ---- Equilibrium Bolt — Reconciling Lance ----
    private static final double EQUILIBRIUM_BASE_DAMAGE = 4.0D;
    private static final int EQUILIBRIUM_PIERCE = 0;
    private static final float EQUILIBRIUM_UNMARKED_MULT = 1.25F;
    /** Reconcile collapse: damage per mark (light + void), scaled by how evenly the marks are split. */
    private static final float RECONCILE_PER_MARK = 5.5F;
    /** Lower bound of the even-split factor. */
    private static final float RECONCILE_FLOOR = 0.5F;

    // ---- evolution scaling ----
    /** Flat bonus damage added per Legendary stage above 1. */
    private static final double STAGE_DAMAGE_STEP = 0.6D;
    /** Maximum stacks per mark. */
    private static final int MAX_MARKS = 3;
    private static final int MARK_DURATION = 300; // 15 s
    /** Cooldown after a bolt, in ticks. */
    private static final int COOLDOWN_BOLT = 4;
    /** Cooldown after a charged shot, in ticks. */
    private static final int COOLDOWN_CHARGED = 25;
    /** Search range for the nearest aimed enemy. */
    private static final double CHAIN_RANGE = 20.0D;
    /**
     * Minimum dot product with the look direction for an enemy to count as
     * aimed at. 0.88 ≈ 28°.
     */
    private static final double AIM_CONE_COS = 0.88D;
    /** Server-side mark/arrow sweep interval, in ticks. */
    private static final int SWEEP_INTERVAL = 10;
    /** Arrows shot by this bow are discarded after this many ticks. */
    private static final int ARROW_LIFETIME_TICKS = 120;
    
    // ---- Stage 3 doctrines ----
    /** Ticks after a Stage 3 charged shot before the second discharge. */
    private static final int SECOND_DISCHARGE_DELAY = 24;
    /** Damage multiplier of the second discharge. */
    private static final float SECOND_DISCHARGE_MULT = 0.6F;
    /** Pulses of the field dropped by a Stage 3 charged shot. */
    private static final int FIELD_PULSES = 6;                 // 6 × 0.5 s = 3 s
    private static final int FIELD_PULSE_INTERVAL = 10;
    private static final double FIELD_RADIUS = 5.0D;
    private static final float FIELD_PULSE_DAMAGE = 1.5F;
    /** Field distance ahead of the player when no enemy is aimed at. */
    private static final double FIELD_ANCHOR_DISTANCE = 6.0D;
    /** Latest field generation per player; pulses of older fields stop. */
    private static final Map<UUID, Long> FIELD_GENERATION = new ConcurrentHashMap<>();
    /** Delayed actions by the server tick they are due at (a queued TickTask runs at the next task pass, not at its tick). */
    private static final Map<Runnable, Integer> DUE = new ConcurrentHashMap<>();

    // ---- arrow NBT keys ----
    public static final String TAG_ARROW = "aethernox_arrow";
    public static final String TAG_EXPIRE = "aethernox_expire";
    public static final String TAG_SHOT = "aethernox_shot";
    /** Bow's Legendary stage baked onto the arrow at loose time. */
    public static final String TAG_STAGE = "aethernox_stage";
    public static final String TAG_ALTERNATE = "duality_bow_alternate";
    /** {@link #TAG_SHOT} values. */
    public static final String SHOT_BOLT_LIGHT = "bolt_light";
    public static final String SHOT_BOLT_VOID = "bolt_void";
    public static final String SHOT_LANCE = "judgement_lance";
    public static final String SHOT_EXECUTION = "abyssal_execution";
    public static final String SHOT_EQUILIBRIUM = "equilibrium";

    // ---- persistent mark tags ----
    private static final String MARK_LIGHT = "duality_light_chain";
    private static final String MARK_VOID = "duality_void_mark";
    private static final String KEY_EXPIRE = "_expire";
    private static final String KEY_OWNER = "_owner";

    /** Charged-shot profile for each duality state. */
    enum BowState {
        HOLY(SHOT_LANCE, LANCE_BASE_DAMAGE, LANCE_PIERCE),
        UNHOLY(SHOT_EXECUTION, EXECUTION_BASE_DAMAGE, EXECUTION_PIERCE),
        BALANCED(SHOT_EQUILIBRIUM, EQUILIBRIUM_BASE_DAMAGE, EQUILIBRIUM_PIERCE);

        private final String shot;
        private final double baseDamage;
        private final int pierce;

        BowState(String shot, double baseDamage, int pierce) {
            this.shot = shot;
            this.baseDamage = baseDamage;
            this.pierce = pierce;
        }
    }

    public AethernoxBowItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_()
                .m_41503_(2048));
    }

    /** Draw ticks needed for a full charge; shorter from Stage 2. */
    public static int chargeTicks(ItemStack stack) {
        // Stage 2 and above draw in 22 ticks instead of 27.
        return LegendaryStage.of(stack) >= LegendaryStage.STAGE_ADVANCED ? CHARGE_TICKS_RESONANT : CHARGE_TICKS;
    }

    /** Draw progress 0..1 against this bow's charge time. */
    public static float drawProgress(ItemStack stack, int drawTicks) {
        // Clamped, so overdrawing past the charge time still reads 1.0.
        return Mth.m_14036_(drawTicks / (float) chargeTicks(stack), 0.0F, 1.0F);
    }

    private static float releasePower(float draw) {
        // Solving for thresholds, power 0.1 needs a draw of about 0.049 and crit power 0.9 needs
        // about 0.92. At 27 charge ticks that is about 25 ticks, so draws of 25–26 ticks loose
        // crit bolts that are still not charged.
        return (draw * draw + draw * 2.0F) / 3.0F;
    }
    private static double stageBonus(int stage) {
        // Stage 1 adds nothing. Stage 3 adds 2 × 0.6 = 1.2.
        return (stage - 1) * STAGE_DAMAGE_STEP;
    }

    /** Max enemies a lance brands: more from Stage 2. */
    private static int brandTargets(int stage) {
        return stage >= LegendaryStage.STAGE_ADVANCED ? BRAND_TARGETS_RESONANT : BRAND_TARGETS;
    }
    
    /** Maps the player's duality state to a bow state. */
    static BowState resolveState(Player player) {
        return switch (DualityStateResolver.resolve(player)) {
            case LIGHT -> BowState.HOLY;
            case DARK -> BowState.UNHOLY;
            case BALANCED -> BowState.BALANCED;
        };
    }

    // ------------------------------------------------------------------
    // Input: hold to draw, release to loose (no ammo required)
    // ------------------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        // While on cooldown, use fails and no draw starts.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(bow);
        }
        player.m_6672_(hand);
        if (!level.f_46443_) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.AETHERNOX_DRAW.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        }
        return InteractionResultHolder.m_19096_(bow);
    }

    @Override
    public void m_5929_(Level level, LivingEntity shooter, ItemStack bow, int remainingUseTicks) {
        super.m_5929_(level, shooter, bow, remainingUseTicks);
        if (level.f_46443_) return;
        // Runs only on the single tick where elapsed draw equals the charge time. Elapsed is 72000
        // minus the remaining ticks, so the ready sound and ring play once per draw, not on every
        // held tick.
        if (m_8105_(bow) - remainingUseTicks != chargeTicks(bow)) return;
        level.m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(),
                ModSounds.AETHERNOX_CHARGE_READY.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        if (level instanceof ServerLevel serverLevel && shooter instanceof Player player) {
            spawnDrawRing(serverLevel, player, resolveState(player));
        }
    }

    @Override
    public void m_5551_(ItemStack bow, Level level, LivingEntity shooterEntity, int remainingUseTicks) {
        if (level.f_46443_ || !(shooterEntity instanceof Player player)) return;
        // Rechecked on release, because the cooldown can begin while the bow is held.
        if (player.m_36335_().m_41519_(this)) return;
        float draw = drawProgress(bow, m_8105_(bow) - remainingUseTicks);
        // Power follows the vanilla bow curve (d² + 2d) / 3: a half draw gives (0.25 + 1) / 3 ≈
        // 0.42 and a full draw gives exactly 1.0.
        float power = releasePower(draw);
        // A release below 0.1 power returns before any cooldown, durability cost or ammo use.
        if (power < MIN_RELEASE_POWER) return; // taps of the draw don't loose

        // A full draw fires the charged shot.
        boolean charged = draw >= 1.0F;
        BowState state = resolveState(player);

        // Ammo is optional; without any the bow still fires a plain arrow.
        ItemStack ammo = player.m_6298_(bow);
        // Null means no ammo. buildArrow then creates a plain arrow and nothing is consumed.
        ItemStack payment = ammo.m_41619_() ? null : ammo;

        if (charged) {
            fireCharged(level, player, bow, state, payment);
        } else {
            fireBolt(level, player, bow, state, payment, power);
        }

        // Only paid ammo is consumed, and not in the mode the last flag check excludes. An emptied
        // stack is removed from the inventory.
        if (payment != null && !isFreeAmmo(payment) && !player.m_150110_().f_35937_) {
            payment.m_41774_(1);
            if (payment.m_41619_()) {
                player.m_150109_().m_36057_(payment);
            }
        }
        // Charged shots have a longer cooldown.
        player.m_36335_().m_41524_(this, charged ? COOLDOWN_CHARGED : COOLDOWN_BOLT);
        // Every loosed shot, bolt or charged, costs one durability.
        bow.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
    }

    /** Plain {@link ArrowItem}s are free ammo; other arrow items are consumed. */
    private static boolean isFreeAmmo(ItemStack ammo) {
        // Exact class match, so only the base arrow item is free. Subclasses such as tipped or
        // spectral arrows are consumed.
        return ammo.m_41720_().getClass() == ArrowItem.class;
    }

    @Override
    public int m_8105_(ItemStack bow) {
        return 72000; // hold as long as you like
    }

    // ---- normal bolts ----

    private void fireBolt(Level level, Player player, ItemStack bow, BowState state,
                          @Nullable ItemStack ammo, float power) {
        AbstractArrow bolt = buildArrow(level, player, bow, ammo, boltShot(bow, state),
                boltBaseDamage(bow));
        if (power >= BOLT_CRIT_POWER) {
            bolt.m_36762_(true); // strong draws loose critical bolts
        }
        bolt.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F,
                power * BOLT_VELOCITY, BOLT_INACCURACY);
        level.m_7967_(bolt);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F,
                1.0F / (level.m_213780_().m_188501_() * 0.4F + 1.2F) + power * 0.5F);
    }

    private static double boltBaseDamage(ItemStack bow) {
        return BOLT_BASE_DAMAGE + stageBonus(LegendaryStage.of(bow));
    }

    private static String boltShot(ItemStack bow, BowState state) {
        return switch (state) {
            case HOLY -> SHOT_BOLT_LIGHT;
            case UNHOLY -> SHOT_BOLT_VOID;
            case BALANCED -> {
                // Balanced: bolts alternate between light and void.
                CompoundTag tag = bow.m_41784_();
                // The next-shot flag is stored on the bow stack and flipped on every balanced
                // bolt, so the alternation survives between shots.
                boolean voidNext = tag.m_128471_(TAG_ALTERNATE);
                tag.m_128379_(TAG_ALTERNATE, !voidNext);
                yield voidNext ? SHOT_BOLT_VOID : SHOT_BOLT_LIGHT;
            }
        };
    }

    // ---- the charged shot ----

    private void fireCharged(Level level, Player player, ItemStack bow, BowState state,
                             @Nullable ItemStack ammo) {
        launchChargedShot(level, player, bow, state, ammo, 1.0F, null);
        playReleaseSound(level, player, state);
        if (level instanceof ServerLevel serverLevel) {
            spawnReleaseVfx(serverLevel, player, state, LegendaryStage.of(bow));
        }
        if (LegendaryStage.of(bow) >= LegendaryStage.STAGE_ABSOLUTE && level instanceof ServerLevel serverLevel) {
            // Stage 3: a delayed second discharge at reduced damage.
            scheduleSecondDischarge(serverLevel, player, bow, state);
            // Uses the same aim cone and 20-block range as the second discharge. Otherwise the
            // field lands 6 blocks along the look vector.
            LivingEntity anchorTarget = nearestAimed(player);
            Vec3 anchor = anchorTarget != null ? anchorTarget.m_20182_()
                    : player.m_20182_().m_82549_(player.m_20154_().m_82490_(FIELD_ANCHOR_DISTANCE));
            // Drop the field on the aimed enemy, or ahead of the player.
            scheduleField(serverLevel, player, state, anchor);
        }
    }

    /**
     * One discharge of the current state's charged shot. {@code mult} scales the shot's
     * damage; {@code toward}, when set, aims the shot at that entity instead of
     * along the player's look direction.
     */
    private void launchChargedShot(Level level, Player player, ItemStack bow, BowState state,
                                   @Nullable ItemStack ammo, float mult, @Nullable LivingEntity toward) {
        // Stage bonus is added before mult. A Stage 3 lance deals (4.5 + 1.2) × 1.0 = 5.7, and its
        // second discharge (4.5 + 1.2) × 0.6 = 3.42.
        double damage = (state.baseDamage + stageBonus(LegendaryStage.of(bow))) * mult;
        AbstractArrow shot = buildArrow(level, player, bow, ammo, state.shot, damage);
        shot.m_20242_(true);      // no gravity
        shot.m_36762_(true);      // charged shots are always critical
        shot.m_36767_((byte) state.pierce);
        if (toward == null) {
            shot.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, CHARGED_VELOCITY, 0.0F);
        } else {
            // The aimed shot starts at the eye and is sent toward the target's mid-height, with
            // zero inaccuracy.
            Vec3 origin = player.m_146892_();
            shot.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            shot.m_6686_(toward.m_20185_() - origin.f_82479_,
                    toward.m_20227_(0.5D) - origin.f_82480_,
                    toward.m_20189_() - origin.f_82481_, CHARGED_VELOCITY, 0.0F);
        }
        level.m_7967_(shot);
    }

    /**
     * Stage 3: after a short delay the bow fires another charged shot of the
     * same state at the nearest aimed enemy, if the player is still in the level.
     */
    private void scheduleSecondDischarge(ServerLevel level, Player player,
                                         ItemStack bow, BowState state) {
        var server = level.m_7654_();
        if (server == null) return;
        runAt(server.m_129921_() + SECOND_DISCHARGE_DELAY, () -> {
            // The stack, state and level are captured at release time. A changed duality state
            // during the delay does not change this shot.
            if (player.m_213877_() || player.m_9236_() != level) return;
            // Passes no ammo, so the second discharge is always a plain arrow. A null aimed target
            // falls back to the look direction.
            launchChargedShot(level, player, bow, state, null,
                    SECOND_DISCHARGE_MULT, nearestAimed(player));
            // Stage 1 is passed so the second burst uses normal density.
            spawnReleaseVfx(level, player, state, 1);
        });
    }

    // ------------------------------------------------------------------
    // Projectile effects — server-authoritative, via LivingHurtEvent
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onArrowHit(LivingHurtEvent event) {
        if (!(event.getSource().m_7640_() instanceof AbstractArrow shot)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        CompoundTag tag = shot.getPersistentData();
        // Only arrows from this bow carrying a shot type proceed. The owner must be a player, and
        // that player's marks are the ones read.
        if (!tag.m_128471_(TAG_ARROW) || !tag.m_128441_(TAG_SHOT)) return;

        LivingEntity target = event.getEntity();
        // Marks and damage are changed only on the server.
        if (target.m_9236_().f_46443_) return; // server rules only

        switch (tag.m_128461_(TAG_SHOT)) {
            case SHOT_BOLT_LIGHT -> onLightBolt(player, target);
            case SHOT_BOLT_VOID -> onVoidBolt(player, target);
            case SHOT_LANCE -> onJudgementLance(player, target, event, tag.m_128451_(TAG_STAGE));
            case SHOT_EXECUTION -> onAbyssalExecution(player, target, event);
            case SHOT_EQUILIBRIUM -> onEquilibrium(player, target, event);
            default -> { /* unknown shot type */ }
        }
    }

    /** Light bolt: light mark plus glowing. */
    private static void onLightBolt(Player player, LivingEntity target) {
        addMark(target, player, MARK_LIGHT, MARK_DURATION, MAX_MARKS);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, MARK_DURATION, 0, false, false));
        spawnPurificationVfx(target);
    }

    /**
     * Purification VFX: a column of particles from above the target down to
     * its feet, a small burst at mid-body and two chime sounds.
     */
    private static void spawnPurificationVfx(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        double x = target.m_20185_();
        double y = target.m_20186_();
        double z = target.m_20189_();
        double height = Math.max(1.8D, target.m_20206_());
        for (double up = height + 1.8D; up >= 0.0D; up -= 0.30D) {
            level.m_8767_(ParticleTypes.f_123810_, x, y + up, z, 1, 0.05D, 0.0D, 0.05D, 0.01D);
        }
        level.m_8767_(ParticleTypes.f_175827_, x, y + height * 0.5D, z,
                6, 0.25D, 0.4D, 0.25D, 0.02D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.8F, 1.8F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 0.4F, 2.0F);
    }

    /** Void bolt: void mark plus brief darkness. */
    private static void onVoidBolt(Player player, LivingEntity target) {
        addMark(target, player, MARK_VOID, MARK_DURATION, MAX_MARKS);
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
        spawnParticles(target, ParticleTypes.f_123746_, 8);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12404_,
                SoundSource.PLAYERS, 0.4F, 1.0F);
    }

    /** Judgement Lance: consumes light marks for bonus damage and brands up to {@link #brandTargets} nearby enemies. */
    private static void onJudgementLance(Player player, LivingEntity target, LivingHurtEvent event, int stage) {
        int marks = getMark(target, player, MARK_LIGHT);
        if (marks > 0) {
            // Each consumed light mark adds 35%: 3 marks multiply the hit by 2.05.
            event.setAmount(event.getAmount() * (1.0F + JUDGEMENT_PER_MARK * marks));
            clearMark(target, MARK_LIGHT);
            target.m_21195_(MobEffects.f_19619_);
        }
        // brand enemies around the target
        int maxBrands = brandTargets(stage);
        int brands = 0;
        for (LivingEntity near : target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(BRAND_RADIUS),
                e -> e != target && WeaponTargeting.isAutoTargetable(player, e))) {
            // Stops once the stage's limit is reached (5, or 7 at Stage 2+). Who gets branded
            // follows the level query's order, not distance.
            if (brands >= maxBrands) break;
            addMark(near, player, MARK_LIGHT, MARK_DURATION, MAX_MARKS);
            near.m_7292_(new MobEffectInstance(MobEffects.f_19619_, MARK_DURATION, 0, false, false));
            if (target.m_9236_() instanceof ServerLevel level) {
                drawChain(level, target, near); // the lance visibly leaps
            }
            brands++;
        }
        spawnParticles(target, ParticleTypes.f_123815_, 20);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 0.6F, 2.0F);
    }

    /**
     * Abyssal Execution: adds a void mark, applies darkness and weakness, and
     * detonates the void marks after {@link #EXECUTION_DELAY} ticks.
     */
    private static void onAbyssalExecution(Player player, LivingEntity target, LivingHurtEvent event) {
        // The void mark outlives the 40-tick detonation delay by 40 ticks, so the detonation still
        // finds it.
        addMark(target, player, MARK_VOID, MARK_DURATION + 40, MAX_MARKS);
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, EXECUTION_DELAY + 40, 0, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, EXECUTION_DELAY + 40, 0, false, false));
        spawnParticles(target, ParticleTypes.f_123746_, 25);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 0.6F, 0.3F);
        // Runs only if the target is still alive and not removed once the delay has passed.
        afterTicks(target, EXECUTION_DELAY, () -> detonateVoid(player, target));
    }

    /**
     * The Abyssal Execution's detonation. Payoff scales with the marks
     * AND the victim's missing health.
     */
    private static void detonateVoid(Player player, LivingEntity target) {
        // Marks are read when the detonation fires, not when the execution hits. Marks added
        // during the delay count, and marks consumed by a lance or collapse in between cancel the
        // detonation.
        int marks = getMark(target, player, MARK_VOID);
        if (marks <= 0) return;
        // The max(1, ...) keeps a zero max health from dividing by zero. At half health, missing
        // is 0.5.
        float missing = 1.0F - target.m_21223_() / Math.max(1.0F, target.m_21233_());
        // For 3 marks at half health: 4 × 3 × (1 + 0.5) = 18.
        float damage = EXECUTION_PER_MARK * marks * (1.0F + EXECUTION_MISSING_HEALTH_SCALE * missing);
        clearMark(target, MARK_VOID);
        target.m_21195_(MobEffects.f_216964_);
        spawnParticles(target, ParticleTypes.f_123799_, 20);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.9F, 0.4F);
        hurtLater(target, player, damage, 1);
    }

    /**
     * Equilibrium: a target wearing both marks collapses for reconcile damage;
     * otherwise the hit is boosted and the missing mark type is added.
     */
    private static void onEquilibrium(Player player, LivingEntity target, LivingHurtEvent event) {
        int light = getMark(target, player, MARK_LIGHT);
        int dark = getMark(target, player, MARK_VOID);
        if (light > 0 && dark > 0) {
            int total = light + dark;
            // The branch guarantees both counts are at least 1, so the divisor is never zero. An
            // even split gives 1.0. For light 3 and void 1: 1 - 2/3 ≈ 0.33.
            float even = 1.0F - Math.abs(light - dark) / (float) Math.max(light, dark);
            // The factor lies between the floor (0.5) and 1.0. Light 3 and void 1 gives 5.5 × 4 ×
            // 0.67 ≈ 14.7, while 2 + 2 gives 5.5 × 4 × 1.0 = 22.
            float damage = RECONCILE_PER_MARK * total * (RECONCILE_FLOOR + (1.0F - RECONCILE_FLOOR) * even);
            clearMark(target, MARK_LIGHT);
            clearMark(target, MARK_VOID);
            target.m_21195_(MobEffects.f_19619_);
            target.m_21195_(MobEffects.f_216964_);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, false));
            hurtLater(target, player, damage, 1);
            spawnParticles(target, ParticleTypes.f_123813_, 6);
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 1.0F, 0.5F);
        } else {
            // Bonus damage, then a void mark if light is present, otherwise a light mark.
            event.setAmount(event.getAmount() * EQUILIBRIUM_UNMARKED_MULT);
            addMark(target, player, light > 0 ? MARK_VOID : MARK_LIGHT, MARK_DURATION, MAX_MARKS);
            spawnParticles(target, ParticleTypes.f_123809_, 10);
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11699_,
                    SoundSource.PLAYERS, 0.5F, 1.6F);
        }
    }

    // ------------------------------------------------------------------
    // Scheduling + damage helpers
    // ------------------------------------------------------------------

    private static void runAt(int tick, Runnable action) {
        DUE.put(action, tick);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int now = event.getServer().m_129921_();
        DUE.entrySet().removeIf(e -> {
            if (e.getValue() > now) return false;
            e.getKey().run();
            return true;
        });
    }

    private static void afterTicks(LivingEntity target, int ticks, Runnable action) {
        var server = target.m_9236_().m_7654_();
        if (server == null) return;
        runAt(server.m_129921_() + ticks, () -> {
            // A target that died or was removed in the meantime gets no delayed action.
            if (target.m_6084_() && !target.m_213877_()) action.run();
        });
    }

    /**
     * Damage later. Invulnerability frames are cleared first so the delayed strike
     * still lands even if the victim was hit during the countdown.
     */
    private static void hurtLater(LivingEntity target, Player source, float amount, int ticksLater) {
        // Zero or negative damage schedules nothing.
        if (amount <= 0.0F) return;
        afterTicks(target, ticksLater, () -> {
            // Invulnerability ticks are reset right before the hit. Without this, a strike landing
            // inside another hit's i-frames would be absorbed.
            target.f_19802_ = 0;
            target.m_6469_(target.m_269291_().m_269104_(target, source), amount);
        });
    }

    // ------------------------------------------------------------------
    // Stage-3 field — pulses scheduled as server tick tasks
    // ------------------------------------------------------------------

    /**
     * Drops a field at {@code center} that pulses {@link #FIELD_PULSES} times,
     * damaging enemies inside and applying the effects of the state it was
     * dropped with.
     */
    private void scheduleField(ServerLevel level, Player player, BowState state, Vec3 center) {
        var server = level.m_7654_();
        if (server == null) return;
        // A new field takes a new generation; pulses of the older field stop.
        long generation = FIELD_GENERATION.merge(player.m_20148_(), 1L, Long::sum);
        pulseField(server, level, player, state, center, FIELD_PULSES, generation);
    }

    private void pulseField(MinecraftServer server, ServerLevel level, Player player,
                            BowState state, Vec3 center, int remaining, long generation) {
        if (remaining <= 0) {
            // Uses the two-argument remove, so the entry is dropped only if it still holds this
            // field's generation. An entry written by a newer field survives.
            FIELD_GENERATION.remove(player.m_20148_(), generation);
            return;
        }
        runAt(server.m_129921_() + FIELD_PULSE_INTERVAL, () -> {
            // A removed player, or one now in another level, ends the field and releases its
            // generation entry.
            if (player.m_213877_() || player.m_9236_() != level) {
                FIELD_GENERATION.remove(player.m_20148_(), generation);
                return;
            }
            // a newer field took over: this one stops.
            Long live = FIELD_GENERATION.get(player.m_20148_());
            // A missing entry also stops the field. That covers the player leaving, because the
            // branch above removes the entry.
            if (live == null || live != generation) return;
            applyFieldPulse(level, player, state, center);
            pulseField(server, level, player, state, center, remaining - 1, generation);
        });
    }

    private void applyFieldPulse(ServerLevel level, Player player, BowState state, Vec3 center) {
        double radiusSqr = FIELD_RADIUS * FIELD_RADIUS;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                AABB.m_165882_(center, FIELD_RADIUS * 2, FIELD_RADIUS * 2, FIELD_RADIUS * 2),
                e -> WeaponTargeting.isAutoTargetable(player, e))) {
            // The level query uses a box. This distance check on the bounding-box centre trims it
            // to a sphere of FIELD_RADIUS, so box corners are not hit.
            if (foe.m_20191_().m_82399_().m_82557_(center) > radiusSqr) continue;
            // Each pulse, every 10 ticks, must land even when the foe was just hit by something
            // else.
            foe.f_19802_ = 0; // keep ticking even inside i-frames
            foe.m_6469_(foe.m_269291_().m_269104_(foe, player), FIELD_PULSE_DAMAGE);
            switch (state) {
                case HOLY -> foe.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
                case UNHOLY -> foe.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
                case BALANCED -> {
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false));
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
                }
            }
        }
        spawnFieldVfx(level, state, center);
    }

    // ------------------------------------------------------------------
    // Release VFX — pure ServerLevel.m_8767_, no new packets
    // ------------------------------------------------------------------

    /**
     * Particle burst around the shooter on a charged release, shaped by the
     * state. Stage 3 doubles the density.
     */
    private static void spawnReleaseVfx(ServerLevel level, Player player, BowState state, int stage) {
        double cx = player.m_20185_();
        double cy = player.m_20186_();
        double cz = player.m_20189_();
        // Stage 3 doubles every count below. Second discharges pass stage 1, so they stay at
        // single density.
        int density = stage >= LegendaryStage.STAGE_ABSOLUTE ? 2 : 1;
        // central flash
        level.m_8767_(ParticleTypes.f_123747_, cx, cy + 1.0D, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        switch (state) {
            case HOLY -> {
                int pillars = 8 * density;
                for (int i = 0; i < pillars; i++) {
                    double a = 2.0D * Math.PI * i / pillars;
                    double x = cx + Math.cos(a) * 2.5D;
                    double z = cz + Math.sin(a) * 2.5D;
                    for (int s = 0; s < 8; s++) {
                        level.m_8767_(ParticleTypes.f_123810_, x, cy + 6.0D - s * 0.7D, z,
                                1, 0.03D, 0.0D, 0.03D, -0.35D);
                    }
                }
                level.m_8767_(ParticleTypes.f_123815_, cx, cy + 0.2D, cz, 6 * density, 0.4D, 0.05D, 0.4D, 0.02D);
            }
            case UNHOLY -> {
                int bursts = 14 * density;
                for (int i = 0; i < bursts; i++) {
                    double a = 2.0D * Math.PI * i / bursts;
                    double dx = Math.cos(a);
                    double dz = Math.sin(a);
                    level.m_8767_(ParticleTypes.f_123745_, cx + dx * 4.0D, cy + 0.15D, cz + dz * 4.0D,
                            1, -dx * 0.35D, 0.0D, -dz * 0.35D, 0.5D);
                    level.m_8767_(ParticleTypes.f_123746_, cx + dx * 2.5D, cy + 0.1D, cz + dz * 2.5D,
                            1, -dx * 0.25D, 0.0D, -dz * 0.25D, 0.4D);
                }
                level.m_8767_(ParticleTypes.f_123799_, cx, cy + 0.05D, cz, 8 * density, 0.6D, 0.0D, 0.6D, 0.01D);
            }
            case BALANCED -> {
                // Two spirals: one rising, one descending in the opposite direction.
                int turns = 24 * density;
                for (int i = 0; i < turns; i++) {
                    // The angle spans 4π, so each spiral makes two full turns while rising or
                    // falling 2.6 blocks.
                    double a = 4.0D * Math.PI * i / turns;
                    double y = cy + 2.6D * i / turns;
                    level.m_8767_(ParticleTypes.f_123810_, cx + Math.cos(a) * 1.3D, y,
                            cz + Math.sin(a) * 1.3D, 1, -Math.sin(a) * 0.18D, 0.06D, Math.cos(a) * 0.18D, 0.5D);
                    level.m_8767_(ParticleTypes.f_175827_, cx + Math.cos(-a) * 1.3D, cy + 2.6D - 2.6D * i / turns,
                            cz + Math.sin(-a) * 1.3D, 1, Math.sin(-a) * 0.18D, -0.06D,
                            -Math.cos(-a) * 0.18D, 0.5D);
                }
            }
        }
    }

    private static void spawnFieldVfx(ServerLevel level, BowState state, Vec3 center) {
        switch (state) {
            case HOLY -> {
                for (int i = 0; i < 10; i++) {
                    double a = 2.0D * Math.PI * i / 10;
                    level.m_8767_(ParticleTypes.f_123810_,
                            center.f_82479_ + Math.cos(a) * FIELD_RADIUS * 0.7D, center.f_82480_ + 4.0D,
                            center.f_82481_ + Math.sin(a) * FIELD_RADIUS * 0.7D,
                            1, 0.05D, 0.0D, 0.05D, -0.3D);
                }
            }
            case UNHOLY -> {
                for (int i = 0; i < 10; i++) {
                    double a = 2.0D * Math.PI * i / 10;
                    double dx = Math.cos(a);
                    double dz = Math.sin(a);
                    level.m_8767_(ParticleTypes.f_123745_, center.f_82479_ + dx * FIELD_RADIUS, center.f_82480_ + 0.15D,
                            center.f_82481_ + dz * FIELD_RADIUS, 1, -dx * 0.25D, 0.0D, -dz * 0.25D, 0.4D);
                }
            }
            case BALANCED -> {
                for (int i = 0; i < 12; i++) {
                    double a = 2.0D * Math.PI * i / 12;
                    level.m_8767_(ParticleTypes.f_123810_, center.f_82479_ + Math.cos(a) * 1.6D, center.f_82480_ + 1.4D,
                            center.f_82481_ + Math.sin(a) * 1.6D, 1, -Math.sin(a) * 0.15D, 0.0D, Math.cos(a) * 0.15D, 0.4D);
                    level.m_8767_(ParticleTypes.f_175827_, center.f_82479_ + Math.cos(-a) * 1.6D, center.f_82480_ + 0.6D,
                            center.f_82481_ + Math.sin(-a) * 1.6D,
                            1, Math.sin(-a) * 0.15D, 0.0D, -Math.cos(-a) * 0.15D, 0.4D);
                }
            }
        }
    }

    private static ParticleOptions statePrimary(BowState state) {
        return switch (state) {
            case HOLY -> ParticleTypes.f_123810_;
            case UNHOLY -> ParticleTypes.f_123746_;
            case BALANCED -> ParticleTypes.f_123809_;
        };
    }

    // ------------------------------------------------------------------
    // Arrow construction — the state + legendary stage ride on the entity
    // ------------------------------------------------------------------

    private static AbstractArrow buildArrow(Level level, Player player, ItemStack bow, @Nullable ItemStack ammo,
                                            String shot, double baseDamage) {
        // Arrow items build their own projectile; otherwise a plain arrow is used.
        AbstractArrow arrow = (ammo != null && ammo.m_41720_() instanceof ArrowItem arrowItem)
                ? arrowItem.m_6394_(level, ammo, player)
                : new Arrow(level, player);
        arrow.m_36781_(baseDamage);
        applyBowEnchantments(arrow, bow);
        // Shots can never be picked up, so free ammo cannot be farmed from them.
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        CompoundTag tag = arrow.getPersistentData();
        tag.m_128379_(TAG_ARROW, true);
        // The expiry is in game time and is read by the player-tick sweep, which discards the
        // arrow after 120 ticks.
        tag.m_128356_(TAG_EXPIRE, level.m_46467_() + ARROW_LIFETIME_TICKS);
        tag.m_128359_(TAG_SHOT, shot);
        // The stage is stored on the arrow so the lance's brand count uses the stage at release,
        // whatever happens to the bow later.
        tag.m_128405_(TAG_STAGE, LegendaryStage.of(bow));
        return arrow;
    }

    private static void applyBowEnchantments(AbstractArrow arrow, ItemStack bow) {
        int power = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
        // Power level 3 adds 3 × 0.5 + 0.5 = 2.0 on top of the stage-scaled base.
        if (power > 0) arrow.m_36781_(arrow.m_36789_() + power * 0.5D + 0.5D);
        int punch = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
        if (punch > 0) arrow.m_36735_(punch);
        if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, bow) > 0) arrow.m_20254_(100);
    }

    // ------------------------------------------------------------------
    // Charged-shot targeting — nearest AIMED enemy, not nearest enemy
    // ------------------------------------------------------------------

    /**
     * Auto-targetable entities inside {@code range} and within the aim cone,
     * nearest first. An entity outside the cone is never a candidate,
     * regardless of distance.
     */
    private static List<LivingEntity> aimedEnemies(Player player, double range, int max) {
        Vec3 eye = player.m_146892_();
        // Candidates come from a box of the given range around the player. They are filtered by
        // the aim cone and sorted by squared distance from the eye.
        return player.m_9236_().m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(range),
                        e -> WeaponTargeting.isAutoTargetable(player, e)
                                && WeaponTargeting.isInLookCone(player, e, AIM_CONE_COS))
                .stream()
                .sorted(Comparator.comparingDouble(e -> e.m_20238_(eye)))
                .limit(max)
                .toList();
    }

    @Nullable
    private static LivingEntity nearestAimed(Player player) {
        List<LivingEntity> aimed = aimedEnemies(player, CHAIN_RANGE, 1);
        return aimed.isEmpty() ? null : aimed.get(0);
    }

    // ------------------------------------------------------------------
    // Mark maintenance sweep — particles + lifetime
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        boolean armed = player.m_21205_().m_41720_() instanceof AethernoxBowItem
                        || player.m_21206_().m_41720_() instanceof AethernoxBowItem;

        if (player.m_9236_().f_46443_) {
            // Client-side aura while either hand holds the bow.
            if (armed && player.f_19797_ % 8 == 0) {
                double ox = (player.m_217043_().m_188500_() - 0.5D) * 0.8D;
                double oy = player.m_217043_().m_188500_();
                double oz = (player.m_217043_().m_188500_() - 0.5D) * 0.8D;
                player.m_9236_().m_7106_(ParticleTypes.f_123811_,
                        player.m_20185_() + ox, player.m_20186_() + 1.2D + oy, player.m_20189_() + oz,
                        1.0D, 0.08D, 0.70D);
                if (player.m_217043_().m_188501_() < 0.15F) {
                    player.m_9236_().m_7106_(ParticleTypes.f_123810_,
                            player.m_20185_() + ox * 0.5D, player.m_20186_() + 1.2D + oy * 0.5D, player.m_20189_() + oz * 0.5D,
                            0.0D, 0.01D, 0.0D);
                }
            }
            return;
        }
        // The sweep runs every 10 ticks, so an arrow can outlive its expiry by up to 9 ticks. Any
        // player's tick sweeps, whether or not they hold the bow.
        if (player.f_19797_ % SWEEP_INTERVAL != 0) return;
        ServerLevel level = (ServerLevel) player.m_9236_();

        // Show this player's marks above marked non-player entities.
        if (armed) {
            for (LivingEntity enemy : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(40.0D), e -> e.m_6084_() && !(e instanceof Player))) {
                if (getMark(enemy, player, MARK_LIGHT) > 0) {
                    level.m_8767_(ParticleTypes.f_123810_, enemy.m_20185_(),
                            enemy.m_20186_() + enemy.m_20206_() + 0.5D, enemy.m_20189_(), 2, 0.15D, 0.15D, 0.15D, 0.0D);
                }
                if (getMark(enemy, player, MARK_VOID) > 0) {
                    level.m_8767_(ParticleTypes.f_123746_, enemy.m_20185_(),
                            enemy.m_20186_() + enemy.m_20206_() + 0.3D, enemy.m_20189_(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
                }
            }
        }

        // Arrow cleanup: trail for flying arrows, discard expired or grounded ones.
        long now = level.m_46467_();
        for (AbstractArrow arrow : level.m_6443_(AbstractArrow.class,
                player.m_20191_().m_82400_(64.0D),
                a -> a.getPersistentData().m_128471_(TAG_ARROW))) {
            // Arrows are discarded once expired or grounded, so they never stay stuck in the
            // world.
            if (now >= arrow.getPersistentData().m_128454_(TAG_EXPIRE) || arrow.m_20096_()) {
                arrow.m_146870_();
                continue;
            }
            level.m_8767_(ParticleTypes.f_175827_, arrow.m_20185_(),
                    arrow.m_20186_(), arrow.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    // ------------------------------------------------------------------
    // Mark tracking (owner-aware, self-expiring)
    // ------------------------------------------------------------------

    private static int getMark(LivingEntity entity, Player owner, String key) {
        CompoundTag tag = entity.getPersistentData();
        if (entity.m_9236_().m_46467_() >= tag.m_128454_(key + KEY_EXPIRE)) return 0;
        if (!tag.m_128403_(key + KEY_OWNER)) return 0;
        // Marks belong to one player. Another player's stacks read as 0 here, so they neither pay
        // out nor show up for that player.
        if (!tag.m_128342_(key + KEY_OWNER).equals(owner.m_20148_())) return 0; // not your mark
        return tag.m_128451_(key);
    }

    /**
     * Overwrites the stack count, owner and expiry together, so the three keys always describe the
     * same mark.
     */
    private static void setMark(LivingEntity entity, Player owner, String key, int stacks, int duration) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128405_(key, stacks);
        tag.m_128362_(key + KEY_OWNER, owner.m_20148_());
        tag.m_128356_(key + KEY_EXPIRE, entity.m_9236_().m_46467_() + duration);
    }

    private static void addMark(LivingEntity entity, Player owner, String key, int duration, int maxStacks) {
        // A mark that is expired or owned by another player counts as 0. Adding therefore restarts
        // at 1 stack and takes ownership. The count caps at maxStacks and every add resets the
        // expiry.
        setMark(entity, owner, key, Math.min(getMark(entity, owner, key) + 1, maxStacks), duration);
    }

    /**
     * Clears whatever mark is present regardless of owner. Callers first read the count through
     * getMark with their own player.
     */
    private static void clearMark(LivingEntity entity, String key) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128473_(key);
        tag.m_128473_(key + KEY_EXPIRE);
        tag.m_128473_(key + KEY_OWNER);
    }

    // ------------------------------------------------------------------
    // Effects
    // ------------------------------------------------------------------

    /** Each state has its own release sound. */
    private void playReleaseSound(Level level, Player player, BowState state) {
        SoundEvent sound = switch (state) {
            case HOLY -> ModSounds.AETHERNOX_HOLY_RELEASE.get();
            case UNHOLY -> ModSounds.AETHERNOX_UNHOLY_RELEASE.get();
            case BALANCED -> ModSounds.AETHERNOX_BALANCE_RELEASE.get();
        };
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** A particle ring around the shooter at full draw — server-broadcast particles. */
    private static void spawnDrawRing(ServerLevel level, Player player, BowState state) {
        ParticleOptions ring = statePrimary(state);
        int points = 20;
        for (int i = 0; i < points; i++) {
            double angle = 2.0D * Math.PI * i / points;
            level.m_8767_(ring, player.m_20185_() + Math.cos(angle) * 2.0D, player.m_20186_() + 0.5D,
                    player.m_20189_() + Math.sin(angle) * 2.0D, 1, 0.0D, 0.05D, 0.0D, 0.0D);
        }
    }

    private static void spawnParticles(LivingEntity entity, ParticleOptions particle, int count) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(particle, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0D,
                    entity.m_20189_(), count, 0.2D, 0.2D, 0.2D, 0.05D);
        }
    }

    /**
     * A line of particles between the eyes of two entities, spawned by the
     * server so every watching client sees it.
     */
    private static void drawChain(ServerLevel level, LivingEntity from, LivingEntity to) {
        Vec3 a = from.m_146892_();
        Vec3 b = to.m_146892_();
        Vec3 dir = b.m_82546_(a).m_82541_();
        double length = a.m_82554_(b);
        // About one particle per 0.55 blocks, clamped to 1..32 steps. A 10-block chain gives 19
        // steps, so 20 particles including both ends.
        int steps = Math.max(1, Math.min(32, (int) Math.ceil(length / 0.55D)));
        for (int i = 0; i <= steps; i++) {
            double d = length * i / steps;
            level.m_8767_(ParticleTypes.f_123810_, a.f_82479_ + dir.f_82479_ * d,
                    a.f_82480_ + dir.f_82480_ * d, a.f_82481_ + dir.f_82481_ * d, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    // ------------------------------------------------------------------
    // Tooltip / item identity — driven by the Legendary stage
    // ------------------------------------------------------------------

    @Override
    public Component m_7626_(ItemStack stack) {
        int stage = LegendaryStage.of(stack);
        if (stage >= LegendaryStage.STAGE_ABSOLUTE) return Component.m_237115_("item.duality.aethernox_bow.stage3");
        if (stage == LegendaryStage.STAGE_ADVANCED) return Component.m_237115_("item.duality.aethernox_bow.stage2");
        return super.m_7626_(stack);
    }

    /** Stage 2+ bows have the enchantment glint. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return LegendaryStage.of(stack) >= LegendaryStage.STAGE_ADVANCED || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        FactionWeaponTooltip.appendDualIdentity(tooltip, EquipmentRarity.LEGENDARY);
        int stage = LegendaryStage.of(stack);
        // Shown with two decimals: 27 ticks → 1.35 s, 22 ticks → 1.10 s.
        String seconds = String.format("%.2f", chargeTicks(stack) / 20.0D);
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.title")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.stage",
                        stage, LegendaryStage.STAGE_ABSOLUTE, stageName(stage))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.lore1")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.lore2")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.bolt.header")
                .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.bolt.draw")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.bolt.holy",
                        (int) BOLT_BASE_DAMAGE)
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.bolt.unholy",
                        (int) BOLT_BASE_DAMAGE)
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.bolt.balanced")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.charged.header",
                        seconds, String.format("%.2f", 1.25D))
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.charged.holy",
                        MAX_MARKS, pct(JUDGEMENT_PER_MARK),
                        brandTargets(stage))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.charged.unholy",
                        2, String.format("%.1f", 2.0D))
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.charged.balanced")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.charged.requires")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.charged.aim")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.quiver")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.duality.aethernox_bow.tooltip.quiver.detail")
                .m_130940_(ChatFormatting.GRAY));
        if (stage >= LegendaryStage.STAGE_ADVANCED) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.forge.resonant",
                            seconds, BRAND_TARGETS_RESONANT)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (stage >= LegendaryStage.STAGE_ABSOLUTE) {
            tooltip.add(Component.m_237110_("item.duality.aethernox_bow.tooltip.forge.eternal",
                            String.format("%.1f", FIELD_PULSES / 2.0D), plain(FIELD_RADIUS))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    private static int pct(float fraction) {
        return Math.round(fraction * 100.0F);
    }

    /** Formats whole numbers without a decimal point: 4.0 → 4, 1.5 → 1.5. */
    private static String plain(double value) {
        // Whole values print without a decimal point, so the field radius 5.0 prints as 5.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static Component stageName(int stage) {
        if (stage >= LegendaryStage.STAGE_ABSOLUTE) return Component.m_237115_("item.duality.aethernox_bow.stage3");
        if (stage == LegendaryStage.STAGE_ADVANCED) return Component.m_237115_("item.duality.aethernox_bow.stage2");
        return Component.m_237115_("item.duality.aethernox_bow");
    }
}
