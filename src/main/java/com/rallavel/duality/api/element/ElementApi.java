/*
 * Public entry point for changing and reading the elements on a living entity. Writes (apply,
 * remove, clear) are refused when target.m_9236_().m_5776_() is true and otherwise pass to
 * ElementManager, with API events posted on the Forge event bus around them. Reads go straight to
 * the per-entity ElementStorage looked up by m_20148_(), with no such check.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.api.element.event.ElementAppliedApiEvent;
import com.rallavel.duality.api.element.event.ElementRemovedApiEvent;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class ElementApi {
    private ElementApi() {}

    public static boolean applyElement(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId, int duration, int intensity, int stacks) {
        // Returns false rather than throwing for null arguments or when m_5776_() is true, so
        // callers cannot tell these cases from a failed apply.
        if (target == null || elementId == null || target.m_9236_().m_5776_()) return false;

        // The event is posted before the element is applied, so listeners see and may cancel the
        // attempt even if ElementManager later rejects it; cancelling makes this return false.
        ElementAppliedApiEvent apiEvent = new ElementAppliedApiEvent(target, elementId, duration, intensity, stacks);
        if (MinecraftForge.EVENT_BUS.post(apiEvent)) {
            return false;
        }

        // The source is built with AfflictionSource.ability(null, elementId), and ElementManager's
        // result becomes the return value.
        return ElementManager.applyElement(target, elementId, duration, intensity, AfflictionSource.ability(null, elementId));
    }

    public static boolean removeElement(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        if (target == null || elementId == null || target.m_9236_().m_5776_()) return false;
        // Unlike applyElement, the removal event fires afterwards and only when something was
        // actually removed, so it cannot veto the removal.
        boolean removed = ElementManager.removeElement(target, elementId, ElementEvents.RemovalReason.MANUAL);
        if (removed) {
            MinecraftForge.EVENT_BUS.post(new ElementRemovedApiEvent(target, elementId));
        }
        return removed;
    }

    public static void clearElements(@Nonnull LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()) return;
        // Clearing posts no API event of its own, unlike apply and remove.
        ElementManager.clearElements(target, ElementEvents.ClearReason.MANUAL);
    }

    public static boolean hasElement(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        if (target == null || elementId == null) return false;
        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        // An entity with no storage entry counts as having no elements.
        return storage != null && storage.hasAffliction(elementId);
    }

    @Nonnull
    public static Collection<ElementAffliction> getElements(@Nonnull LivingEntity target) {
        if (target == null) return Collections.emptyList();
        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        // Returns the storage's collection as given, or an empty immutable list when the entity
        // has no storage.
        return storage != null ? storage.getAllAfflictions() : Collections.emptyList();
    }
}
