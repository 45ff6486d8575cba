// Stand-in for Minecraft's net.minecraft.server.TickTask: a task queued on the server. The tick number it carries
// is, as in the game, only the tick it was made in: the server runs it at its next task pass, not at that tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
