/*
 * Forge event handlers that give hostile, non-boss, non-player mobs a rarity and react to it over
 * their life. When a spawn is finalized, a mob without a stored rarity is rolled, stored through
 * MobRarityManager and applied through MobRarityApplier, and from RARE up it may get an elite
 * profile; a mob that already has one only gets its name rebuilt. Joining a level rebuilds the
 * name, posts a threat tier event and may announce the mob. Ticks drive particles, and deaths
 * credit souls to the killing player. All shared state is the rarity data kept on each entity.
 */
package com.rallavel.duality.mob.rarity;

import com.rallavel.duality.Duality;
import com.rallavel.duality.elite.EliteEvents;
import com.rallavel.duality.elite.EliteManager;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.elite.EliteRegistry;
import com.rallavel.duality.registry.DualityConfig;
import com.rallavel.duality.threat.ThreatEvents;
import com.rallavel.duality.threat.ThreatTier;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "duality")
public final class MobRarityEvents {

    /**
     * Checked with isInstance, so subclasses of these types are excluded too.
     */
    private static final Set<Class<?>> BOSS_TYPES = Set.of(EnderDragon.class, WitherBoss.class);

    /**
     * LOW priority runs this after default-priority handlers of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        LivingEntity entity = event.getEntity();
        if (!isEligible(entity)) return;
        // Command spawns are never rolled, so they carry no rarity and the join, tick, death and
        // loot handlers pass them over.
        if (event.getSpawnType() == MobSpawnType.COMMAND) return;

        // A stored rarity is kept as is and only the name is rebuilt, so a mob is never rolled
        // twice.
        if (MobRarityManager.hasRarity(entity)) {
            MobRarity rarity = MobRarityManager.getRarity(entity);
            MobRarityApplier.reapplyVisuals(entity, rarity);
            return;
        }

        MobRarity rarity = rollRarity(entity);
        // Stored before apply, so the tier is recorded even for COMMON, which apply skips; a
        // stored COMMON still passes hasRarity and earns 1 soul on death.
        MobRarityManager.setRarity(entity, rarity);
        MobRarityApplier.apply(entity, rarity);
        rollElite(entity, rarity);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!isEligible(entity)) return;

        // Runs on every join of a mob with a stored rarity, so the threat event can be posted more
        // than once per mob, while notifyNearby's announced flag limits the message to once.
        if (MobRarityManager.hasRarity(entity)) {
            MobRarity rarity = MobRarityManager.getRarity(entity);

            MobRarityApplier.reapplyVisuals(entity, rarity);

            ThreatTier tier = ThreatTier.fromMobRarity(rarity);
            MinecraftForge.EVENT_BUS.post(new ThreatEvents.Assigned(entity, tier));

            notifyNearby(entity, rarity);
        }

        // Independent of the rarity branch: any elite with a profile gets its elite effects
        // reapplied on join.
        if (EliteManager.isElite(entity)) {
            EliteProfile profile = EliteManager.getProfile(entity);
            if (profile != null) {
                EliteManager.reapply(entity, profile);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Runs for every living entity on every tick, so the cheap checks come before the rarity
        // lookup.
        if (entity.m_9236_().m_5776_()) return;
        if (!isEligible(entity)) return;
        if (!MobRarityManager.hasRarity(entity)) return;

        MobRarity rarity = MobRarityManager.getRarity(entity);
        MobRarityRenderer.tickParticles(entity, rarity);
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!isEligibleType(event.getEntity())) return;
        if (!MobRarityManager.hasRarity(event.getEntity())) return;

        MobRarity rarity = MobRarityManager.getRarity(event.getEntity());
        int souls = rarity.getSoulValue();
        // Only a ServerPlayer source entity is credited, and the souls go into that player's
        // persistent data, e.g. a GODLIKE kill adds 200.
        Entity killer = event.getSource().m_7639_();
        if (killer instanceof ServerPlayer player) {
            MobRarityManager.addSouls(player, souls);
        }
    }

    private static boolean isEligible(LivingEntity entity) {
        return isEligibleType(entity) && entity.m_6084_();
    }

    /**
     * Hostile, non-player, non-boss check without the liveness requirement, for dying mobs.
     */
    private static boolean isEligibleType(LivingEntity entity) {
        if (entity instanceof Player) return false;
        if (!(entity instanceof Enemy)) return false;
        for (Class<?> bossType : BOSS_TYPES) {
            if (bossType.isInstance(entity)) return false;
        }
        return true;
    }

