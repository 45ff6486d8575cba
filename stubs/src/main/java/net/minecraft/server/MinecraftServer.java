// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: holds the levels (overworld, nether, end), the player list
// and the tick counter.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer() {
        // The overworld, nether and end are always created here; the game builds its levels from
        // the world's dimension settings.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        for (String other : new String[] {"the_nether", "the_end"}) {
            ResourceKey<Level> key = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(other));
            levels.put(key, new ServerLevel(this, key));
        }
        playerList = new PlayerList();
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** One server tick (the launcher's clock): ticks every level, autosaves world data every 6000 ticks. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            for (ServerLevel level : levels.values()) {
                // The autosave here saves only each level's data storage; the game's autosave also
                // saves players and chunks.
                level.m_8895_().m_78151_();
            }
        }
    }
}
