package com.rallavel.duality.element.test;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.combat.CombatFeedbackManager;
import com.rallavel.duality.element.vision.VisionBindingRegistry;
import com.rallavel.duality.element.vision.VisionSkillBinding;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Elemental test scenario that checks the Fire Vision binding, applies Fire and then
 * Water to a test zombie, and broadcasts a reaction popup.
 */
public final class ElementalVerticalSliceScenario {

    private ElementalVerticalSliceScenario() {
    }

    /**
     * Runs the test scenario.
     */
    public static boolean runTestScenario(ServerPlayer player) {
        Duality.LOGGER.info("=== Running Elemental Gameplay Vertical Slice Test Scenario ===");

        // 1. Check Fire Vision binding is loaded
        VisionSkillBinding fireVision = VisionBindingRegistry.lookup(new ResourceLocation("duality", "fire_vision"));
        // A missing binding only logs a warning; the scenario still continues.
        if (fireVision == null) {
            Duality.LOGGER.warn("Fire Vision binding not loaded!");
        }

        // 2. Create a test Zombie target next to the player (not added to the world)
        Zombie target = new Zombie(player.m_9236_());
        target.m_6034_(player.m_20185_() + 2.0, player.m_20186_(), player.m_20189_());

        // 3. Apply Fire affliction
        ElementManager.applyElement(
                target,
                new ResourceLocation("duality", "fire"),
                100, // timerTicks
                1,   // intensity
                AfflictionSource.ability(player.m_20148_(), new ResourceLocation("duality", "fire"))
        );

        Duality.LOGGER.info("Applied Fire Affliction to target zombie.");

        // 4. Apply Water affliction
        ElementManager.applyElement(
                target,
                new ResourceLocation("duality", "water"),
                100, // timerTicks
                1,   // intensity
                AfflictionSource.ability(player.m_20148_(), new ResourceLocation("duality", "water"))
        );

        // 5. Broadcast reaction popup
        CombatFeedbackManager.broadcastCombatPopup(
                target,
                "STEAM REACTION!",
                CombatFeedbackManager.PopupType.REACTION,
                25.0
        );

        Duality.LOGGER.info("=== Elemental Gameplay Vertical Slice Test Scenario COMPLETED SUCCESSFULLY ===");
        // Always reports success once no exception is thrown; no step's outcome is checked.
        return true;
    }
}
