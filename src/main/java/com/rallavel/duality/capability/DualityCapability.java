/*
 * Implements the Holy/Unholy mechanics as server-side reactions to Forge events, with all
 * persistent per-player values read from and written to the PlayerDualityData capability attached
 * here. The tick handler turns the active state, light and dark item counts from AlignmentManager,
 * and soul corruption into attribute modifiers, heals, effects and particles. The hurt handlers
 * stamp combat times that the tick handler later reads to decide whether corruption rises or
 * decays. Per-target smite hits and corruption marks live in static maps keyed by attacker UUID,
 * which kill and logout handlers prune. Login, respawn and clone push the data to the client
 * through ModNetwork.
 */
package com.rallavel.duality.capability;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.enemymemory.EnemyMemoryData;
import com.rallavel.duality.item.EclipseBladeItem;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CSyncWorldMemoryPacket;
import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.state.DualityState;
import com.rallavel.duality.worldmemory.WorldMemoryData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Event handling for the Holy/Unholy duality states: capability attachment,
 * per-tick state effects, combat and kill effects, and syncing player data to clients.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class DualityCapability {

    /**
     * Handle used in every getCapability lookup below; it only resolves once a
     * PlayerDualityDataProvider has been attached to a player by attachCapabilities.
     */
    public static final Capability<PlayerDualityData> PLAYER_DUALITY_DATA =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Attachment id for the player data; a player carries the capability under this key, so saved
     * NBT is matched back by it.
     */
    public static final ResourceLocation KEY = new ResourceLocation("duality", "player_duality_data");
    /**
     * Attachment id for the per-mob ElementalMonsterCapability given to every non-player living
     * entity.
     */
    public static final ResourceLocation MONSTER_KEY = new ResourceLocation("duality", "elemental_monster");

    /**
     * Attacker UUID to a map of target UUID to Holy hit count; counts only reset when a smite
     * fires, an Unholy kill removes the victim, or the attacker logs out.
     */
    private static final Map<UUID, Map<UUID, Integer>> SMITE_HITS = new WeakHashMap<>();
    /**
     * Attacker UUID to the `now` value of that attacker's last smite, used for the 10-unit
     * cooldown in onPlayerAttack.
     */
    private static final Map<UUID, Long> SMITE_LAST_TRIGGER = new WeakHashMap<>();
    /**
     * Attacker UUID to a map of target UUID to Unholy corruption marks; three marks on one target
     * set off a burst.
     */
    private static final Map<UUID, Map<UUID, Integer>> CORRUPTION_MARKS = new WeakHashMap<>();

    /**
     * Fixed id so the speed modifier can be found and replaced or removed on later ticks instead
     * of accumulating.
     */
    private static final UUID SPEED_MOD_ID = UUID.fromString("c5d7668f-1a2b-4e3c-8d9e-0f1a2b3c4d5e");
    /**
     * Shared by both the Holy and Unholy damage modifiers, so switching state replaces one with
     * the other rather than stacking them.
     */
    private static final UUID DAMAGE_MOD_ID = UUID.fromString("d6e8779f-2b3c-5f4d-9e0f-1a2b3c4d5e6f");

    /**
     * Unholy speed bonus, applied with MULTIPLY_BASE, so 0.20 adds 20% of base speed.
     */
    private static final double BASE_SPEED_BOOST = 0.20;
    /**
     * Extra Unholy speed added when the light value sampled at the player's position is 7 or less,
     * giving 0.30 in total.
     */
    private static final double DARK_SPEED_BOOST = 0.10;
    /**
     * Unholy damage floor per the formula in onPlayerTick, before dark items and corruption scale
     * it.
     */
    private static final double BASE_DMG_BOOST = 0.10;
    /**
     * Added per dark item to the Unholy maximum damage bonus; two dark items give 0.10 + 0.12 =
     * 0.22.
     */
    private static final double DMG_BOOST_PER_DARK_ITEM = 0.06;

    /**
     * Non-player living entities get the elemental monster capability and players get the duality
     * data; the two branches never both apply to one entity.
     */
    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof LivingEntity living && !(living instanceof Player)) {
            event.addCapability(MONSTER_KEY, monsterProvider(new ElementalMonsterCapability(living)));
        }
        if (!(event.getObject() instanceof Player)) return;
        event.addCapability(KEY, new PlayerDualityDataProvider());
    }

    private static ICapabilitySerializable<CompoundTag> monsterProvider(ElementalMonsterCapability cap) {
        // Built once per entity, so every lookup for this mob hands out the same holder wrapping
        // the same capability instance.
        LazyOptional<ElementalMonsterCapability> holder = LazyOptional.of(() -> cap);
        return new ICapabilitySerializable<>() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> c, Direction side) {
                // Answers only for ELEMENTAL_MONSTER; any other capability asked of this provider
                // comes back empty.
                return c == ElementalMonsterCapability.ELEMENTAL_MONSTER ? holder.cast() : LazyOptional.empty();
            }

            // Saving and loading both delegate to the wrapped capability, so its own NBT format is
            // what persists on the mob.
            @Override
            public CompoundTag serializeNBT() { return cap.serializeNBT(); }

            @Override
            public void deserializeNBT(CompoundTag tag) { cap.deserializeNBT(tag); }
        };
    }

    /**
     * Runs the per-player state loop; each branch below is gated by the relic, the active state
     * and modulo checks on f_19797_ that spread effects over several ticks.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is processed once per tick pass instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;

        event.player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            // No relic is treated the same as no active state, so unequipping the relic switches
            // every effect off.
            DualityState state = data.hasRelicEquipped() ? data.getActiveState() : null;
            if (state == null) {
                // With no state, all three state modifiers are stripped, including the damage one,
                // which Holy otherwise keeps.
                if (event.player instanceof ServerPlayer sp) removeStateModifiers(sp, false);
                return;
            }

            // Timestamp compared against lastCombatTime and lastDamageTime, which onPlayerAttack
            // and onPlayerHurt write from the same source.
            long now = event.player.m_9236_().m_46467_();

            // Counts of light and dark aligned items
            int[] counts = AlignmentManager.getItemCounts(event.player.m_20148_());
            // Index 0 holds light-aligned items and index 1 dark-aligned ones; both scale the
            // formulas in the two state branches.
            int lightItems = counts[0];
            int darkItems  = counts[1];

            // Holy state slowly cleanses corruption, faster with more light items
            if (state == DualityState.HOLY) {
                // Fires when f_19797_ is a multiple of 40 and removes 1 plus the light count; with
                // 2 light items each pulse removes 3.
                if (data.getSoulCorruption() > 0 && event.player.f_19797_ % 40 == 0) {
                    data.setSoulCorruption(data.getSoulCorruption() - (1 + lightItems));
                }
            }

            //  HOLY — Player is holy
            if (state == DualityState.HOLY) {
                // Off the server the lambda returns here, so client-side copies skip the Holy
                // effects, the cleanup and the sync below.
                if (!(event.player instanceof ServerPlayer sp)) return;

                // Horizontal step measured against f_19790_ and f_19792_; only X and Z count, so
                // vertical motion alone still counts as standing still.
                double dx = event.player.m_20185_() - event.player.f_19790_;
                double dz = event.player.m_20189_() - event.player.f_19792_;
                // Both axes must move less than 0.1; any larger step on either axis resets the
                // stand-still counter to zero.
                if (Math.abs(dx) < 0.1 && Math.abs(dz) < 0.1) {
                    data.setStandStillTicks(data.getStandStillTicks() + 1);
                } else {
                    data.setStandStillTicks(0);
                }

                // Exact equality makes the sound and particle flourish play once, on the tick the
                // counter reaches 40, not on every later tick.
                if (data.getStandStillTicks() == 40) {
                    sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_11699_, SoundSource.PLAYERS, 1.2f, 2.0f);
                    sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 2.0f);
                    spawnParticleCircle(sp, ParticleTypes.f_123810_, 2.5, 30);
                    spawnParticleCircle(sp, ParticleTypes.f_123751_, 1.5, 15);
                }

                // After 40 still ticks, pulses on multiples of 20 for as long as the player keeps
                // standing still.
                if (data.getStandStillTicks() >= 40 && event.player.f_19797_ % 20 == 0) {
                    // Self heal grows with light items: 0 items give 1.0 and 2 items give 1.0 +
                    // 1.0 = 2.0.
                    sp.m_5634_(1.0f + lightItems * 0.5f);

                    // Ally radius also grows with light items, for example 3.5 + 2 = 5.5 around
                    // the player's bounding box.
                    AABB area = sp.m_20191_().m_82400_(3.5 + lightItems);
                    // Only other living players qualify as allies, and each gets a flat 1.0 heal
                    // regardless of item counts.
                    for (LivingEntity ally : sp.m_9236_().m_6443_(LivingEntity.class, area,
                            e -> e instanceof Player && e != sp && e.m_6084_())) {
                        ally.m_5634_(1.0f);
                        sp.m_284548_().m_8767_(ParticleTypes.f_123750_,
                                ally.m_20185_(), ally.m_20186_() + 2, ally.m_20189_(), 1, 0.2, 0.1, 0.2, 0);
                    }

                    // Eight ground particles at random offsets within 3 blocks either way of the
                    // player on X and Z.
                    for (int i = 0; i < 8; i++) {
                        double ax = sp.m_20185_() + (sp.m_217043_().m_188500_() - 0.5) * 6;
                        double az = sp.m_20189_() + (sp.m_217043_().m_188500_() - 0.5) * 6;
                        sp.m_284548_().m_8767_(ParticleTypes.f_123810_,
                                ax, sp.m_20186_() + 0.05, az, 1, 0, 0, 0, 0);
                    }
                }

                // Both checks read the same object's f_19797_, so this only runs on multiples of
                // 60, the least common multiple of 30 and 20.
                if (event.player.f_19797_ % 30 == 0 && sp.f_19797_ % 20 == 0) {
                    // Refreshes the 60-length effect only when it is absent or has under 40 left,
                    // so it is topped up before running out without being reapplied every pulse.
                    if (sp.m_21124_(MobEffects.f_19605_) == null ||
                            sp.m_21124_(MobEffects.f_19605_).m_19557_() < 40) {
                        sp.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false));
                    }

                    // Same refresh rule for other living players within 8 of the player's bounding
                    // box.
                    AABB allyArea = sp.m_20191_().m_82400_(8);
                    for (LivingEntity ally : sp.m_9236_().m_6443_(LivingEntity.class, allyArea,
                            e -> e instanceof Player && e != sp && e.m_6084_())) {
                        if (ally.m_21124_(MobEffects.f_19605_) == null ||
                                ally.m_21124_(MobEffects.f_19605_).m_19557_() < 40) {
                            ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false));
                        }
                    }
                }

                // Holy damage bonus is 10% plus 5% per light item, so 2 light items give 0.20 of
                // base damage via MULTIPLY_BASE.
                double holyDmgBoost = 0.10 + lightItems * 0.05;
                applyModifier(sp, Attributes.f_22281_, DAMAGE_MOD_ID, "Holy power",
                        holyDmgBoost, AttributeModifier.Operation.MULTIPLY_BASE);
            }

            //  UNHOLY — Player is unholy
            if (state == DualityState.UNHOLY) {
                // Same server-only early return as the Holy branch.
                if (!(event.player instanceof ServerPlayer sp)) return;

                // Counts as combat when either the last hit dealt or the last hit taken was under
                // 100 units of `now` ago.
                boolean inCombat = (now - data.getLastCombatTime() < 100) ||
                                   (now - data.getLastDamageTime() < 100);
                // In combat, corruption grows by 3 plus the dark count on multiples of 60; out of
                // combat it decays by 1 on multiples of 40 while above zero.
                if (inCombat && event.player.f_19797_ % 60 == 0) {
                    data.addSoulCorruption(3 + darkItems);
                } else if (!inCombat && data.getSoulCorruption() > 0
                        && event.player.f_19797_ % 40 == 0) {
                    data.setSoulCorruption(data.getSoulCorruption() - 1);
                }

                // Worked example: 2 dark items give maxDmg 0.22; at corruption 50 the scale is 0.5
                // and the multiplier 0.75, so dmgBoost is 0.165.
                double maxDmg = BASE_DMG_BOOST + darkItems * DMG_BOOST_PER_DARK_ITEM;
                double corruptionScale = data.getSoulCorruption() / 100.0;
                // The multiplier runs from 0.5 at zero corruption to 1.0 at 100, so the bonus
                // never drops below half of maxDmg.
                double dmgBoost = maxDmg * (0.5 + 0.5 * corruptionScale);
                applyModifier(sp, Attributes.f_22281_, DAMAGE_MOD_ID,
                        "Corrupted power", dmgBoost, AttributeModifier.Operation.MULTIPLY_BASE);

                // Flat loss of 2 per dark item; with 0 dark items the value is 0, so applyModifier
                // only removes the modifier and adds nothing.
                double hpPenalty = darkItems * 2.0;
                // This literal id must match the one in removeStateModifiers, or leaving Unholy
                // would not strip the penalty.
                applyModifier(sp, Attributes.f_22276_,
                        UUID.fromString("e1a2b3c4-5001-4000-8000-000000000010"),
                        "Dark fragility", -hpPenalty, AttributeModifier.Operation.ADDITION);

                // Recomputed every tick from corruption, so the flag falls again as soon as
                // corruption drops under 50.
                data.setLifeStealEnabled(data.getSoulCorruption() >= 50);
                // Only ever set true here; it is cleared by a burst in onPlayerAttack or by
                // leaving Unholy.
                if (data.getSoulCorruption() >= 100) {
                    data.setBurstReady(true);
                }

                int light = sp.m_9236_().m_46803_(sp.m_20183_());
                // Gives 0.20 in light above 7 and 0.30 at 7 or below.
                double speedBoost = BASE_SPEED_BOOST + (light <= 7 ? DARK_SPEED_BOOST : 0);
                applyModifier(sp, Attributes.f_22279_, SPEED_MOD_ID,
                        "Shadow veil", speedBoost, AttributeModifier.Operation.MULTIPLY_BASE);

                // Trail particles need a step between 0.03 and 1.5 on at least one axis, which
                // filters out jitter and single steps longer than 1.5.
                double mdx = Math.abs(event.player.m_20185_() - event.player.f_19790_);
                double mdz = Math.abs(event.player.m_20189_() - event.player.f_19792_);
                if ((mdx > 0.03 && mdx < 1.5) || (mdz > 0.03 && mdz < 1.5)) {
                    sp.m_284548_().m_8767_(ParticleTypes.f_123746_,
                            sp.m_20185_(), sp.m_20186_() + 0.05, sp.m_20189_(),
                            1, 0.4, 0.03, 0.4, 0.0);
                }

                // Corruption tiers add visuals on different periods: 25 and up on multiples of 60,
                // 50 and up on multiples of 15 and 40, 75 and up on multiples of 20.
                if (data.getSoulCorruption() >= 50 && event.player.f_19797_ % 15 == 0) {
                    sp.m_284548_().m_8767_(ParticleTypes.f_123799_,
                            sp.m_20185_() + (sp.m_217043_().m_188500_() - 0.5) * 1.5,
                            sp.m_20186_() + sp.m_217043_().m_188500_() * 2.2,
                            sp.m_20189_() + (sp.m_217043_().m_188500_() - 0.5) * 1.5,
                            1, 0, 0, 0, 0);
                }

                if (data.getSoulCorruption() >= 25 && event.player.f_19797_ % 60 == 0) {
                    sp.m_284548_().m_8767_(ParticleTypes.f_123757_,
                            sp.m_20185_(), sp.m_20186_() + 1.5, sp.m_20189_(), 1, 0.5, 0.5, 0.5, 0);
                }

                if (data.getSoulCorruption() >= 50 && event.player.f_19797_ % 40 == 0) {
                    sp.m_284548_().m_8767_(ParticleTypes.f_123746_,
                            sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                            2, 0.8, 0.8, 0.8, 0.02);
                    // Nested inside the multiple-of-40 check, this still fires because 120 is
                    // itself a multiple of 40.
                    if (event.player.f_19797_ % 120 == 0) {
                        sp.m_9236_().m_5594_(null, sp.m_20183_(),
                                SoundEvents.f_12404_,
                                SoundSource.PLAYERS, 0.10f, 0.8f);
                    }
                }

                if (data.getSoulCorruption() >= 75 && event.player.f_19797_ % 20 == 0) {
                    sp.m_284548_().m_8767_(ParticleTypes.f_123745_,
                            sp.m_20185_(), sp.m_20186_() + 0.5 + sp.m_217043_().m_188500_(),
                            sp.m_20189_(), 1, 0.3, 0.3, 0.3, 0);
                    // Likewise 100 is a multiple of 20, so this sound plays on every multiple of
                    // 100 while corruption is 75 or more.
                    if (event.player.f_19797_ % 100 == 0) {
                        sp.m_9236_().m_5594_(null, sp.m_20183_(),
                                SoundEvents.f_11880_,
                                SoundSource.PLAYERS, 0.15f, 0.3f);
                    }
                }

                // Eclipse Blade aura: debuffs nearby non-player mobs
                if ((sp.m_21205_().m_41720_() instanceof EclipseBladeItem ||
                     sp.m_21206_().m_41720_() instanceof EclipseBladeItem) && sp.f_19797_ % 20 == 0) {
                    // Aura reaches 6 blocks around the player's box and skips players, so only
                    // non-player mobs get the effect.
                    AABB auraArea = sp.m_20191_().m_82400_(6.0);
                    for (LivingEntity enemy : sp.m_9236_().m_6443_(LivingEntity.class, auraArea,
                            e -> e.m_6084_() && e != sp && !(e instanceof Player))) {
                        // Length 40 is reapplied on each multiple of 20, so affected mobs keep it
                        // while they stay in range.
                        enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, true, false));
                    }
                    // Ring of 6 particles at radius 6 on multiples of 40, tracing the aura's
                    // reach.
                    if (sp.f_19797_ % 40 == 0) {
                        spawnParticleCircleAtPlayer(sp, sp.m_20182_(), ParticleTypes.f_123745_, 6.0, 6);
                    }
                }

                // Clearing the counter in Unholy makes a later switch to Holy wait the full 40
                // still ticks again.
                data.setStandStillTicks(0);
            }

            // Clean up Unholy-only effects
            if (state != DualityState.UNHOLY) {
                // Reached here only for Holy, because a null state returned earlier; Holy keeps
                // its own damage modifier but loses speed and fragility.
                if (event.player instanceof ServerPlayer sp) {
                    removeStateModifiers(sp, state == DualityState.HOLY);
                    // Holy cannot carry lifesteal or a pending burst, so both flags are cleared
                    // every Holy tick.
                    data.setLifeStealEnabled(false);
                    data.setBurstReady(false);
                }
            }

            // Sync to client periodically
            if (event.player instanceof ServerPlayer sp && event.player.f_19797_ % 40 == 0) {
                // Sends the state on multiples of 40, so the client view can lag the server by up
                // to 40 ticks between event-driven syncs.
                ModNetwork.syncState(sp, data);
            }
        });
    }

    /**
     * Player attacks an entity.
     * Handles both HOLY (smite burst) and UNHOLY (corruption mark, lifesteal, burst) effects.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingHurtEvent event) {
        // Runs for hurt events whose source entity is a server player, making that player the
        // attacker; onPlayerHurt handles the victim side of the same event type.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        LivingEntity target = event.getEntity();

        // Wrap everything inside capability callback so we have data access
        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            // Without the relic nothing is tracked, not even the combat timestamp.
            if (!data.hasRelicEquipped()) return;

            // Written before the state check, so a relic holder with no active state still counts
            // as in combat.
            data.setLastCombatTime(player.m_9236_().m_46467_()); // tracked in both states

            DualityState state = data.getActiveState();
            if (state == null) return;

            // ── HOLY — Smite Burst ──
            if (state == DualityState.HOLY) {
                long now = player.m_9236_().m_46467_();
                boolean smiteOnCooldown = false;
                // A smite within 10 units of `now` after the previous one is on cooldown; the hit
                // still counts but cannot fire.
                Long lastSmite = SMITE_LAST_TRIGGER.get(player.m_20148_());
                if (lastSmite != null && (now - lastSmite) < 10) smiteOnCooldown = true;

                UUID targetId = target.m_20148_();
                // Hits are tracked per target, so spreading blows over several mobs does not build
                // toward one smite.
                Map<UUID, Integer> hitMap = SMITE_HITS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
                // During cooldown the count can pass 3; once the cooldown ends, the next hit on
                // that target fires at once since the check is >= 3.
                int hits = hitMap.getOrDefault(targetId, 0) + 1;
                hitMap.put(targetId, hits);
                // The client only sees the count modulo 3, so 3 hits on cooldown show as 0 and 4
                // as 1.
                data.setHolyHitCount(hits % 3); // track cycle: 1/2/0

                // Needs three or more hits on this target and no cooldown; otherwise the else
                // branch just syncs the hit count.
                if (hits >= 3 && !smiteOnCooldown) {
                    // Removing the entry restarts the next cycle on this target from 1.
                    hitMap.remove(targetId);
                    SMITE_LAST_TRIGGER.put(player.m_20148_(), now);
                    data.setHolyHitCount(0); // reset after burst

                    target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11699_, SoundSource.PLAYERS, 1.2f, 2.0f);
                    target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11767_, SoundSource.PLAYERS, 0.8f, 1.5f);
                    target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5f, 2.5f);

                    // Twelve points on a radius-2 circle around the target, each 0.1 higher than
                    // the last, forming a rising spiral.
                    for (int i = 0; i < 12; i++) {
                        double a = (2 * Math.PI * i) / 12;
                        double r = 2.0;
                        target.m_9236_().m_7106_(ParticleTypes.f_123810_,
                                target.m_20185_() + Math.cos(a) * r,
                                target.m_20186_() + 0.3 + i * 0.1,
                                target.m_20189_() + Math.sin(a) * r,
                                0, 0.08, 0);
                    }
                    for (int i = 0; i < 8; i++) {
                        double a = (2 * Math.PI * i) / 8;
                        double r = 2.5;
                        target.m_9236_().m_7106_(ParticleTypes.f_123751_,
                                target.m_20185_() + Math.cos(a) * r, target.m_20186_() + 1.5,
                                target.m_20189_() + Math.sin(a) * r, 0, 0.1, 0);
                    }

                    // Bonus damage is 10 when m_21222_() is true for the target and 4 otherwise,
                    // on top of the hit that triggered it.
                    float dmg = target.m_21222_() ? 10.0f : 4.0f;
                    target.f_19802_ = 0;
                    target.m_6469_(player.m_9236_().m_269111_().m_269425_(), dmg);

                    // A second ring of 10 at radius 3 centred on the target, sent through the
                    // player's server level.
                    spawnParticleCircleAtPlayer(player, target.m_20182_(),
                            ParticleTypes.f_123810_, 3.0, 10);

                    ModNetwork.syncState(player, data);
                } else {
                    // Sync hit count to client
                    ModNetwork.syncState(player, data);
                }
            }

            // ── UNHOLY — Corruption Mark, Corruption Lifesteal, Corruption Burst ──
            if (state == DualityState.UNHOLY) {
                // 1. Corruption Mark (15% chance per hit: detonates at 3 marks + grants SoulCorruption)
                if (player.m_217043_().m_188501_() < 0.15f) {
                    // The 15% roll above happens per hit, so three marks take about 20 hits on
                    // average.
                    UUID targetId = target.m_20148_();
                    Map<UUID, Integer> marks = CORRUPTION_MARKS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
                    int markCount = marks.getOrDefault(targetId, 0) + 1;
                    marks.put(targetId, markCount);
                    target.m_9236_().m_7106_(ParticleTypes.f_123745_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.8, target.m_20189_(),
                            0, 0.03, 0);

                    // The third mark detonates and removes the entry, so marking starts over from
                    // 1 on this target.
                    if (markCount >= 3) {
                        marks.remove(targetId);
                        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 0.4f);
                        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                SoundEvents.f_12557_, SoundSource.PLAYERS, 0.5f, 0.6f);
                        // Every living entity within 3.5 of the target's box except the attacker
                        // takes 6 damage, including the target and any other players.
                        AABB burstArea = target.m_20191_().m_82400_(3.5);
                        for (LivingEntity e : target.m_9236_().m_6443_(LivingEntity.class, burstArea,
                                candidate -> candidate != player && candidate.m_6084_())) {
                            e.m_6469_(player.m_9236_().m_269111_().m_269425_(), 6.0f);
                        }
                        for (int i = 0; i < 12; i++) {
                            double a = (2 * Math.PI * i) / 12;
                            target.m_9236_().m_7106_(ParticleTypes.f_123745_,
                                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                                    Math.cos(a) * 0.3, 0.1, Math.sin(a) * 0.3);
                        }
                        for (int i = 0; i < 8; i++) {
                            double a = (2 * Math.PI * i) / 8;
                            double r = 2.5;
                            target.m_9236_().m_7106_(ParticleTypes.f_123799_,
                                    target.m_20185_() + Math.cos(a) * r, target.m_20186_() + 0.5,
                                    target.m_20189_() + Math.sin(a) * r,
                                    0, 0.02, 0);
                        }
                        // Debuff for 4 seconds
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0, false, false));
                        // Each detonation adds 5 corruption on top of what the tick handler adds
                        // in combat.
                        data.addSoulCorruption(5); // reward
                        ModNetwork.syncState(player, data);
                    }
                }

                // 2. Corruption Lifesteal (when SoulCorruption >= 50)
                if (data.getSoulCorruption() >= 50) {
                    // Heals 15% of the hit's amount with a floor of 0.5; 10 damage heals 1.5 and 2
                    // damage heals 0.5 rather than 0.3.
                    float healAmount = event.getAmount() * 0.15f;
                    // Runs before the burst below, so lifesteal uses the undoubled amount; it
                    // reads corruption directly, not the lifeStealEnabled flag.
                    player.m_5634_(Math.max(0.5f, healAmount));
                    player.m_284548_().m_8767_(ParticleTypes.f_235898_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            2, 0.3, 0.2, 0.3, 0.0);
                }

                // 3. Corruption Burst (if burst ready and SoulCorruption >= 100, amplifies damage + resets)
                if (data.isBurstReady() && data.getSoulCorruption() >= 100) {
                    // Requires both the flag set in onPlayerTick and corruption still at 100 or
                    // more, then doubles this hit and spends all corruption.
                    event.setAmount(event.getAmount() * 2.0f);
                    data.setSoulCorruption(0);
                    data.setBurstReady(false);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_215771_, SoundSource.PLAYERS, 0.5f, 0.2f);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11894_, SoundSource.PLAYERS, 0.4f, 0.3f);
                    // Two rings of 10 particles, at radius 2 and radius 4, the outer one 0.2
                    // higher.
                    for (int ring = 0; ring < 2; ring++) {
                        double r = (ring + 1) * 2.0;
                        for (int i = 0; i < 10; i++) {
                            double a = (2 * Math.PI * i) / 10;
                            player.m_284548_().m_8767_(ParticleTypes.f_123745_,
                                    player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.3 + ring * 0.2,
                                    player.m_20189_() + Math.sin(a) * r,
                                    1, 0, 0.1, 0, 0.0);
                        }
                    }
                    // A column of 15 particles rising 0.12 apart above the player.
                    for (int i = 0; i < 15; i++) {
                        player.m_284548_().m_8767_(ParticleTypes.f_123799_,
                                player.m_20185_(), player.m_20186_() + i * 0.12, player.m_20189_(),
                                1, 0.2, 0.05, 0.2, 0.0);
                    }
                    ModNetwork.syncState(player, data);
                }
            }
        });
    }

    /**
     * On kill: Holy with the Eclipse Blade reduces corruption;
     * Unholy heals, grants effects and clears marks on the victim.
     */
    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        // Kill rewards go to the server player who is the source entity of the death.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            // Holy — Eclipse Blade reduces corruption on kill
            boolean holdingEclipseBlade = player.m_21205_().m_41720_() instanceof EclipseBladeItem ||
                                         player.m_21206_().m_41720_() instanceof EclipseBladeItem;
            // No relic check here: Holy with an Eclipse Blade in either checked stack removes 15
            // corruption, floored at zero.
            if (data.getActiveState() == DualityState.HOLY && holdingEclipseBlade) {
                // Example: corruption 10 becomes 0, not -5.
                data.setSoulCorruption(Math.max(0, data.getSoulCorruption() - 15));
                ModNetwork.syncState(player, data);
            }

            // Normal unholy kill reward
            if (data.getActiveState() != DualityState.UNHOLY) return;
            // Everything from here on is reached only for Unholy kills, including the map cleanup
            // below.
            player.m_5634_(4.0f);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 1, true, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 0, true, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, true, false));
            // Thirty particles at random angles and distances up to 2 around the victim, at half
            // its height.
            for (int i = 0; i < 30; i++) {
                double a = Math.random() * Math.PI * 2;
                double r = Math.random() * 2;
                player.m_284548_().m_8767_(ParticleTypes.f_123745_,
                        event.getEntity().m_20185_() + Math.cos(a) * r,
                        event.getEntity().m_20186_() + event.getEntity().m_20206_() / 2,
                        event.getEntity().m_20189_() + Math.sin(a) * r,
                        1, 0, 0.1, 0, 0.0);
            }
            // Unholy energy release
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12404_,
                    SoundSource.PLAYERS, 0.5f, 1.0f);
            // Particle ring at kill location
            spawnParticleCircleAtPlayer(player, event.getEntity().m_20182_(), ParticleTypes.f_123746_, 1.5, 15);
            // When the player has no map yet, the removal runs on a fresh empty map and changes
            // nothing.
            CORRUPTION_MARKS.getOrDefault(player.m_20148_(), new HashMap<>()).remove(event.getEntity().m_20148_());
            // Drops the victim's Holy hit count from this player's map; other players' counts on
            // the same victim are left as they are.
            SMITE_HITS.getOrDefault(player.m_20148_(), new HashMap<>()).remove(event.getEntity().m_20148_());
            ModNetwork.syncState(player, data);
        });
    }

    // ── Hurt: track timing only ──────────────────────────────────────────

    /**
     * Track damage timing for corruption gain/loss decisions.
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Stamps both times when a relic-holding server player is the one being hurt, so taking
        // hits keeps Unholy in combat.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            data.setLastDamageTime(player.m_9236_().m_46467_());
            data.setLastCombatTime(player.m_9236_().m_46467_());
        });
    }

    // ── Heal: corruption reduces healing effectiveness ──────────────────

    @SubscribeEvent
    public static void onPlayerHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            // Heals pass unchanged without the relic or with corruption at zero or below.
            if (!data.hasRelicEquipped() || data.getSoulCorruption() <= 0) return;
            // Higher corruption = less healing
            float reduction = data.getSoulCorruption() / 200.0f;
            // Cut is corruption / 200: 50 corruption removes 25% of a heal and 100 removes half.
            event.setAmount(event.getAmount() * (1.0f - reduction));
        });
    }

    /**
     * Copies duality data from the old player entity to its replacement, then resyncs the new one.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The old entity's capabilities must be revived before reading, and are invalidated again
        // once the copy is done.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(PLAYER_DUALITY_DATA).ifPresent(oldData ->
                event.getEntity().getCapability(PLAYER_DUALITY_DATA).ifPresent(newData -> {
                    // Only the listed fields carry over; everything else in the new data keeps its
                    // fresh default.
                    newData.setRelicEquipped(oldData.hasRelicEquipped());
                    newData.setActiveState(oldData.getActiveState());
                    newData.setSoulCorruption(oldData.getSoulCorruption());
                    newData.setBalance(oldData.getBalance());
                    newData.setBalanceBreakTimer(oldData.getBalanceBreakTimer());
                    newData.setBalanceBreakActive(oldData.isBalanceBreakActive());
                    newData.setEquinoxCooldownEnd(oldData.getEquinoxCooldownEnd());
                    // The markers only flip on, so a received message or guide book is never
                    // granted again after respawn.
                    if (oldData.hasReceivedEquipMessage()) newData.markEquipMessageReceived();
                    if (oldData.hasReceivedGuideBook()) newData.markGuideBookReceived();
                })
        );
        event.getOriginal().invalidateCaps();

        // Sync happens after the copy, so the client receives the carried-over values rather than
        // the defaults.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
                ModNetwork.syncDualityData(player);
                ModNetwork.syncState(player, data);
            });
            // Strips damage and speed modifiers from the new entity; the next tick reapplies
            // whatever the state calls for.
            removeModifier(player, Attributes.f_22281_, DAMAGE_MOD_ID);
            removeModifier(player, Attributes.f_22279_, SPEED_MOD_ID);
        }
    }

    /**
     * Sends all client state on join, then runs the one-time welcome and guide book steps.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ModNetwork.syncDualityData(player);

        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            ModNetwork.syncState(player, data);
            ModNetwork.syncBalance(player, data, false);
        });

        // World memory is pushed before the first-login check, so the new chronicle entry written
        // below is not part of this login's sync.
        syncWorldMemoryToPlayer(player);

        ServerLevel level = player.m_284548_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        // The key includes the player's UUID and is stored in world memory, so the welcome happens
        // once per player per world.
        String firstLoginKey = "starter_guide_given_" + player.m_20148_();
        if (!worldMemory.hasEventOccurred(firstLoginKey)) {
            worldMemory.recordEvent(firstLoginKey);
            worldMemory.addChronicleEntry(
                    "The Awakened Journey",
                    "Your journey into Duality has begun...",
                    level.m_46467_()
            );
            ModNetwork.sendNotification(player,
                    "DUALITY AWAKENED",
                    "Your journey into Duality has begun...",
                    0x00FFCC);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.STATE_SWITCH.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
        }

        // Marked only when giveGuideBook returns true; if the item is missing, delivery is tried
        // again on each later login.
        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasReceivedGuideBook() && giveGuideBook(player)) {
                data.markGuideBookReceived();
            }
        });

        // Refreshes alignment last, after all the syncs above.
        AlignmentManager.refreshImmediate(player);
    }

    /**
     * Pushes state, balance and world memory again after respawn and refreshes alignment.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ModNetwork.syncDualityData(player);

        player.getCapability(PLAYER_DUALITY_DATA).ifPresent(data -> {
            ModNetwork.syncState(player, data);
            ModNetwork.syncBalance(player, data, false);
        });

        AlignmentManager.refreshImmediate(player);
        syncWorldMemoryToPlayer(player);
    }

    /**
     * Bundles the three per-level saved data objects into one tag under fixed keys and sends it
     * only to this player.
     */
    public static void syncWorldMemoryToPlayer(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        CompoundTag syncTag = new CompoundTag();
        syncTag.m_128365_("WorldMemory", WorldMemoryData.get(level).m_7176_(new CompoundTag()));
        syncTag.m_128365_("EnemyMemory", EnemyMemoryData.get(level).m_7176_(new CompoundTag()));
        syncTag.m_128365_("CodexMemory", CodexMemoryData.get(level).m_7176_(new CompoundTag()));
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncWorldMemoryPacket(syncTag)
        );
    }

    /**
     * Drops the player's smite, cooldown and mark state so hit and mark counts do not carry into
     * the next session.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID pid = event.getEntity().m_20148_();
        SMITE_HITS.remove(pid);
        SMITE_LAST_TRIGGER.remove(pid);
        CORRUPTION_MARKS.remove(pid);
    }

    /**
     * Returns true when a guide book was handed out and false when the registry lookup yields
     * Items.f_41852_.
     */
    private static boolean giveGuideBook(ServerPlayer player) {
        Item patchouliItem = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("patchouli", "guide_book"));
        if (patchouliItem == Items.f_41852_) return false;

        ItemStack guide = new ItemStack(patchouliItem);
        // The NBT tag selects which Patchouli book this generic guide item opens.
        guide.m_41784_().m_128359_("patchouli:book", "duality:duality_guide");
        // Falls back to m_36176_ when m_36054_ returns false; either way the method reports
        // success.
        if (!player.m_150109_().m_36054_(guide)) player.m_36176_(guide, false);
        return true;
    }

    /** Apply or update an attribute modifier by removing first, then re-adding. */
    private static void applyModifier(ServerPlayer player, Attribute attr,
                                      UUID id, String name, double value,
                                      AttributeModifier.Operation op) {
        // With no instance for this attribute, the call does nothing.
        AttributeInstance instance = player.m_21051_(attr);
        if (instance == null) return;
        // Removing by id first means calling this every tick replaces the value instead of
        // stacking a second modifier with the same id.
        instance.m_22120_(id);
        // Values within 0.001 of zero leave the modifier absent rather than applying a no-op.
        if (Math.abs(value) > 0.001) {
            instance.m_22118_(new AttributeModifier(id, name, value, op));
        }
    }

    /** Remove the state modifiers: damage (unless kept), speed and the dark fragility. */
    private static void removeStateModifiers(ServerPlayer sp, boolean keepDamage) {
        // Holy passes true to keep its damage bonus; the no-state path passes false to clear it.
        if (!keepDamage) {
            removeModifier(sp, Attributes.f_22281_, DAMAGE_MOD_ID);
        }
        removeModifier(sp, Attributes.f_22279_, SPEED_MOD_ID);
        removeModifier(sp, Attributes.f_22276_,
                UUID.fromString("e1a2b3c4-5001-4000-8000-000000000010"));
    }

    /** Remove an attribute modifier. */
    private static void removeModifier(ServerPlayer player, Attribute attr, UUID id) {
        // Silently skips attributes the player lacks.
        AttributeInstance instance = player.m_21051_(attr);
        if (instance != null) instance.m_22120_(id);
    }

    /** Spawn particle circle around the player. */
    private static void spawnParticleCircle(ServerPlayer player, ParticleOptions particle, double radius, int count) {
        // Convenience form centred on the player's own position.
        spawnParticleCircleAtPlayer(player, player.m_20182_(), particle, radius, count);
    }

    /**
     * Puts count particles evenly spaced on a horizontal circle 0.5 above the centre; count 4
     * gives angles 0, π/2, π and 3π/2, and count 0 spawns nothing.
     */
    private static void spawnParticleCircleAtPlayer(ServerPlayer player, Vec3 center,
                                                     ParticleOptions particle, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double angle = (2 * Math.PI * i) / count;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            // Particles are always sent through the player's server level, even when the centre is
            // another entity's position.
            player.m_284548_().m_8767_(particle,
                    x, center.f_82480_ + 0.5, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
