/*
 * Reacts to server-side game events to keep the world's shared memory stores up to date and to run
 * elite-mob combat effects. Mob deaths feed enemy memory, codex progress, elite and boss rewards
 * and chronicle entries, then push all three stores to the killing player. Dimension changes,
 * periodic player ticks and item pickups record first-time exploration and discovery milestones
 * the same way. Most milestones are guarded by a named one-shot event in WorldMemoryData, so each
 * is chronicled once per world rather than once per player. Notifications pass through one
 * per-player cooldown map, which logout and server stop prune.
 */
package com.rallavel.duality.worldmemory;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexDiscoveryState;
import com.rallavel.duality.codex.CodexKnowledgeHelper;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.codex.CodexRegistry;
import com.rallavel.duality.elite.EliteManager;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.enemymemory.EnemyMemoryData;
import com.rallavel.duality.enemymemory.EnemyMemoryEntry;
import com.rallavel.duality.item.ArtifactItem;
import com.rallavel.duality.item.RelicItem;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CDiscoveryNotificationPacket;
import com.rallavel.duality.network.S2CSyncWorldMemoryPacket;
import com.rallavel.duality.registry.ModItems;
import com.rallavel.duality.threat.ThreatTier;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Registered on the mod's event bus, so every public static method marked as a subscriber is
 * called by Forge; the private constructor keeps the class from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class LivingWorldGameplayHandler {

    /**
     * Keyed by player UUID and holding the wall-clock millisecond of the last notification that
     * was actually sent; a concurrent map is used because the handlers are static and share it.
     */
    private static final Map<UUID, Long> LAST_NOTIFICATION_TIME = new ConcurrentHashMap<>();
    /**
     * Minimum gap between two notifications to one player; calls that arrive sooner are dropped,
     * not queued.
     */
    private static final long NOTIFICATION_COOLDOWN_MS = 800L;

    private LivingWorldGameplayHandler() {}

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side copies of the event are ignored, and the pattern match below also gives the
        // ServerLevel that every memory store is looked up from.
        if (victim == null || victim.m_9236_().m_5776_()) return;
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Game time, not wall time, is what chronicle entries and codex updates are stamped with
        // throughout this handler.
        long gameTime = serverLevel.m_46467_();

        // Resolve the player responsible for the kill
        ServerPlayer attackerPlayer = resolveAttacker(event, victim);

        // Elite evolution: an Elite that kills 3 times becomes a Living Legend
        if (event.getSource() != null && event.getSource().m_7639_() instanceof LivingEntity killerMob
                && EliteManager.isElite(killerMob)) {
            // The kill counter lives on the killer's own persistent data, so it follows that one
            // mob; this block runs before the player and hostile checks, so any kill by an elite
            // counts, including killing a player or a passive mob.
            int eliteKills = killerMob.getPersistentData().m_128451_("duality_elite_kills") + 1;
            killerMob.getPersistentData().m_128405_("duality_elite_kills", eliteKills);

            // The legend flag makes the promotion one-shot: the third kill promotes, and the
            // fourth and later kills only keep raising the counter.
            if (eliteKills >= 3 && !killerMob.getPersistentData().m_128471_("duality_elite_legend")) {
                killerMob.getPersistentData().m_128379_("duality_elite_legend", true);
                killerMob.m_6593_(Component.m_237113_("§c§lLiving Legend §f" + killerMob.m_7755_().getString()));

                // The chronicle entry is written to the world store, so it is recorded even when
                // no player is linked to the death.
                WorldMemoryData.get(serverLevel).addChronicleEntry("A Living Legend Rises", killerMob.m_7755_().getString() + " evolved into a Living Legend after slayings.", gameTime);

                if (attackerPlayer != null) {
                    sendRateLimitedNotification(attackerPlayer, "ELITE EVOLVED", killerMob.m_7755_().getString() + " is now a Living Legend!", 0xFF0000);
                }
            }
        }

        // 1. Handle Player Deaths
        if (victim instanceof ServerPlayer player) {
            WorldMemoryData worldMemory = WorldMemoryData.get(serverLevel);
            if (!worldMemory.hasEventOccurred("first_player_death")) {
                worldMemory.recordEvent("first_player_death");
                // The entry text embeds the raw tick, e.g. a death at game time 24000 reads "Fell
                // in battle at tick 24000."
                worldMemory.addChronicleEntry("The First Death", "Fell in battle at tick " + gameTime + ".", gameTime);
                sendRateLimitedNotification(player, "NEW CHRONICLE ENTRY", "The First Death", 0xFF2222);
            }
            return;
        }

        // 2. Handle Mob Deaths (Hostile or Boss)
        boolean isHostile = victim instanceof Enemy
                || victim.m_6095_().m_20674_() == MobCategory.MONSTER;

        if (!isHostile) return;

        // The registry id string, e.g. a namespaced id like "minecraft:zombie", is the shared key
        // for codex, enemy memory and boss records below.
        var mobIdRl = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (mobIdRl == null) return;
        String mobId = mobIdRl.toString();
        float maxHealth = victim.m_21233_();

        // Validate Boss/Major Enemy categories
        boolean isBoss = victim instanceof EnderDragon
                || victim instanceof WitherBoss
                || victim instanceof ElderGuardian
                || victim instanceof Warden
                || maxHealth >= 200.0f;

        ResourceLocation cat = isBoss ? CodexCategory.BOSSES : CodexCategory.BESTIARY;

        // Codex definitions are created lazily on a mob's first recorded kill, using its current
        // display name as the title text and the category chosen above.
        if (!CodexRegistry.isRegistered(mobId)) {
            CodexRegistry.register(CodexRegistry.Definition.builder()
                    .entryId(mobId)
                    .category(cat)
                    .titleKey(victim.m_5446_().getString())
                    .build());
        }

        // Update Enemy Memory
        EnemyMemoryData enemyMemory = EnemyMemoryData.get(serverLevel);
        // The kill is recorded before the entry is read back, so kills already includes this
        // death; the fallback of 1 only applies if no entry comes back.
        enemyMemory.recordKill(mobId, gameTime, maxHealth);
        EnemyMemoryEntry entry = enemyMemory.getEntry(mobId);
        int kills = entry != null ? entry.getTimesKilled() : 1;

        // Update Codex Memory State & Notifications (10 / 50 / 200 Milestones)
        CodexMemoryData codexMemory = CodexMemoryData.get(serverLevel);
        CodexDiscoveryState oldState = codexMemory.getEntryState(mobId);
        CodexDiscoveryState newState = CodexKnowledgeHelper.getStateFromKills(kills);

        // The codex state only ever advances: a state computed from the kill count that is equal
        // to or below the stored one leaves the entry unchanged.
        if (newState != oldState && newState.ordinal() > oldState.ordinal()) {
            codexMemory.updateEntryState(mobId, cat, newState, gameTime);

            // Each newly reached state sends one notification; the kill counts in the subtitles
            // are fixed text, not the live count, and a null attacker makes the send a no-op.
            if (newState == CodexDiscoveryState.DISCOVERED) {
                sendRateLimitedNotification(attackerPlayer, "NEW CREATURE DISCOVERED",
                        victim.m_5446_().getString(), 0x33FFDD);
            } else if (newState == CodexDiscoveryState.UNDERSTOOD) {
                sendRateLimitedNotification(attackerPlayer, "CREATURE RESEARCH I",
                        victim.m_5446_().getString() + " (10 Kills)", 0x00FF88);
            } else if (newState == CodexDiscoveryState.MASTERED) {
                sendRateLimitedNotification(attackerPlayer, "CREATURE RESEARCH II",
                        victim.m_5446_().getString() + " (50 Kills)", 0x00CCFF);
            } else if (newState == CodexDiscoveryState.LEGENDARY) {
                sendRateLimitedNotification(attackerPlayer, "CREATURE FULLY STUDIED",
                        victim.m_5446_().getString() + " (200 Kills)", 0xFFD700);
            }
        }

        // Elite Participation Default Rewards & Unique Tracking
        if (attackerPlayer != null && EliteManager.isElite(victim)) {
            WorldMemoryData worldMemory = WorldMemoryData.get(serverLevel);
            if (!worldMemory.hasEventOccurred("first_elite_kill")) {
                worldMemory.recordEvent("first_elite_kill");
                worldMemory.addChronicleEntry("Elite Slayer", "Slew your first Elite mob in combat.", gameTime);
                sendRateLimitedNotification(attackerPlayer, "NEW CHRONICLE ENTRY", "Elite Slayer", 0xFF6600);
            }

            // Every Elite kill drops a fixed bonus stack
            victim.m_19983_(new ItemStack(Items.f_42612_, 3));

            // Chance for base custom crafting materials
            float roll = serverLevel.m_213780_().m_188501_();
            // The thresholds are cumulative: a roll of 0.42 is past 0.30 but under 0.50 and gives
            // one prismatic gem, while any roll of 0.80 or more gives none of the four items.
            if (roll < 0.30f) {
                victim.m_19998_(ModItems.SOLAR_ESSENCE.get());
            } else if (roll < 0.50f) {
                victim.m_19998_(ModItems.PRISMATIC_GEM.get());
            } else if (roll < 0.65f) {
                victim.m_19998_(ModItems.ARTIFACT_CORE.get());
            } else if (roll < 0.80f) {
                victim.m_19998_(ModItems.RELIC_FRAGMENT.get());
            }

            EliteProfile profile = EliteManager.getProfile(victim);
            // The emblem roll is independent of the material roll above, so a legendary-tier elite
            // can drop both.
            if (profile != null && profile.getThreatTier() == ThreatTier.LEGENDARY) {
                // Extremely rare drop
                if (serverLevel.m_213780_().m_188501_() < 0.15f) {
                    victim.m_19998_(ModItems.SUNFIRE_EMBLEM.get());
                }
            }
        }

        // Boss Accumulation & World Memory Records
        if (isBoss) {
            WorldMemoryData worldMemory = WorldMemoryData.get(serverLevel);

            // Boss codex entry: mastered, or legendary from 10 kills on
            codexMemory.updateEntryState(mobId, CodexCategory.BOSSES,
                    kills >= 10 ? CodexDiscoveryState.LEGENDARY : CodexDiscoveryState.MASTERED, gameTime);

            // The first-defeat flag is per world and per mob id, so only the first defeat of,
            // e.g., a given boss type in a world takes this branch, whoever lands it.
            if (!worldMemory.isBossDefeated(mobId)) {
                // First kill
                worldMemory.markBossDefeated(mobId);
                worldMemory.addChronicleEntry("Slayer of " + victim.m_5446_().getString(),
                        "Defeated " + victim.m_5446_().getString() + " for the first time.", gameTime);
                sendRateLimitedNotification(attackerPlayer, "LEGENDARY VICTORY", victim.m_5446_().getString() + " Vanquished", 0xFFD700);
            } else if (kills >= 2) {
                // Milestone 2+ kills deterministic bonus loot drops
                victim.m_19983_(new ItemStack(ModItems.CELESTIAL_INGOT.get(), 2));
                victim.m_20000_(ModItems.RADIANT_CRYSTAL.get(), 1);

                if (kills == 10) {
                    worldMemory.addChronicleEntry("Master Slayer: " + victim.m_5446_().getString(),
                            "Vanquished " + victim.m_5446_().getString() + " 10 times!", gameTime);
                    sendRateLimitedNotification(attackerPlayer, "MASTER SLAYER", victim.m_5446_().getString() + " Mastered (10 Kills)", 0xFF00FF);
                }
            }
        }

        // Sync updated memory stores back to the attacker's client
        if (attackerPlayer != null) {
            // The three stores are serialized in full and sent only to the attacker; other players
            // are not resynced here, and with no resolved attacker nothing is sent.
            CompoundTag syncTag = new CompoundTag();
            syncTag.m_128365_("WorldMemory", WorldMemoryData.get(serverLevel).m_7176_(new CompoundTag()));
            syncTag.m_128365_("EnemyMemory", enemyMemory.m_7176_(new CompoundTag()));
            syncTag.m_128365_("CodexMemory", codexMemory.m_7176_(new CompoundTag()));
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> attackerPlayer), new S2CSyncWorldMemoryPacket(syncTag));
        }
    }


    /* -----------------------------------------------------------------------
     *  ACTIVE ELITE COMBAT ENGINE
     * ----------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onEliteCombatAbility(LivingHurtEvent event) {
        // Only the hurt entity's side is checked; attacker and defender abilities below can both
        // fire in one event when an elite hits another elite.
        if (event.getEntity().m_9236_().m_5776_()) return;

        // 1. Elites Attacking (e.g. Infernal sets Fire, Frozen applies slow)
        if (event.getSource() != null && event.getSource().m_7639_() instanceof LivingEntity attacker && EliteManager.isElite(attacker)) {
            EliteProfile profile = EliteManager.getProfile(attacker);
            if (profile != null) {
                String id = profile.getEliteId().m_135815_();
                LivingEntity target = event.getEntity();
                // Elite ids are matched by substring in a fixed order and only the first match
                // applies, so an id containing both "storm" and "spider" gets only the storm
                // effect.
                if (id.contains("infernal")) {
                    target.m_20254_(4);
                } else if (id.contains("frozen")) {
                    // MobEffectInstance arguments are effect, duration in ticks, amplifier,
                    // ambient and visible, so this lasts 80 ticks at amplifier 1 with particles
                    // hidden.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, false));
                } else if (id.contains("storm")) {
                    // The same key and number are passed to the readiness check and the use call,
                    // so the cooldown that is checked is the one that gets started.
                    if (EliteManager.isAbilityReady(attacker, "storm_lightning", 100)) {
                        EliteManager.useAbility(attacker, "storm_lightning", 100);
                        if (target.m_9236_() instanceof ServerLevel sl) {
                            // The spawned entity is created at the target's position with the
                            // TRIGGERED spawn type, once per cooldown window rather than on every
                            // hit.
                            EntityType.f_20465_.m_262496_(sl, target.m_20183_(), MobSpawnType.TRIGGERED);
                        }
                    }
                } else if (id.contains("spider")) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));
                }
            }
        }

        // 2. Elites Defending (e.g. Guardian effect, Void Enderman blink)
        if (EliteManager.isElite(event.getEntity())) {
            LivingEntity defender = event.getEntity();
            EliteProfile profile = EliteManager.getProfile(defender);
            if (profile != null) {
                String id = profile.getEliteId().m_135815_();
                if (id.contains("guardian")) {
                    // Reapplied on each hit the guardian elite takes, for 100 ticks at amplifier
                    // 1.
                    defender.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
                } else if (id.contains("void_enderman")) {
                    if (EliteManager.isAbilityReady(defender, "void_blink", 60)) {
                        // Each horizontal offset is (value - 0.5) * 8, so a value of 0.75 shifts
                        // by +2 blocks and 0.25 by -2; the height is kept.
                        double bx = defender.m_20185_() + (defender.m_217043_().m_188500_() - 0.5) * 8.0;
                        double by = defender.m_20186_();
                        double bz = defender.m_20189_() + (defender.m_217043_().m_188500_() - 0.5) * 8.0;
                        // The cooldown is consumed only when this call returns true, so a failed
                        // attempt leaves the ability ready for the next hit.
                        if (defender.m_20984_(bx, by, bz, false)) {
                            EliteManager.useAbility(defender, "void_blink", 60);
                            if (defender.m_9236_() instanceof ServerLevel sl) {
                                // The particle burst is placed using the defender's position read
                                // after the teleport call.
                                sl.m_8767_(ParticleTypes.f_123760_, defender.m_20185_(), defender.m_20186_() + 1.0, defender.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
                            }
                        }
                    }

                }
            }
        }
    }

    /* -----------------------------------------------------------------------
     *  BOSS ENCOUNTERS
     * ----------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onBossEncounter(BossEvents.BossEncounterStarted event) {
        BossContext ctx = event.getContext();
        if (ctx == null) return;
        // The level comes from the current server, not from the event's context, and encounter
        // handling stops when no server is running.
        ServerLevel level = ServerLifecycleHooks.getCurrentServer() != null
                ? ServerLifecycleHooks.getCurrentServer().m_129783_() : null;
        if (level == null || level.m_5776_()) return;

        String bossName = ctx.getProfile() != null ? ctx.getProfile().getDisplayName() : "Ancient Boss";
        long gameTime = level.m_46467_();

        // Boss Intro Event recording
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        // The one-shot key includes the boss UUID, so each individual boss is chronicled once, and
        // the player alerts below sit inside the same guard, so later encounters with that boss
        // alert nobody.
        if (!worldMemory.hasEventOccurred("boss_intro_" + ctx.getBossUuid())) {
            worldMemory.recordEvent("boss_intro_" + ctx.getBossUuid());
            worldMemory.addChronicleEntry("Encountered " + bossName, "Faced " + bossName + " in battle.", gameTime);

            // Alert players within 128 blocks of the boss
            for (ServerPlayer player : level.m_6907_()) {
                // Only players in that level and within 128 blocks of the recorded boss position
                // are alerted; a null position skips every player.
                if (ctx.getPosition() != null && player.m_20183_().m_123314_(ctx.getPosition(), 128)) {
                    player.m_213846_(Component.m_237113_("§c§l[BOSS ENCOUNTER] " + bossName + " has awakened!"));
                    // This path sends its chat line, packet and sound directly, outside the
                    // per-player cooldown used elsewhere.
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CDiscoveryNotificationPacket("BOSS AWAKENED", bossName, 0xFF0000));

                    // Play an alert sound at the player
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11894_, SoundSource.HOSTILE, 1.0f, 0.8f);
                }
            }
        }
    }


    /* -----------------------------------------------------------------------
     *  EXPLORATION TRACKING
     * ----------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        // Matching by substring on the destination id means any dimension whose id contains
        // "the_nether" or "the_end" triggers these first-visit entries.
        String dimId = event.getTo().m_135782_().toString();
        long gameTime = level.m_46467_();

        // Track new dimension chronicle records dynamically
        if (dimId.contains("the_nether")) {
            if (!worldMemory.hasEventOccurred("first_nether_visit")) {
                worldMemory.recordEvent("first_nether_visit");
                worldMemory.addChronicleEntry("The First Steps Into Darkness", "Entered the Nether realm.", gameTime);
                sendRateLimitedNotification(player, "NEW CHRONICLE ENTRY", "The First Steps Into Darkness", 0xFF6600);
            }
        } else if (dimId.contains("the_end")) {
            if (!worldMemory.hasEventOccurred("first_end_visit")) {
                worldMemory.recordEvent("first_end_visit");
                worldMemory.addChronicleEntry("Realm of the End", "Traversed into the End void.", gameTime);
                sendRateLimitedNotification(player, "NEW CHRONICLE ENTRY", "Realm of the End", 0xAA00FF);
            }
        }

        // Resync duality data after the dimension change
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(dualityData -> {
            ModNetwork.syncDualityData(player);
            ModNetwork.syncState(player, dualityData);
            ModNetwork.syncBalance(player, dualityData, false);
        });

        // Sync memories cleanly
        CompoundTag syncTag = new CompoundTag();
        syncTag.m_128365_("WorldMemory", worldMemory.m_7176_(new CompoundTag()));
        syncTag.m_128365_("EnemyMemory", EnemyMemoryData.get(level).m_7176_(new CompoundTag()));
        syncTag.m_128365_("CodexMemory", CodexMemoryData.get(level).m_7176_(new CompoundTag()));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncWorldMemoryPacket(syncTag));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        // Tick counts divisible by 40 pass, every 2 seconds at the standard 20 ticks per second.
        if (event.player.f_19797_ % 40 != 0) return; // Check every 2 seconds
        if (!(event.player instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        BlockPos pos = player.m_20183_();

        // Tiered structural search query (spread out to save performance)
        int step = (player.f_19797_ / 40) % 6;
        switch (step) {
            case 0 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_226492_, "ancient_city", "Ancient City");
            case 1 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_209855_, "stronghold", "Stronghold");
            case 2 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_209848_, "mansion", "Woodland Mansion");
            case 3 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_209856_, "monument", "Ocean Monument");
            case 4 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_209863_, "bastion_remnant", "Bastion Remnant");
            case 5 -> checkStructure(player, level, worldMemory, pos, BuiltinStructures.f_209861_, "end_city", "End City");
        }
    }

    private static void checkStructure(ServerPlayer player, ServerLevel level, WorldMemoryData worldMemory,
                                       BlockPos pos, ResourceKey<Structure> key, String structId, String title) {
        // The world-wide flag is checked first so a found structure costs no further lookups; the
        // first player to find it claims it for the whole world.
        if (worldMemory.hasEventOccurred("discovered_" + structId)) return;
        // The query is against the player's block position, so the discovery fires only once the
        // player stands within that structure.
        if (level.m_215010_().m_220488_(pos, key).m_73603_()) {
            worldMemory.recordEvent("discovered_" + structId);
            worldMemory.addChronicleEntry("Discovered " + title, "Stepped foot into " + title + ".", level.m_46467_());

            // Unlock corresponding codex exploration entry
            CodexMemoryData.get(level).completeEntry("duality:" + structId, CodexCategory.LOCATIONS);

            sendRateLimitedNotification(player, "STRUCTURE DISCOVERED", title, 0x00FF88);
        }
    }

    /* -----------------------------------------------------------------------
     *  PICKUP TRACKING HOOKS FOR DUALITY ITEMS
     * ----------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        ItemStack stack = event.getStack();
        // Empty stacks are skipped before any lookup.
        if (stack.m_41619_()) return;

        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        long gameTime = level.m_46467_();

        var itemKeyRl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemKeyRl == null) return;
        String itemKey = itemKeyRl.toString();

        // 1. Relic Pickup Detection
        if (stack.m_41720_() instanceof RelicItem) {
            // Relics use a dedicated obtained-set in world memory, while artifacts below use a
            // prefixed one-shot event; both are keyed by the item's registry id.
            if (!worldMemory.isRelicObtained(itemKey)) {
                worldMemory.markRelicObtained(itemKey);
                worldMemory.addChronicleEntry("Relic Discovered", "Claimed " + stack.m_41786_().getString() + ".", gameTime);
                CodexMemoryData.get(level).completeEntry(itemKey, CodexCategory.RELICS);
                sendRateLimitedNotification(player, "RELIC DISCOVERED", stack.m_41786_().getString(), 0xFFD700);
            }
        }
        // 2. Artifact Pickup Detection
        else if (stack.m_41720_() instanceof ArtifactItem) {
            if (!worldMemory.hasEventOccurred("artifact_" + itemKey)) {
                worldMemory.recordEvent("artifact_" + itemKey);
                worldMemory.addChronicleEntry("Artifact Discovered", "Acquired " + stack.m_41786_().getString() + ".", gameTime);
                CodexMemoryData.get(level).completeEntry(itemKey, CodexCategory.ARTIFACTS);
                sendRateLimitedNotification(player, "ARTIFACT DISCOVERED", stack.m_41786_().getString(), 0x00FFCC);
            }
        }
        // 3. Duality Blade of Eclipse Pickup
        else if (stack.m_41720_() == ModItems.ECLIPSE_BLADE.get()) {
            if (!worldMemory.hasEventOccurred("first_eclipse_blade")) {
                worldMemory.recordEvent("first_eclipse_blade");
                worldMemory.addChronicleEntry("Blade of Eclipse Claimed", "Acquired the Eclipse Blade.", gameTime);
                sendRateLimitedNotification(player, "WORLD MEMORY UPDATED", "Blade of Eclipse Claimed", 0x00FFCC);
            }
        }
        // 4. Duality Aethernox Bow Pickup
        else if (stack.m_41720_() == ModItems.AETHERNOX_BOW.get()) {
            if (!worldMemory.hasEventOccurred("first_aethernox_bow")) {
                worldMemory.recordEvent("first_aethernox_bow");
                worldMemory.addChronicleEntry("Aethernox Bow Acquired", "Wielded the Aethernox Bow.", gameTime);
                sendRateLimitedNotification(player, "WORLD MEMORY UPDATED", "Aethernox Bow Acquired", 0xFF9900);
            }
        }
    }

    /* -----------------------------------------------------------------------
     *  NOTIFICATION STATE CLEANUP & ATTACKER RESOLUTION
     * ----------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry on logout keeps the static map from growing with players who have
        // left; a rejoining player starts with no cooldown.
        LAST_NOTIFICATION_TIME.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // The map is static, so clearing it on server stop keeps cooldown times from carrying into
        // a later server started in the same process.
        LAST_NOTIFICATION_TIME.clear();
    }


    /**
     * Returns the first player found in this order: the source's entity, the source's direct
     * entity, the owner of an ownable direct entity, then two player references held by the
     * victim; null when none is a server player.
     */
    private static ServerPlayer resolveAttacker(LivingDeathEvent event, LivingEntity victim) {
        if (event.getSource() != null) {
            if (event.getSource().m_7639_() instanceof ServerPlayer sp) return sp;
            if (event.getSource().m_7640_() instanceof ServerPlayer sp) return sp;
            if (event.getSource().m_7640_() instanceof OwnableEntity owner &&
                    owner.m_269323_() instanceof ServerPlayer sp) {
                return sp;
            }
        }

        if (victim.m_21232_() instanceof ServerPlayer sp) return sp;
        if (victim.m_21188_() instanceof ServerPlayer sp) return sp;
        return null;
    }

    /**
     * Rate-limited notifications to prevent network flooding.
     */
    private static void sendRateLimitedNotification(ServerPlayer player, String title, String subtitle, int color) {
        // A null player makes every call a no-op, which lets callers pass an unresolved attacker
        // directly.
        if (player == null) return;
        long now = System.currentTimeMillis();
        Long lastTime = LAST_NOTIFICATION_TIME.get(player.m_20148_());
        // Example with the 800 ms gap: a send at 1000 ms blocks one at 1500 ms, since 500 is under
        // 800, but allows one at 1800 ms; several calls in one event usually share a millisecond,
        // so only the first gets through.
        if (lastTime != null && (now - lastTime) < NOTIFICATION_COOLDOWN_MS) return;

        // The timestamp is updated only when a notification is actually sent, so dropped calls do
        // not extend the cooldown.
        LAST_NOTIFICATION_TIME.put(player.m_20148_(), now);
        ModNetwork.sendNotification(player, title, subtitle, color);
    }
}
