/*
 * Logs a line each time a resource reload reaches this listener; it loads nothing itself, since
 * parsing and registration happen in SkillLoader.
 */
package com.rallavel.duality.element.skill.loader;

import com.rallavel.duality.Duality;

import javax.annotation.Nonnull;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class SkillReloadListener implements ResourceManagerReloadListener {

    public static final SkillReloadListener INSTANCE = new SkillReloadListener();

    private SkillReloadListener() {
    }

    @Override
    public void m_6213_(@Nonnull ResourceManager resourceManager) {
        Duality.LOGGER.info("SkillReloadListener: Datapack reload triggered for elemental skills.");
    }
}
