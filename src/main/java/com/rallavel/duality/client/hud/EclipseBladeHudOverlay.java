/*
 * Draws a row of mark symbols, right-aligned near the bottom of the screen, for the living entity
 * the player is aiming at while holding an EclipseBladeItem. It draws after each hotbar overlay
 * render: findLookTarget picks the entity, BladeMarksClientData supplies its marks keyed by the
 * entity's m_19879_() value, and each Boolean entry becomes one coloured symbol. Once the list
 * reaches MAX_MARKS entries, a centred READY label is drawn as well.
 */
package com.rallavel.duality.client.hud;

import com.rallavel.duality.item.EclipseBladeItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class EclipseBladeHudOverlay {
    /**
     * The label appears at five or more entries, but the loop draws every entry, so a longer list
     * still draws more than five symbols.
     */
    private static final int MAX_MARKS = 5;
    private static final int STACK_OFFSET_X = 20;
    private static final int STACK_OFFSET_Y = 20;
    /**
     * The row width is marks.size() * 12. With three marks, totalW is 36, so sx = sw - 56 and the
     * last symbol starts 32 pixels left of that row edge.
     */
    private static final int SYMBOL_SPACING = 12;
    private static final int READY_OFFSET_Y = 55;

    /**
     * All three colours are ARGB with full alpha.
     */
    private static final int HOLY_COLOR = 0xFFFFD700;
    private static final int UNHOLY_COLOR = 0xFFB030FF;
    private static final int READY_COLOR = 0xFFFF55FF;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only the post event of the hotbar overlay passes, so the symbols are drawn once per
        // frame, after the hotbar.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }

        ItemStack held = mc.f_91074_.m_21205_();
        if (!(held.m_41720_() instanceof EclipseBladeItem)) {
            return;
        }

        LivingEntity target = findLookTarget(mc);
        if (target == null) {
            return;
        }

        // A null or empty list means the target has no marks, so nothing is drawn, not even the
        // label.
        List<Boolean> marks = BladeMarksClientData.getMarks(target.m_19879_());
        if (marks == null || marks.isEmpty()) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        boolean full = marks.size() >= MAX_MARKS;
        if (full) {
            String ready = "READY";
            int rw = mc.f_91062_.m_92895_(ready);
            // The label is centred horizontally: (sw - rw) / 2, where rw is the measured text
            // width. It sits 55 pixels above the bottom, higher than the symbol row.
            g.m_280056_(mc.f_91062_, ready, (sw - rw) / 2, sh - READY_OFFSET_Y, READY_COLOR, false);
        }

        int totalW = marks.size() * SYMBOL_SPACING;
        int sx = sw - totalW - STACK_OFFSET_X;
        // The row's top edge is STACK_OFFSET_Y plus the font's f_92710_ value above the bottom of
        // the screen.
        int sy = sh - STACK_OFFSET_Y - mc.f_91062_.f_92710_;

        for (int i = 0; i < marks.size(); i++) {
            boolean isHoly = marks.get(i);
            // A true entry uses the first symbol with HOLY_COLOR. A false entry uses the second
            // with UNHOLY_COLOR.
            String symbol = isHoly ? "\u2600" : "\u263E";
            int color = isHoly ? HOLY_COLOR : UNHOLY_COLOR;
            g.m_280056_(mc.f_91062_, symbol, sx + i * SYMBOL_SPACING, sy, color, false);
        }
    }

    // Steps along the look vector and returns the first living entity near the ray.
    private static LivingEntity findLookTarget(Minecraft mc) {
        // Returns null before sampling if either player or level field is unset.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return null;
        }

        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 look = mc.f_91074_.m_20154_();
        double max = 12.0;
        // d runs 0.5, 1.0, up to 11.5, giving 23 samples; 12.0 itself is never reached.
        for (double d = 0.5; d < max; d += 0.5) {
            Vec3 pos = eye.m_82549_(look.m_82490_(d));
            // Each sample tests a 1x1x1 box centred on the sampled point, so neighbouring boxes
            // overlap by half a block.
            AABB box = new AABB(
                    pos.f_82479_ - 0.5, pos.f_82480_ - 0.5, pos.f_82481_ - 0.5,
                    pos.f_82479_ + 0.5, pos.f_82480_ + 0.5, pos.f_82481_ + 0.5);
            // The loop returns on the first candidate that passes the filter. Nearer samples
            // therefore win, and among several entities in one box the order of the returned list
            // decides.
            for (Entity e : mc.f_91073_.m_6249_(mc.f_91074_, box, candidate -> candidate instanceof LivingEntity && candidate.m_6084_())) {
                return (LivingEntity) e;
            }
        }
        // Null when none of the 23 boxes holds a matching entity.
        return null;
    }
}
