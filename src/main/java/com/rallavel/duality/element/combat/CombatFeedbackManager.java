package com.rallavel.duality.element.combat;

import com.rallavel.duality.network.ModNetwork;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Manages combat feedback for a hit: hit-stop and floating combat popups.
 * These are cosmetic/gameplay feedback systems distinct from the skill system.
 */
public final class CombatFeedbackManager {

    private CombatFeedbackManager() {}

    // ═══ Hit-Stop — brief freeze of the target ═══

    /**
     * Apply a hit-stop to the target entity.
     * Raises the target's hit timer to at least the given number of ticks.
     */
    public static void applyHitStop(@Nonnull LivingEntity target, int ticks) {
        // Math.max keeps a longer timer already running; a shorter hit-stop never cuts it short,
        // and a zero or negative value changes nothing.
        target.f_19802_ = Math.max(target.f_19802_, ticks);
    }

    // ═══ Floating Combat Popups ═══

    public enum PopupType {
        DAMAGE,
        CRITICAL,
        REACTION,
        EXECUTE
    }

    /**
     * Broadcast a floating combat text popup near the target entity.
     */
    public static void broadcastCombatPopup(@Nonnull LivingEntity target,
                                            @Nonnull String text,
                                            @Nonnull PopupType type,
                                            double value) {
        // Only the server sends popups; on the client this returns without sending.
        if (target.m_9236_().m_5776_()) return;

        // The popup is anchored at 80% of the entity's height above its position, e.g. 1.44 blocks
        // up for a 1.8-tall entity.
        Vec3 pos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.8, 0);
        var pkt = new S2CCombatPopupPacket(
                target.m_19879_(),
                text,
                type.ordinal(),
                (float) value,
                pos.f_82479_, pos.f_82480_, pos.f_82481_
        );

        // Players tracking the target get the popup, and so does the target itself when it is a
        // player.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                pkt);
    }
}