    /**
     * Rolls an elite profile on a freshly-rarity-rolled mob.
     */
    private static void rollElite(LivingEntity entity, MobRarity rarity) {
        // Only RARE and above can become elite, and only when the type has a registered profile.
        if (!rarity.isAtLeast(MobRarity.RARE)) return;
        if (!EliteRegistry.isRegistered(entity.m_6095_())) return;

        double chance = switch (rarity) {
            case RARE       -> 0.08;
            case EPIC       -> 0.20;
            case LEGENDARY  -> 0.50;
            case GODLIKE    -> 0.75;
            default         -> 0.0;
        };

        // A draw below the tier's chance makes the mob elite, e.g. below 0.20 for EPIC.
        if (entity.m_217043_().m_188500_() >= chance) return;

        EliteProfile profile = EliteRegistry.get(entity.m_6095_());
        if (profile == null) return;

        EliteManager.attach(entity, profile);
        MinecraftForge.EVENT_BUS.post(new EliteEvents.EliteSpawned(entity, profile));

        Duality.LOGGER.debug("Elite rolled: {} → {} (rarity={}, chance={})",
                entity.m_6095_().m_20675_(), profile.getEliteId(), rarity, chance);
    }

    private static MobRarity rollRarity(LivingEntity entity) {

        // Fixed tiers bypass the configured weights: Wardens are always EPIC, and any type in the
        // cataclysm namespace is LEGENDARY with a 2% chance of GODLIKE.
        if (entity instanceof Warden) return MobRarity.EPIC;

        String modId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).m_135827_();
        if (modId.equals("cataclysm")) {
            return entity.m_217043_().m_188501_() < 0.02f ? MobRarity.GODLIKE : MobRarity.LEGENDARY;
        }


        // Config weights need not sum to 100 because the draw is scaled by their total: with
        // weights matching the enum (total 100), a draw of 0.9 gives pick 90, which passes 59.68
        // and 83.68 and lands below 93.68 as RARE.
        double cw = DualityConfig.rarityCommonWeight.get();
        double uw = DualityConfig.rarityUncommonWeight.get();
        double rw = DualityConfig.rarityRareWeight.get();
        double ew = DualityConfig.rarityEpicWeight.get();
        double lw = DualityConfig.rarityLegendaryWeight.get();
        double gw = DualityConfig.rarityGodlikeWeight.get();
        double total = cw + uw + rw + ew + lw + gw;

        double pick = entity.m_217043_().m_188500_() * total;
        double cumulative = cw;
        if (pick < cumulative) return MobRarity.COMMON;
        cumulative += uw;
        if (pick < cumulative) return MobRarity.UNCOMMON;
        cumulative += rw;
        if (pick < cumulative) return MobRarity.RARE;
        cumulative += ew;
        if (pick < cumulative) return MobRarity.EPIC;
        cumulative += lw;
        if (pick < cumulative) return MobRarity.LEGENDARY;
        // Anything past the legendary bound is GODLIKE; if every weight is 0, pick and all bounds
        // are 0, no check passes and the result is GODLIKE.
        return MobRarity.GODLIKE;
    }

    private static void notifyNearby(LivingEntity entity, MobRarity rarity) {
        if (!rarity.isAtLeast(MobRarity.LEGENDARY)) return;
        Level level = entity.m_9236_();
        if (level.m_5776_()) return;
        // The announced flag limits this to one announcement per mob.
        if (MobRarityManager.hasAnnounced(entity)) return;

        double range = DualityConfig.rarityNotifyRange.get();
        boolean isGodlike = rarity == MobRarity.GODLIKE;
        Component msg = isGodlike
                ? Component.m_237115_("duality.notify.godlike").m_130940_(rarity.getColor())
                : Component.m_237115_("duality.notify.legendary").m_130940_(rarity.getColor());

        // The flag is set only if a player was in range, so a mob that joins with nobody nearby
        // can still be announced on a later join.
        boolean notified = false;
        for (Player p : level.m_6907_()) {
            if (p.m_20270_(entity) <= range) {
                p.m_5661_(msg, true);
                // Plays at each notified player's own position; GODLIKE uses its own sound with
                // 0.8 and 0.3, LEGENDARY uses 0.5 and 0.6.
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), isGodlike ? SoundEvents.f_12556_ : SoundEvents.f_11894_, SoundSource.HOSTILE, isGodlike ? 0.8f : 0.5f, isGodlike ? 0.3f : 0.6f);
                notified = true;
            }
        }
        if (notified) MobRarityManager.markAnnounced(entity);
    }
}
