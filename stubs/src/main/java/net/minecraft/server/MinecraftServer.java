// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: holds the levels (overworld, nether, end), the player list,
// the tick counter and the queue of tasks it runs after each tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private static final int AUTOSAVE_INTERVAL = 6000;
    private static final int TASK_BUDGET = 1000;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer() {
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

    /** tell: queues the task for the server's next task pass. */
    public void m_6937_(TickTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * One server tick (the launcher's clock): ticks every level, autosaves world data every 6000 ticks, then runs
     * queued tasks as the game does in the spare time after a tick: whatever is queued, including tasks those
     * queue, until none is left. The spare time is modelled as a budget of task runs per pass.
     */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            for (ServerLevel level : levels.values()) {
                level.m_8895_().m_78151_();
            }
        }
        for (int ran = 0; ran < TASK_BUDGET; ran++) {
            TickTask task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
    }
}
