package com.rallavel.duality.element.resistance.loader;

import com.rallavel.duality.element.resistance.ResistanceProfile;

/**
 * Extension point for processing resistance JSON definitions into profiles.
 *
 * <p>Processors are registered in {@link ResistanceExecutorFactory}.</p>
 */
@FunctionalInterface
public interface ResistanceProfileProcessor {
    /**
     * Processes a resistance JSON definition into a profile.
     *
     * @param definition The immutable definition parsed from JSON.
     * @param current    The current profile.
     * @return The resulting profile.
     */
    ResistanceProfile process(ResistanceJsonDefinition definition, ResistanceProfile current);
}
