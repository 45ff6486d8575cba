package com.rallavel.duality.boss;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Public read/query facade for boss state.
 *
 * <p>External addons use this to: check if an entity is a boss, get its phase,
 * find nearby active encounters, etc.
 */
public final class BossAPI {

    private BossAPI() {}

    // ── Entity binding ────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the entity is registered as a boss (has a boss profile).
     * Does NOT check whether it is active — use {@link #isActiveBoss} for live checks.
     */
    public static boolean isBoss(LivingEntity entity) {
        return BossRegistry.isBoss(entity);
    }

    /**
     * Returns {@code true} if the boss UUID is currently tracked as active by the manager.
     */
    public static boolean isActiveBoss(UUID entityUuid) {
        return BossManager.isActive(entityUuid);
    }

    /**
     * Returns {@code true} if the entity is a boss currently tracked by the manager.
     */
    public static boolean isActiveBoss(LivingEntity entity) {
        // Both checks must pass: the entity needs a boss profile and its UUID must be tracked by
        // the manager. The UUID overload skips the profile check.
        return BossRegistry.isBoss(entity) && BossManager.isActive(entity.m_20148_());
    }

    // ── Context queries ───────────────────────────────────────────────────────

    /**
     * Returns the {@link BossContext} for the given boss UUID, or {@code null} if not active.
     */
    public static BossContext getContext(UUID bossUuid) {
        return BossManager.getContext(bossUuid);
    }

    /**
     * Returns the {@link BossContext} for the given living entity, or {@code null}.
     */
    public static BossContext getContext(LivingEntity entity) {
        return BossManager.getContext(entity.m_20148_());
    }

    /**
     * Returns the {@link BossProfile} for a living entity, or {@code null} if not a boss.
     */
    public static BossProfile getProfile(LivingEntity entity) {
        return BossRegistry.get(entity);
    }

    /**
     * Returns the {@link BossProfile} for a given boss ID, or {@code null}.
     */
    public static BossProfile getProfile(ResourceLocation bossId) {
        return BossRegistry.get(bossId);
    }

    /**
     * Returns the current lifecycle state of a boss entity, or {@link BossState#IDLE}
     * if the entity is not an active boss.
     */
    public static BossState getState(LivingEntity entity) {
        // Falls back to IDLE, so an untracked entity cannot be told apart from a tracked boss that
        // is really IDLE.
        BossContext ctx = BossManager.getContext(entity.m_20148_());
        return ctx != null ? ctx.getState() : BossState.IDLE;
    }

    /**
     * Returns the current phase identifier of a boss entity, or {@link BossPhase#PHASE_1}
     * if the entity is not tracked.
     */
    public static ResourceLocation getPhase(LivingEntity entity) {
        BossContext ctx = BossManager.getContext(entity.m_20148_());
        // Falls back to PHASE_1, which looks the same as a tracked boss in its first phase. Use
        // isActiveBoss to tell them apart.
        return ctx != null ? ctx.getPhase() : BossPhase.PHASE_1;
    }

    /**
     * Returns the threat tier of a boss entity, or {@link ThreatTier#COMMON} if not a boss.
     */
    public static ThreatTier getThreatTier(LivingEntity entity) {
        BossContext ctx = BossManager.getContext(entity.m_20148_());
        // Falls back to COMMON, while a context built with builder defaults carries LEGENDARY.
        return ctx != null ? ctx.getThreatTier() : ThreatTier.COMMON;
    }

    /**
     * Returns an unmodifiable view of the boss's participant UUID set, or an empty set
     * if the entity is not tracked.
     */
    public static Set<UUID> getParticipants(LivingEntity entity) {
        BossContext ctx = BossManager.getContext(entity.m_20148_());
        return ctx != null ? ctx.getParticipants() : Collections.emptySet();
    }

    /**
     * Binds the boss entity to the given encounter UUID (no-op if the boss is not tracked).
     */
    public static void bindEncounter(LivingEntity entity, UUID encounterId) {
        // Goes straight to the manager. It posts no event and replaces any encounter already
        // bound.
        BossManager.setEncounter(entity.m_20148_(), encounterId);
    }

    // ── Proximity queries ─────────────────────────────────────────────────────

    /**
     * Returns the nearest active boss context within the given radius (blocks) of the player,
     * or {@code null} if none found.
     */
    public static BossContext getNearestBoss(Player player, double radius) {
        BossContext nearest = null;
        // Starts at radius squared, so the compared value must be a squared distance. The test is
        // strict, so a boss at exactly the radius is not returned, and a radius of 0 never
        // matches. A negative radius squares to a positive limit.
        double nearestDist = radius * radius;

        for (BossContext ctx : BossManager.getAllContexts()) {
            // Only states whose isActive() is true count, so a DEFEATED boss still held for
            // retention can be skipped here while it stays in the map.
            if (!ctx.getState().isActive()) continue;
            // Positions in different dimensions are not comparable, so bosses elsewhere are
            // dropped before any distance is taken.
            if (!ctx.getDimension().equals(player.m_9236_().m_46472_().m_135782_())) continue;
            double dist = ctx.getPosition().m_123331_(player.m_20183_());
            // Keeps the closest match found so far. On a tie the boss seen first wins, and map
            // iteration order is not defined.
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = ctx;
            }
        }
        return nearest;
    }

    /**
     * Returns the active boss context that this player is currently engaged with.
     *
     * <p>Iterates all active contexts and returns the first where the player UUID
     * is in the participants set and the boss is in an active combat state.
     * Returns {@code null} if the player is not currently fighting any known boss.
     */
    public static BossContext getCurrentBoss(Player player) {
        UUID pid = player.m_20148_();
        // Returns the first match only. If a player is a participant of several bosses in combat,
        // which one comes back depends on map iteration order.
        for (BossContext ctx : BossManager.getAllContexts()) {
            if (ctx.getParticipants().contains(pid) && ctx.getState().isInCombat()) {
                return ctx;
            }
        }
        return null;
    }

    /**
     * Returns {@code true} if any active boss is within the given radius of the player.
     */
    public static boolean isBossNearby(Player player, double radius) {
        return getNearestBoss(player, radius) != null;
    }

    // ── Extended queries ──────────────────────────────────────────────────────

    /**
     * Returns an unmodifiable list of all currently-active boss contexts (any dimension).
     */
    public static java.util.List<BossContext> getActiveBosses() {
        // Each call filters a fresh list of snapshots, so the result does not follow later state
        // changes.
        return BossManager.getAllContexts().stream()
            .filter(ctx -> ctx.getState().isActive())
            .toList();
    }

    /**
     * Returns all active boss contexts in the given dimension.
     */
    public static java.util.List<BossContext> getActiveBossesIn(ResourceLocation dimension) {
        return BossManager.getAllContexts().stream()
            .filter(ctx -> ctx.getState().isActive())
            .filter(ctx -> ctx.getDimension().equals(dimension))
            .toList();
    }

    /**
     * Returns all active boss contexts in the dimension of the given level.
     */
    public static java.util.List<BossContext> getActiveBossesIn(Level level) {
        return getActiveBossesIn(level.m_46472_().m_135782_());
    }

    /**
     * Returns the total count of bosses whose state is active.
     */
    public static int getActiveBossCount() {
        // The long count is narrowed to int. That is exact for any boss count below
        // Integer.MAX_VALUE.
        return (int) BossManager.getAllContexts().stream()
            .filter(ctx -> ctx.getState().isActive())
            .count();
    }
}
