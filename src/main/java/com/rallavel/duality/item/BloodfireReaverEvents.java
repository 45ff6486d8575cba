package com.rallavel.duality.item;

import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.element.ElementApplication;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side runtime for {@link BloodfireReaverItem}: the kill-driven
 * Seething buildup, the periodic attack-speed reconcile, and the delayed
 * Phantom follow-up.
 *
 * <ul>
 *   <li><b>Stacks</b> go through {@link WeaponStacks}.</li>
 *   <li><b>Attack-speed bonus</b> is reconciled by value into a single
 *       fixed modifier id instead of ever duplicating a modifier.</li>
 *   <li><b>Phantom</b> is a delayed follow-up scheduled for a target and
 *       resolved 3 ticks later by entity id; it requires that exact entity
 *       to still be alive and within reach at resolve, and never
 *       re-targets.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class BloodfireReaverEvents {

    /** Reconcile cadence in ticks. */
    private static final int RECONCILE_INTERVAL = 5;

    /** Fixed identity for the Seething speed modifier. */
    private static final UUID SPEED_ID =
            UUID.fromString("df3a71c8-6b25-4e09-a4d1-90e7c3b58f26");
    private static final String SPEED_NAME = "Bloodfire seething";

    /** NBT: armed Phantom follow-up {@code {id, at}} (game time). */
    private static final String PENDING_TARGET = "id";
    private static final String PENDING_AT     = "at";

    /** Ability id the Phantom follow-up's element application is attributed to. */
    private static final ResourceLocation PHANTOM_ABILITY =
            new ResourceLocation("duality", "bloodfire_phantom");

    /** Entity NBT key marking a victim whose kill already credited Momentum. */
    public static final String KEY_CREDITED = "duality_bloodfire_credited";

    private BloodfireReaverEvents() {}

    // ════════════════════════════════════════════════════════════════════
    //  Hand / stack / speed helpers
    // ════════════════════════════════════════════════════════════════════

    /** Return the Bloodfire stack wielded in the player's hands, if any. */
    public static ItemStack held(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof BloodfireReaverItem) return stack;
        }
        return ItemStack.f_41583_;
    }

    public static int seething(Player player) {
        return WeaponStacks.stacks(player, "duality_bloodfire_seething",
                player.m_20148_(), player.m_9236_().m_46467_());
    }

    public static int phantom(Player player) {
        return WeaponStacks.stacks(player, "duality_bloodfire_phantom",
                player.m_20148_(), player.m_9236_().m_46467_());
    }

    /**
     * Reconcile the Seething attack-speed modifier to the current stack
     * count. Reconciliation is value-based — it swaps out a stale modifier
     * only when the wanted value changed, and never duplicates.
     */
    static void reconcileSpeed(Player player, int stacks) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22283_);
        if (attr == null) return;
        double wanted = BloodfireReaverItem.attackSpeedBonus(stacks);
        AttributeModifier current = attr.m_22111_(SPEED_ID);
        if (wanted <= 0.0) {
            if (current != null) attr.m_22120_(SPEED_ID);
            return;
        }
        if (current != null) {
            // The existing modifier is kept when the value is exactly the same, so the attribute
            // is not rebuilt on every 5-tick reconcile.
            if (Double.compare(current.m_22218_(), wanted) == 0) return;
            attr.m_22120_(SPEED_ID);
        }
        // MULTIPLY_TOTAL scales the final attack speed, so a value of 0.2 gives 20 % faster
        // swings.
        attr.m_22118_(new AttributeModifier(SPEED_ID, SPEED_NAME,
                wanted, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** Arm the Phantom follow-up for {@code target}. */
    static void schedule(ServerPlayer player, LivingEntity target, long now) {
        CompoundTag pending = new CompoundTag();
        pending.m_128405_(PENDING_TARGET, target.m_19879_());
        // The due time is always three ticks from now. tryDeliver waits while the delay is 1 to 3
        // ticks, and resolves it once it is zero or below.
        pending.m_128356_(PENDING_AT, now + BloodfireReaverItem.PHANTOM_DELAY);
        // There is one pending slot per player, so scheduling again overwrites a follow-up that
        // has not resolved yet.
        player.getPersistentData().m_128365_("duality_bloodfire_pending", pending);
    }

    // ════════════════════════════════════════════════════════════════════
    //  Per-tick maintenance — clear + reconcile + pending delivery
    // ════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Delivery lives on the 1-tick cadence so the due-tick is never
        // skipped by the reconcile throttle.
        if (player.getPersistentData().m_128441_("duality_bloodfire_pending")) {
            tryDeliver(player);
        }

        // The speed reconcile and the stack clearing run only every 5th tick of the player's tick
        // count.
        if (player.f_19797_ % RECONCILE_INTERVAL != 0) return;

        if (held(player).m_41619_()) {
            // Losing the weapon ends every Bloodfire buildup and
            // immediately returns the base attack speed.
            if (seething(player) > 0) {
                WeaponStacks.clear(player, "duality_bloodfire_seething", player.m_20148_());
            }
            if (phantom(player) > 0) {
                WeaponStacks.clear(player, "duality_bloodfire_phantom", player.m_20148_());
            }
            // The speed modifier is reconciled to zero even if no stacks were cleared, so a
            // leftover modifier is removed once the weapon is gone.
            reconcileSpeed(player, 0);
        } else {
            reconcileSpeed(player, seething(player));
        }
    }

    /**
     * Resolve the armed Phantom follow-up, if it is due and still valid.
     * ALWAYS consumes the pending marker when due (hit, dead, gone, or
     * out of reach) — a follow-up never re-targets and never waits.
     */
    private static void tryDeliver(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag pending = data.m_128469_("duality_bloodfire_pending");
        long now = player.m_9236_().m_46467_();
        long due = pending.m_128454_(PENDING_AT);
        // Wait for the due tick; a marker more than 3 ticks ahead is
        // treated as stale and resolved right away.
        if (due - now > 0L && due - now <= BloodfireReaverItem.PHANTOM_DELAY) return;

        int id = pending.m_128451_(PENDING_TARGET);
        // The marker is removed before the target checks, so every early return below still
        // consumes it.
        data.m_128473_("duality_bloodfire_pending");

        // The lookup goes by numeric entity id, so only that exact entity in this level can be
        // hit.
        Entity entity = player.m_284548_().m_6815_(id);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) return;
        // The player never hits themself with the follow-up.
        if (target == player) return;

        // Hard reach at resolve — out of reach only consumes the marker.
        if (player.m_20270_(target) > BloodfireReaverItem.PHANTOM_RANGE) return;
        deliver(player, target);
    }

    /** The Phantom strike: Fire element + a small hit. */
    private static void deliver(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();

        DualityDamageTypes.strike(target, player, BloodfireReaverItem.PHANTOM_DAMAGE);

        // The element application is attributed to the phantom ability id and to the player as its
        // source.
        ElementAPI.apply(ElementApplication.fromAbility(
                target, ElementIds.FIRE, BloodfireReaverItem.PHANTOM_ELEMENT_INTENSITY, BloodfireReaverItem.PHANTOM_ELEMENT_DURATION,
                player, PHANTOM_ABILITY));

        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.BLOODFIRE_PHANTOM.get(), SoundSource.PLAYERS,
                0.7f, 1.3f);

        // Faint ring flash + a single pop: presentation only.
        for (int i = 0; i < 8; i++) {
            double a = (2.0 * Math.PI * i) / 8.0;
            level.m_8767_(ParticleTypes.f_123745_,
                    target.m_20185_() + Math.cos(a) * 0.4,
                    target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_() + Math.sin(a) * 0.4,
                    1, 0.02, 0.02, 0.02, 0.03);
            level.m_8767_(ParticleTypes.f_123746_,
                    target.m_20185_() + Math.cos(a) * 0.55,
                    target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_() + Math.sin(a) * 0.55,
                    1, -Math.cos(a) * 0.05, 0.02, -Math.sin(a) * 0.05, 0.02);
        }
        level.m_8767_(ParticleTypes.f_123766_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
    }

    // ════════════════════════════════════════════════════════════════════
    //  Kill reward — Seething ticks, Phantom rolls
    // ════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_()) return;
        // Only kills credited to a server player count. Kills by mobs, the environment, or with no
        // attacker are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        boolean holdsReaver = !held(player).m_41619_();

        // Momentum is credited at most once per victim.
        CompoundTag data = dead.getPersistentData();
        // The rule gets the wielding state, whether the player died, and whether this victim was
        // already credited.
        boolean creditHere = LegendaryRules.Bloodfire.grantsMomentum(
                holdsReaver, dead == player,
                data.m_128471_(KEY_CREDITED));
        if (!creditHere) return;
        // The flag is set on the victim, so a second death event for the same entity gives no more
        // stacks.
        data.m_128379_(KEY_CREDITED, true);

        long now = player.m_9236_().m_46467_();
        int stacks = WeaponStacks.stacks(player, "duality_bloodfire_seething",
                player.m_20148_(), now);
        // Each credited kill adds two Seething stacks.
        for (int i = 0; i < BloodfireReaverItem.SEETHING_ON_KILL; i++) {
            // Each add is capped at 5 stacks with a 100-tick duration. At 4 stacks a kill reaches
            // 5, and the second add stays at 5.
            stacks = WeaponStacks.add(player, "duality_bloodfire_seething",
                    player.m_20148_(), now, BloodfireReaverItem.SEETHING_MAX, BloodfireReaverItem.SEETHING_DURATION);
        }
        // The speed is reconciled right away instead of waiting up to 5 ticks for the periodic
        // reconcile.
        reconcileSpeed(player, stacks);

        // Phantom: only at full Seething, one roll per kill.
        if (BloodfireReaverItem.seethingFull(stacks)) {
            for (int i = 0; i < BloodfireReaverItem.PHANTOM_ON_KILL; i++) {
                // Phantom stacks are capped at 3 with a 160-tick duration.
                WeaponStacks.add(player, "duality_bloodfire_phantom",
                        player.m_20148_(), now, BloodfireReaverItem.PHANTOM_MAX, BloodfireReaverItem.PHANTOM_DURATION);
            }
        }

        spawnKillVfx(player.m_284548_(), player, dead, stacks);
    }

    // ════════════════════════════════════════════════════════════════════
    //  Presentation
    // ════════════════════════════════════════════════════════════════════

    private static void spawnKillVfx(ServerLevel level, ServerPlayer player,
                                     LivingEntity dead, int newStacks) {
        for (int i = 0; i < 10; i++) {
            double a = (2.0 * Math.PI * i) / 10.0;
            level.m_8767_(ParticleTypes.f_123744_,
                    dead.m_20185_() + Math.cos(a) * 0.5,
                    dead.m_20186_() + dead.m_20206_() * 0.5,
                    dead.m_20189_() + Math.sin(a) * 0.5,
                    1, -Math.cos(a) * 0.08, 0.06, -Math.sin(a) * 0.08, 0.04);
        }
        if (BloodfireReaverItem.seethingFull(newStacks)) {
            level.m_8767_(ParticleTypes.f_123756_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    2, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /** Server-side particles only — the swing itself needs no extra VFX. */
    static void spawnSwingVfx(ServerLevel level, ServerPlayer player,
                              LivingEntity target, int stacks, boolean phantomFired) {
        // Particles around the player, one per stack.
        for (int i = 0; i < stacks; i++) {
            // The angle always divides by 5, so more than 5 stacks would draw particles on top of
            // earlier positions.
            double a = (2.0 * Math.PI * i) / 5.0;
            level.m_8767_(ParticleTypes.f_175834_,
                    player.m_20185_() + Math.cos(a) * 0.5,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(a) * 0.5,
                    1, 0.02, 0.04, 0.02, 0.01);
        }
        if (phantomFired) {
            level.m_8767_(ParticleTypes.f_123756_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                    3, 0.2, 0.2, 0.2, 0.0);
        }
    }
}
