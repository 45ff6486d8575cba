package com.rallavel.duality.element.skill.circle;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves which {@link SpellCircleDefinition} draws a given cast.
 *
 * <p>Lookup order is <em>most specific first</em>:
 * <ol>
 *   <li>a circle registered for the exact skill id, then</li>
 *   <li>the element's default circle, then</li>
 *   <li>nothing.</li>
 * </ol>
 * A cast that resolves to {@code null} draws no circle.</p>
 */
public final class SpellCircleRegistry {

    // Every registered circle, keyed by circle id. Insertion-
    // ordered so getAll() is stable.
    private static final Map<ResourceLocation, SpellCircleDefinition> BY_ID = new LinkedHashMap<>();

    // Skill-keyed override map: exact skill id → its circle.
    private static final Map<ResourceLocation, SpellCircleDefinition> BY_SKILL = new LinkedHashMap<>();

    // Keyed by element id.
    private static final Map<ResourceLocation, SpellCircleDefinition> BY_ELEMENT = new LinkedHashMap<>();

    private SpellCircleRegistry() {
    }

    /**
     * Registers a circle as its element's default, also addressable
     * by its own id via {@link #byId}.
     *
     * @param definition circle to register
     */
    public static synchronized void registerElementDefault(@Nonnull SpellCircleDefinition definition) {
        Objects.requireNonNull(definition, "Definition cannot be null");
        // A later registration under the same circle id or element replaces the earlier one
        // without warning.
        BY_ID.put(definition.id(), definition);
        BY_ELEMENT.put(definition.elementId(), definition);
    }

    /**
     * Registers a circle for one specific skill, overriding the
     * element default for that skill.
     *
     * @param skillId    owning skill
     * @param definition circle to register
     */
    public static synchronized void registerForSkill(@Nonnull ResourceLocation skillId,
                                                     @Nonnull SpellCircleDefinition definition) {
        Objects.requireNonNull(skillId, "Skill id cannot be null");
        Objects.requireNonNull(definition, "Definition cannot be null");
        BY_ID.put(definition.id(), definition);
        // BY_SKILL holds its own reference, so a later registration that replaces this id in BY_ID
        // leaves this skill mapping unchanged.
        BY_SKILL.put(skillId, definition);
    }

    /**
     * Resolves the circle for a cast, preferring a skill-specific
     * circle over the element default.
     *
     * @param elementId element whose cast this is
     * @param skillId   skill being cast (may be {@code null})
     * @return the circle, or {@code null} when none is registered
     */
    @Nullable
    public static SpellCircleDefinition resolve(@Nullable ResourceLocation elementId,
                                                @Nullable ResourceLocation skillId) {
        // A skill override wins even when its circle belongs to a different element than the cast.
        SpellCircleDefinition bySkill = skillId != null ? BY_SKILL.get(skillId) : null;
        if (bySkill != null) {
            return bySkill;
        }
        return elementId != null ? BY_ELEMENT.get(elementId) : null;
    }

    /**
     * Looks a circle up by its own id.
     *
     * @param circleId circle id
     * @return the circle, or {@code null}
     */
    @Nullable
    public static SpellCircleDefinition byId(@Nullable ResourceLocation circleId) {
        // Reads are not synchronized, unlike the register and clear methods; lookups racing a
        // registration see no lock.
        return circleId != null ? BY_ID.get(circleId) : null;
    }

    /** @return read-only view of every registered circle */
    public static Collection<SpellCircleDefinition> getAll() {
        // This is a live view over BY_ID, not a snapshot, so later registrations appear in it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /** @return number of registered circles */
    public static int size() {
        return BY_ID.size();
    }

    /** Removes all registrations. */
    public static synchronized void clear() {
        BY_ID.clear();
        BY_SKILL.clear();
        BY_ELEMENT.clear();
    }
}
