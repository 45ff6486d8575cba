/*
 * A static facade over PresenceManager's map of active presences and its entity-to-presence map.
 * Callers create and end presences through it and ask which presences cover a dimension or a
 * block. getPresenceAt reduces overlapping presences to the strongest PresenceLevel, or CALM when
 * none covers the spot. createEntityPresence works out a level from the entity's threat tier,
 * picks a radius for that level and registers the result.
 */
package com.rallavel.duality.presence;

import com.rallavel.duality.threat.ThreatAPI;
import com.rallavel.duality.threat.ThreatTier;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PresenceAPI {

    private PresenceAPI() {}

    public static UUID createPresence(PresenceContext context) {
        return PresenceManager.create(context);
    }

    public static void removePresence(UUID presenceId) {
        PresenceManager.end(presenceId);
    }

    public static List<PresenceContext> getPresencesIn(Level level) {
        // Matches on the string form of the dimension's location, and scans every active presence
        // on each call.
        String dim = level.m_46472_().m_135782_().toString();
        return PresenceManager.active.values().stream()
                .filter(p -> p.getDimension().toString().equals(dim))
                .toList();
    }

    public static PresenceLevel getPresenceAt(Level level, BlockPos pos) {
        PresenceLevel highest = PresenceLevel.CALM;
        for (PresenceContext ctx : getPresencesIn(level)) {
            // Compares squared distance with squared radius, and the boundary counts. Example:
            // radius 12 gives 144, so a block exactly 12 blocks away along one axis is covered.
            if (ctx.getOrigin().m_123331_(pos) <= ctx.getRadius() * ctx.getRadius()) {
                // The running value starts at CALM, so any covering presence replaces it; a tie
                // swaps in an equal level and changes nothing.
                if (ctx.getLevel().isAtLeast(highest)) {
                    highest = ctx.getLevel();
                }
            }
        }
        return highest;
    }

    public static PresenceLevel getPresenceAt(Player player) {
        return getPresenceAt(player.m_9236_(), player.m_20183_());
    }

    public static boolean isInPresence(Player player) {
        // True only when some covering presence is above CALM.
        return getPresenceAt(player) != PresenceLevel.CALM;
    }

    /**
     * Uses the same inclusive coverage test as getPresenceAt, but returns every match, CALM ones
     * included.
     */
    public static List<PresenceContext> getPresencesAt(Level level, BlockPos pos) {
        return getPresencesIn(level).stream()
                .filter(p -> p.getOrigin().m_123331_(pos) <= p.getRadius() * p.getRadius())
                .toList();
    }

    public static PresenceContext getEntityPresence(LivingEntity entity) {
        UUID presenceId = PresenceManager.entityPresence.get(entity.m_20148_());
        // Returns null if the entity has no mapping, or if its mapped id is no longer in the
        // active map.
        return presenceId != null ? PresenceManager.active.get(presenceId) : null;
    }

    public static UUID createEntityPresence(LivingEntity entity) {
        ThreatTier tier = ThreatAPI.getTier(entity);
        PresenceLevel level = PresenceLevel.fromThreatTier(tier);
        // COMMON and UNCOMMON tiers map to CALM, so nothing is registered and the caller gets
        // null.
        if (level == PresenceLevel.CALM) return null;

        PresenceContext ctx = PresenceContext.builder()
                .level(level)
                .threatTier(tier)
                .sourceEntity(entity)
                .origin(entity.m_20183_())
                .dimension(entity.m_9236_().m_46472_().m_135782_())
                .radius(switch (level) {
                    case UNEASY -> 12.0;
                    case DANGER -> 20.0;
                    case OVERWHELMING -> 48.0;
                    default -> 0.0;
                })
                .createdAt(entity.m_9236_().m_46467_())
                .build();

        return createPresence(ctx);
    }
}
