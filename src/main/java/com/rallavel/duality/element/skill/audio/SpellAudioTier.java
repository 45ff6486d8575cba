package com.rallavel.duality.element.skill.audio;

import com.rallavel.duality.element.skill.ElementSkill;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The audio tier of a spell, derived from its authoring tags.
 *
 * <p>Tier 1 (Charm) is silent; only Sigil and Ritual skills play audio.
 */
public enum SpellAudioTier {
    /**
     * Declaration order runs from least to most elaborate; of() does not rely on this order.
     */
    CHARM,
    SIGIL,
    RITUAL;

    private static final String SIGIL_TAG = "sigil";
    private static final String RITUAL_TAG = "ritual";

    /**
     * The tier for {@code skill}: {@link #RITUAL} if it carries {@code "ritual"}, else
     * {@link #SIGIL} if it carries {@code "sigil"}, else {@link #CHARM}. Never null —
     * a null skill is {@link #CHARM}.
     */
    @Nonnull
    public static SpellAudioTier of(@Nullable ElementSkill skill) {
        // A null skill maps to the silent tier, so this method never returns null.
        if (skill == null) return CHARM;
        // Ritual is checked first, so a skill tagged both "ritual" and "sigil" is RITUAL.
        if (skill.getTags().contains(RITUAL_TAG)) return RITUAL;
        if (skill.getTags().contains(SIGIL_TAG)) return SIGIL;
        // A skill with neither tag, or with no tags at all, is silent.
        return CHARM;
    }
}
