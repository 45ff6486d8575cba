/*
 * Runs client-side callbacks after a delay or at a fixed interval, and counts ticks for
 * animations, all advanced by onClientTick at the end of each client tick. Each scheduling call
 * stores its entry under a fresh random UUID string and returns it, and cancel removes that ID
 * from all three maps. Delayed tasks are removed once run, while repeating tasks and animations
 * stay until cancelled.
 */
package com.rallavel.duality.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scheduler for client-side rendering and timing operations.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ClientScheduler {

    private static final Map<String, DelayedTask> delayed = new ConcurrentHashMap<>();
    private static final Map<String, RepeatingTask> repeating = new ConcurrentHashMap<>();
    /**
     * Each array is {elapsed ticks, duration ticks}; elapsed stops at duration, so animate(20)
     * after 5 ticks gives 5 / 20 = 0.25 progress.
     */
    private static final Map<String, float[]> animations = new ConcurrentHashMap<>();
    private static long tickCounter = 0;

    private ClientScheduler() {}

    /**
     * The count drops by one each tick and the callback runs once it reaches zero or below:
     * delay(3) runs at the end of the third tick, and 0 or a negative value runs on the next tick,
     * like 1.
     */
    public static String delay(int ticks, Runnable callback) {
        String id = UUID.randomUUID().toString();
        delayed.put(id, new DelayedTask(ticks, callback));
        return id;
    }

    public static String nextTick(Runnable callback) {
        return delay(1, callback);
    }

    /**
     * repeat(3) runs on ticks 3, 6, 9 and so on, and an interval of 0 or less runs every tick
     * because elapsed is already at least the interval after its increment.
     */
    public static String repeat(int intervalTicks, Runnable callback) {
        String id = UUID.randomUUID().toString();
        repeating.put(id, new RepeatingTask(intervalTicks, 0, callback));
        return id;
    }

    public static String everyTick(Runnable callback) {
        return repeat(1, callback);
    }

    public static String animate(int durationTicks) {
        String id = UUID.randomUUID().toString();
        animations.put(id, new float[]{0, durationTicks});
        return id;
    }

    public static float getAnimationProgress(String animationId) {
        float[] state = animations.get(animationId);
        // Unknown or zero-length animations count as finished
        if (state == null || state[1] <= 0) return 1.0f;
        return Math.min(1.0f, state[0] / state[1]);
    }

    public static boolean isAnimationComplete(String animationId) {
        return getAnimationProgress(animationId) >= 1.0f;
    }

    /**
     * At half progress fadeIn gives 1 - 0.5 * 0.5 = 0.75 and fadeOut gives 1 - 0.25 = 0.75; fadeIn
     * rises fast then slows, while fadeOut falls slowly then fast.
     */
    public static float fadeIn(String animationId) {
        return easeOut(getAnimationProgress(animationId));
    }

    public static float fadeOut(String animationId) {
        return 1.0f - easeIn(getAnimationProgress(animationId));
    }

    public static void cancel(String taskId) {
        delayed.remove(taskId);
        repeating.remove(taskId);
        animations.remove(taskId);
    }

    public static void cancelAll() {
        delayed.clear();
        repeating.clear();
        animations.clear();
    }

    private static float easeIn(float t) {
        return t * t;
    }

    private static float easeOut(float t) {
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Forge posts this event in both the START and END phases; without this check every
        // counter would advance twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;

        // Due IDs are collected first and run in a second pass; removing each before running it
        // means the task runs at most once, even if its callback cancels its own ID.
        List<String> completedDelays = new ArrayList<>();
        for (Map.Entry<String, DelayedTask> entry : delayed.entrySet()) {
            entry.getValue().remaining--;
            if (entry.getValue().remaining <= 0) {
                completedDelays.add(entry.getKey());
            }
        }
        for (String id : completedDelays) {
            DelayedTask task = delayed.remove(id);
            if (task != null) {
                task.callback.run();
            }
        }

        for (RepeatingTask task : repeating.values()) {
            task.elapsed++;
            if (task.elapsed >= task.interval) {
                task.elapsed = 0;
                task.callback.run();
            }
        }

        for (float[] state : animations.values()) {
            if (state[0] < state[1]) {
                state[0] += 1;
            }
        }
    }

    private static class DelayedTask {
        int remaining;
        final Runnable callback;

        DelayedTask(int remaining, Runnable callback) {
            this.remaining = remaining;
            this.callback = callback;
        }
    }

    private static class RepeatingTask {
        final int interval;
        int elapsed;
        final Runnable callback;

        RepeatingTask(int interval, int elapsed, Runnable callback) {
            this.interval = interval;
            this.elapsed = elapsed;
            this.callback = callback;
        }
    }
}
