package com.rallavel.duality.element.skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Thread-safe registry holding loaded elemental combat skills.
 */
public final class ElementSkillRegistry {

    /**
     * A concurrent map lets get run unlocked while synchronized writers change it.
     */
    private static final Map<ResourceLocation, ElementSkill> SKILLS = new ConcurrentHashMap<>();
    private static volatile boolean frozen = false;

    private ElementSkillRegistry() {
    }

    /** Registers a skill. Overwrites any skill registered with the same ID. */
    public static synchronized void register(@Nonnull ElementSkill skill) {
        Objects.requireNonNull(skill, "Skill definition cannot be null");
        // A later skill with the same ID silently replaces the earlier one.
        SKILLS.put(skill.getId(), skill);
    }

    /** Removes a registered skill definition by ID. */
    public static synchronized boolean remove(@Nonnull ResourceLocation id) {
        // A null ID returns false instead of throwing.
        if (id == null) return false;
        return SKILLS.remove(id) != null;
    }

    /** Queries a skill definition by ID. */
    @Nullable
    public static ElementSkill get(@Nonnull ResourceLocation id) {
        if (id == null) return null;
        return SKILLS.get(id);
    }

    /** Alias of {@link #get(ResourceLocation)}. */
    @Nullable
    public static ElementSkill lookup(@Nonnull ResourceLocation id) {
        return get(id);
    }

    /** Checks if skill is registered. */
    public static boolean contains(@Nonnull ResourceLocation id) {
        return id != null && SKILLS.containsKey(id);
    }

    /** Unmodifiable snapshot of all registered skills. */
    @Nonnull
    public static Collection<ElementSkill> getAll() {
        // Copies the values first, so callers see a fixed snapshot that later register or reload
        // calls do not change.
        return Collections.unmodifiableCollection(new ArrayList<>(SKILLS.values()));
    }

    /** Iterates over a snapshot of all registered skills. */
    @Nonnull
    public static Iterable<ElementSkill> iterate() {
        return getAll();
    }

    /** Clears all registered skills. */
    public static synchronized void clear() {
        SKILLS.clear();
    }

    /** Replaces current skills with new collection. */
    public static synchronized void reload(@Nonnull Map<ResourceLocation, ElementSkill> newSkills) {
        // Clearing and refilling inside one lock keeps writers out, but an unlocked reader can
        // still see an empty or partly filled map in between.
        clear();
        if (newSkills != null) {
            SKILLS.putAll(newSkills);
        }
    }

    /** Marks registry as frozen. */
    public static void freeze() {
        // The flag is only recorded; register, remove and reload do not check it.
        frozen = true;
    }

    /** Returns true if registry is frozen. */
    public static boolean isFrozen() {
        return frozen;
    }

}
