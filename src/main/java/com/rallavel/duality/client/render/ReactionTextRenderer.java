/*
 * Shows short-lived text labels floating above entities on the client. The add methods work out a
 * world position above the target and queue an entry through spawn, which keeps at most three
 * entries per entity id. The client tick raises each entry and counts down its life. The level
 * render pass draws every queued entry as a camera-facing label that fades over its last ten
 * ticks. ENTRIES is the only state these paths share.
 */
package com.rallavel.duality.client.render;

import com.rallavel.duality.Duality;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ReactionTextRenderer {

    /**
     * A copy-on-write list, so the tick and render loops walk a snapshot, and entries added or
     * removed during a loop never break its iteration; list order is spawn order, oldest first.
     */
    private static final List<FloatingTextEntry> ENTRIES = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Integer> ENTITY_LABEL_COUNT = new ConcurrentHashMap<>();
    /**
     * One label: a fixed owner id, text and RGB color, a position whose y rises each tick, and a
     * lifetime of 25 ticks, so a label climbs 25 × 0.012 = 0.3 blocks before it is removed.
     */
    public static class FloatingTextEntry {
        public final int entityId;
        public final Component text;
        public final int color;
        public double x, y, z;
        public int ticksRemaining;

        public FloatingTextEntry(int entityId, Component text, int color, Vec3 pos) {
            this.entityId = entityId;
            this.text = text;
            this.color = color;
            this.x = pos.f_82479_;
            this.y = pos.f_82480_;
            this.z = pos.f_82481_;
            this.ticksRemaining = 25;
        }
    }

    private ReactionTextRenderer() {}

    public static void addReactionText(int entityId, ResourceLocation reactionId, int color) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // When the entity id does not resolve, the coordinates fall back to 0, and the overload
        // below places the label at (0, 0 + 1.8 + 0.45, 0) = (0, 2.25, 0).
        Entity target = mc.f_91073_.m_6815_(entityId);
        double x = target != null ? target.m_20185_() : 0;
        double y = target != null ? target.m_20186_() : 0;
        double z = target != null ? target.m_20189_() : 0;

        addReactionText(entityId, x, y, z, reactionId, color);
    }

    public static void addReactionText(int entityId, double x, double y, double z,
                                       ResourceLocation reactionId, int color) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Entity target = mc.f_91073_.m_6815_(entityId);
        // A resolved target that fails m_6084_ still lends its height, but the label sits at the
        // given coordinates; an unresolved id uses a height of 1.8. Either way the label floats
        // 0.45 above the top.
        double height = target != null ? target.m_20206_() : 1.8;
        Vec3 pos = (target != null && target.m_6084_())
                ? target.m_20182_().m_82520_(0, target.m_20206_() + 0.45, 0)
                : new Vec3(x, y + height + 0.45, z);

        // The translation key is reaction.duality.<path>. The fallback is the path in upper case
        // with underscores turned to spaces, so fire_burst reads FIRE BURST, and a null id gives
        // the key reaction.duality.unknown with fallback UNKNOWN.
        String path = reactionId != null ? reactionId.m_135815_() : "unknown";
        Component text = Component.m_264568_(
                "reaction.duality." + path,
                path.replace('_', ' ').toUpperCase(Locale.ROOT));

        spawn(entityId, pos, text, color);
    }

    public static void addFloatingText(int entityId, double x, double y, double z,
                                       Component text, int color) {
        Minecraft mc = Minecraft.m_91087_();
        // A null text is dropped here rather than in spawn, which calls getString on it.
        if (mc.f_91073_ == null || text == null) return;

        Entity target = mc.f_91073_.m_6815_(entityId);
        double height = target != null ? target.m_20206_() : 1.8;
        Vec3 pos = (target != null && target.m_6084_())
                ? target.m_20182_().m_82520_(0, target.m_20206_() + 0.45, 0)
                : new Vec3(x, y + height + 0.45, z);

        spawn(entityId, pos, text, color);
    }

    private static void spawn(int entityId, Vec3 pos, Component text, int color) {
        // Caps labels at three per entity. With three already active, the first match in list
        // order, which is the oldest, is removed before the new one is appended, so a fourth spawn
        // replaces the earliest.
        long activeCount = ENTRIES.stream().filter(e -> e.entityId == entityId).count();
        if (activeCount >= 3) {
            ENTRIES.stream().filter(e -> e.entityId == entityId).findFirst().ifPresent(ENTRIES::remove);
        }

        ENTRIES.add(new FloatingTextEntry(entityId, text, color, pos));
        // Logs at info level on every spawn.
        Duality.LOGGER.info(
                "[DUALITY-ELEMENT-TRACE] stage=FLOATING_TEXT_SPAWNED entityId={} text={} pos={}",
                entityId, text.getString(), pos);
    }


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase. While mc.m_91104_() holds, labels neither rise nor
        // age.
        if (event.phase != TickEvent.Phase.END) return;

        if (ENTRIES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) return;

        for (FloatingTextEntry entry : ENTRIES) {
            entry.y += 0.012;
            entry.ticksRemaining--;
        }

        // Entries that reach zero are dropped after the loop, so each entry lives exactly 25
        // unpaused ticks.
        ENTRIES.removeIf(e -> e.ticksRemaining <= 0);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        if (ENTRIES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();

        Font font = mc.f_91062_;
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        for (FloatingTextEntry entry : ENTRIES) {
            // Alpha stays full until the last ten ticks, then falls linearly: with 5 ticks left it
            // is 0.5, which becomes an alpha byte of 127.
            float alpha = entry.ticksRemaining <= 10 ? (float) entry.ticksRemaining / 10.0f : 1.0f;
            int alphaInt = Math.max(8, (int) (alpha * 255)) << 24;
            // The entry's own alpha byte is replaced; only the low 24 RGB bits of color are kept.
            int renderColor = alphaInt | (entry.color & 0x00FFFFFF);

            poseStack.m_85836_();
            // Moves to the label's position relative to the camera, then applies the camera
            // rotation so the text faces the viewer.
            poseStack.m_85837_(entry.x - camPos.f_82479_, entry.y - camPos.f_82480_, entry.z - camPos.f_82481_);
            poseStack.m_252781_(camera.m_253121_());
            // The negative x and y scale turns the font's screen axes into world space so text
            // reads upright and left to right; 0.022 sets the glyph size in world units.
            poseStack.m_85841_(-0.022f, -0.022f, 0.022f);

            // Starting the draw at minus half the text width centers the label on its anchor.
            float halfWidth = -font.m_92852_(entry.text) / 2f;
            font.m_272077_(
                    entry.text,
                    halfWidth, 0, renderColor,
                    false,
                    poseStack.m_85850_().m_252922_(),
                    bufferSource,
                    Font.DisplayMode.SEE_THROUGH,
                    0x40000000,
                    15728880
            );

            poseStack.m_85849_();
        }

        // Called once after the loop, so all labels queued into bufferSource are drawn together.
        bufferSource.m_109911_();
    }
}
