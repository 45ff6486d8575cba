package com.rallavel.duality.worldevent;

import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CDiscoveryNotificationPacket;
import com.rallavel.duality.worldmemory.WorldMemoryData;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * <h2>Holy Rain Event</h2>
 *
 * <p>Effects:</p>
 * <ul>
 *   <li>Golden particles raining around players</li>
 *   <li>Forced rain for the event duration</li>
 *   <li>Slowly heals players in the level</li>
 *   <li>Light magic damage to some nearby monsters</li>
 *   <li>Records Chronicle entry: "Sacred Downpour"</li>
 * </ul>
 */
public class HolyRainEvent extends DualityWorldEvent {

    // Golden particle color
    private static final DustParticleOptions GOLDEN_MOTE = new DustParticleOptions(
            new Vector3f(1.0f, 0.84f, 0.35f), 1.2f);

    /**
     * Constructs a Holy Rain Event.
     * Duration: 6000 ticks (5 minutes)
     */
    public HolyRainEvent() {
        // The id doubles as the Codex entry key used in onStart; 6000 ticks is five minutes at 20
        // ticks per second.
        super("holy_rain", 6000);
    }

    @Override
    protected void onStart(ServerLevel level) {
        // Captured before any side effect so both the chronicle entry and later records share one
        // timestamp.
        long time = level.m_46467_();

        // Record in World Memory
        WorldMemoryData memory = WorldMemoryData.get(level);
        memory.recordEvent("holy_rain_started");
        memory.addChronicleEntry(
                "Sacred Downpour",
                "Golden rain descended from the heavens.",
                time
        );

        // Discover Codex entry
        CodexMemoryData codexMemory = CodexMemoryData.get(level);
        // Uses the same "holy_rain" key as the event id, so renaming one without the other splits
        // the Codex entry from the event.
        codexMemory.completeEntry("holy_rain", CodexCategory.CHRONICLE);

        // Force rain for the event duration
        level.m_8606_(0, getDurationTicks(), true, false);

        // Notify all players in this level
        for (ServerPlayer player : level.m_6907_()) {
            // Sent per player in this level only; players in other dimensions get no message.
            player.m_213846_(
                    Component.m_237113_("\u00a7e\u00a7l[WORLD EVENT] Sacred droplets fall from the heavens... Holy Rain has begun.")
            );

            // The colour argument is a packed RGB int, shared with the end notification so both
            // banners match.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2CDiscoveryNotificationPacket(
                            "HOLY RAIN",
                            "Sacred Downpour Descends",
                            16777096
                    )
            );
        }
    }

    @Override
    protected void onTick(ServerLevel level, int ticksRemaining) {
        // Effects every 2 seconds (40 ticks)
        if (ticksRemaining % 40 == 0) {
            // Runs once every 40 ticks, so all effects below happen 150 times over the 6000-tick
            // duration.
            for (ServerPlayer player : level.m_6907_()) {
                // Spawn golden particles around player (sky effect)
                double px = player.m_20185_();
                double py = player.m_20186_() + 1.0;
                double pz = player.m_20189_();

                // Rain motes above the player
                for (int i = 0; i < 6; i++) {
                    // Offsets are uniform in [-5, 5) around the player, giving a 10 by 10 block
                    // area.
                    double dx = px + (level.f_46441_.m_188500_() - 0.5) * 10.0;
                    // Motes start 4 to 8 blocks above the feet: 1 from py, 3 fixed, plus up to 4
                    // random.
                    double dy = py + 3.0 + level.f_46441_.m_188500_() * 4.0;
                    double dz = pz + (level.f_46441_.m_188500_() - 0.5) * 10.0;

                    // Count 1 with zero spread and speed places each mote exactly at its random
                    // point.
                    level.m_8767_(
                            GOLDEN_MOTE,
                            dx, dy, dz,
                            1,
                            0.0, 0.0, 0.0,
                            0.0
                    );
                }

                // Ambient glow around player
                level.m_8767_(
                        ParticleTypes.f_123810_,
                        px + (level.f_46441_.m_188500_() - 0.5) * 6.0,
                        py + level.f_46441_.m_188500_() * 2.0,
                        pz + (level.f_46441_.m_188500_() - 0.5) * 6.0,
                        2,
                        0.1, 0.1, 0.1,
                        0.01
                );

                // Slow healing (if health < max)
                if (player.m_21223_() < player.m_21233_()) {
                    // One health point every 40 ticks, so a full 20-point bar refills from near
                    // zero in about 40 seconds.
                    player.m_5634_(1.0f);
                }

                // Light magic damage to matching monsters within 15 blocks
                player.m_9236_().m_45976_(
                        Monster.class,
                        player.m_20191_().m_82400_(15.0)
                ).forEach(mob -> {
                    // Only monsters passing this check take damage; others in range are left
                    // alone.
                    if (mob.m_21222_()) {
                        // Each player scans separately, so a monster near two players is hit twice
                        // in the same tick.
                        mob.m_6469_(
                                mob.m_269291_().m_269425_(),
                                2.0f
                        );
                    }
                });
            }
        }
    }

    @Override
    protected void onEnd(ServerLevel level) {
        long time = level.m_46467_();

        // Record World Memory consequence
        WorldMemoryData memory = WorldMemoryData.get(level);
        // This key differs from the start key, so the start and the consequence are tracked as
        // separate events.
        memory.recordEvent("holy_rain_consequence_purified");
        memory.addChronicleEntry(
                "Purification of the Realm",
                "The sacred storm subsides, having cleansed darkness from the land.",
                time
        );

        // Clear forced weather
        level.m_8606_(6000, 0, false, false);

        // Notify players in this level
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(
                    Component.m_237113_("\u00a7eThe sacred storm subsides. The land has been purified by Holy Rain.")
            );

            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2CDiscoveryNotificationPacket(
                            "PURIFICATION COMPLETE",
                            "Land Cleansed by Holy Rain",
                            16777096
                    )
            );
        }
    }
}
