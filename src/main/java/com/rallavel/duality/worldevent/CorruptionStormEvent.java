/*
 * Runs the Corruption Storm world event. Besides the chronicle, codex and player alerts, each
 * 40-tick pulse puts a -15% modifier on a player attribute and strengthens nearby monsters. The
 * modifier is added once per player under a fixed UUID and removed from every player in the wider
 * list when the storm ends, so the penalty lasts only as long as the event.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CDiscoveryNotificationPacket;
import com.rallavel.duality.worldmemory.WorldMemoryData;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.network.PacketDistributor;

public class CorruptionStormEvent extends DualityWorldEvent {

    /**
     * A fixed UUID lets applyCorruption detect a modifier it added earlier and lets
     * clearCorruption remove exactly that modifier.
     */
    private static final UUID CORRUPTION_ATK_ID = UUID.fromString("7c1f5a92-3e4b-4d18-9a6c-5b0e2f847d31");
    /**
     * Used with MULTIPLY_TOTAL, so the final attribute value is multiplied by 1 - 0.15; a value of
     * 10.0 becomes 8.5.
     */
    private static final double CORRUPTION_ATK_PENALTY = -0.15;

    public CorruptionStormEvent() {
        // With 6000 ticks there are 150 pulses, at remaining counts 6000, 5960 and so on down to
        // 40.
        super("corruption_storm", 6000);
    }

    @Override
    protected void onStart(ServerLevel level) {
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        worldMemory.recordEvent("corruption_storm_started");
        worldMemory.addChronicleEntry("Abyssal Tempest", "A corruption storm swept across the lands.", gameTime);

        CodexMemoryData codexMemory = CodexMemoryData.get(level);
        codexMemory.completeEntry("corruption_storm", CodexCategory.CHRONICLE);

        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§5§l[WORLD EVENT] Abyssal corruption engulfs the air... Corruption Storm has begun."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("CORRUPTION STORM", "Abyssal Tempest Engulfs Realm", 0xAA00FF)
            );
        }
    }

    @Override
    protected void onTick(ServerLevel level, int remainingTicks) {
        if (remainingTicks % 40 == 0) {
            for (ServerPlayer player : level.m_6907_()) {
                double px = player.m_20185_();
                double py = player.m_20186_() + 1.0;
                double pz = player.m_20189_();

                level.m_8767_(ParticleTypes.f_123760_, px + (level.f_46441_.m_188500_() - 0.5) * 6.0, py + (level.f_46441_.m_188500_() * 2.0), pz + (level.f_46441_.m_188500_() - 0.5) * 6.0, 5, 0.1, 0.1, 0.1, 0.05);

                // Called on every pulse, but it does nothing once the modifier is present, so the
                // penalty never stacks.
                applyCorruption(player);

                player.m_9236_().m_45976_(Monster.class, player.m_20191_().m_82400_(20.0)).forEach(mob -> {
                    // Amplifier 1 is one level above the Blood Moon's use of the same effect, and
                    // it reaches monsters found by the 20.0 search around each player.
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 1, false, false));
                });
            }
        }
    }

    @Override
    protected void onEnd(ServerLevel level) {
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        worldMemory.recordEvent("corruption_storm_consequence_corrupted");
        worldMemory.addChronicleEntry("Abyssal Residual Haze", "The storm clears, leaving volatile abyssal residue in the air.", gameTime);

        // Clear the penalty for every online player, including those who left the level
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            clearCorruption(player);
        }

        // Messages use level.m_6907_(), not the list the clearing loop walks, so the two loops may
        // cover different players.
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§dThe abyssal storm clears. Lingering corruption hangs in the air."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("EVENT CONCLUDED", "Abyssal Corruption Residuals Remain", 0xAA00FF)
            );
        }
    }

    private static void applyCorruption(ServerPlayer player) {
        // A player without this attribute is skipped, both here and in clearCorruption.
        AttributeInstance attribute = player.m_21051_(Attributes.f_22281_);
        if (attribute == null) {
            return;
        }

        // When the lookup under CORRUPTION_ATK_ID finds a modifier, the penalty is already
        // applied, so it is not added again.
        if (attribute.m_22111_(CORRUPTION_ATK_ID) != null) {
            return;
        }

        attribute.m_22118_(new AttributeModifier(
            CORRUPTION_ATK_ID,
            "Corruption storm attack penalty",
            CORRUPTION_ATK_PENALTY,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Public so code outside the event can drop the penalty; onEnd calls it on players whether or
     * not they carry the modifier.
     */
    public static void clearCorruption(ServerPlayer player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22281_);
        if (attribute != null) {
            attribute.m_22120_(CORRUPTION_ATK_ID);
        }
    }
}
