// Stand-in for Minecraft's net.minecraft.client.Minecraft: one client singleton whose public fields the launcher sets.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    /** Entity under the crosshair. */
    public Entity f_91076_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public int fps = 60;
    public float deltaFrameTime = 1.0F;
    public float partialTick = 0.0F;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Launcher: sets the local player. */
    public void setPlayer(LocalPlayer p) {
        this.f_91074_ = p;
    }

    /**
     * A null screen simply clears it here; Minecraft calls removed on the old screen and may open
     * the title or death screen instead.
     */
    public void m_91152_(Screen s) {
        this.f_91080_ = s;
        if (s != null) {
            s.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public boolean m_91104_() {
        // Only the screen decides here; Minecraft also needs an unpublished single-player world
        // and updates the flag once per tick.
        return f_91080_ != null && f_91080_.m_7043_();
    }

    public int m_260875_() {
        return fps;
    }

    public float m_91297_() {
        return deltaFrameTime;
    }

    public float m_91296_() {
        return partialTick;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == clientThread;
    }

    /**
     * Tasks are queued even on the client thread and wait for runTasks, whereas Minecraft runs
     * such a task at once.
     */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Launcher: runs the tasks queued with execute, on the client thread. */
    public void runTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
            }
            if (r == null) return;
            r.run();
        }
    }
}
