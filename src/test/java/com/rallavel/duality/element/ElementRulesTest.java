/*
 * Checks the element rules by calling the game classes directly instead of typing commands. setUp
 * registers five test elements in the "eltest" namespace, one per StackingBehavior, each with a
 * 100-tick default and caps of 3 stacks and 3 intensity. Tests spawn fresh mobs with zombie() in
 * the shared level, so their afflictions don't mix. apply() goes through ElementManager and then
 * reads the stored affliction back from ElementStorageManager by the entity's UUID.
 */
package com.rallavel.duality.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rallavel.duality.api.element.ElementApi;
import com.rallavel.duality.api.element.event.ElementAppliedApiEvent;
import com.rallavel.duality.api.element.event.ElementRemovedApiEvent;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionManager;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.resistance.ReactionRules;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the element jobs rest on: stacking modes and limits, reaction cooldown, resistance blocking, the API. */
class ElementRulesTest {
    private static final ResourceLocation STACK = id("stack"), INTENSIFY = id("intensify"), REPLACE = id("replace"),
            REJECT = id("reject"), REFRESH = id("refresh");
    private static ServerLevel level;

    private static ResourceLocation id(String path) {
        return new ResourceLocation("eltest", path);
    }

    @BeforeAll
    static void setUp() {
        // Registering new elements needs an unfrozen registry. If it is already frozen, the
        // assumption skips the whole class instead of failing it.
        assumeFalse(ElementRegistry.isFrozen());
        StackingBehavior[] modes = {StackingBehavior.STACK, StackingBehavior.INTENSIFY, StackingBehavior.REPLACE,
                StackingBehavior.REJECT, StackingBehavior.REFRESH};
        ResourceLocation[] ids = {STACK, INTENSIFY, REPLACE, REJECT, REFRESH};
        for (int i = 0; i < ids.length; i++) {
            // Priorities run from 1 for STACK to 5 for REFRESH, following the array order.
            ElementRegistry.register(ElementDefinition.builder(ids[i]).displayNameKey("x").defaultDuration(100).maxStacks(3).maxIntensity(3)
                    .stackingBehavior(modes[i]).priority(i + 1).build());
        }
        level = new MinecraftServer().m_129783_();
    }

    private static LivingEntity zombie() {
        LivingEntity z = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(z);
        return z;
    }

    /**
     * Returns what storage holds after the call, so a caller sees the merged result of the
     * stacking rule rather than the values it passed in.
     */
    private static ElementAffliction apply(LivingEntity e, ResourceLocation element, int duration, int intensity) {
        ElementManager.applyElement(e, element, duration, intensity, AfflictionSource.unknown());
        return ElementStorageManager.get(e.m_20148_()).getAffliction(element);
    }

    @Test
    void stackingModesKeepTheirLimits() {
        LivingEntity z = zombie();
        // Five applies plus the sixth in the assertion would make six stacks, but the count stops
        // at 3.
        for (int i = 0; i < 5; i++) apply(z, STACK, 100, 1);
        assertEquals(3, apply(z, STACK, 100, 1).getStackCount()); // capped at maxStacks
        apply(z, INTENSIFY, 100, 1);
        // One apply, four more, then the asserted one: intensity would reach 6, but it stops at
        // maxIntensity 3.
        for (int i = 0; i < 4; i++) apply(z, INTENSIFY, 50, 1);
        assertEquals(3, apply(z, INTENSIFY, 50, 1).getIntensity()); // +1 each time, capped at maxIntensity
        LivingEntity y = zombie();
        apply(y, REPLACE, 100, 3);
        // REPLACE takes the new values even when they are lower: intensity drops from 3 to 1 and
        // the maximum duration from 100 to 40.
        ElementAffliction replaced = apply(y, REPLACE, 40, 1);
        assertEquals(1, replaced.getIntensity());
        assertEquals(40, replaced.getMaxDuration());
        apply(y, REJECT, 100, 2);
        // A second REJECT apply returns false and leaves the stored affliction unchanged. The null
        // source is accepted.
        assertFalse(ElementManager.applyElement(y, REJECT, 100, 3, null));
        assertEquals(2, apply(y, REJECT, 100, 3).getIntensity());
        LivingEntity x = zombie();
        apply(x, REFRESH, 100, 2);
        // REFRESH resets the remaining time to the new 30 ticks and keeps the higher intensity, 2,
        // without adding a stack.
        ElementAffliction refreshed = apply(x, REFRESH, 30, 1);
        assertEquals(2, refreshed.getIntensity()); // refresh never lowers intensity
        assertEquals(30, refreshed.getRemainingDuration());
        assertEquals(1, refreshed.getStackCount());
    }

    @Test
    void aThirdNonWindAuraWipesTheOtherTwo() {
        // Three different non-wind elements go on one zombie in turn. Only the last one, REFRESH,
        // remains in storage.
        LivingEntity z = zombie();
        apply(z, STACK, 100, 1);
        apply(z, INTENSIFY, 100, 1);
        apply(z, REFRESH, 100, 1);
        ElementStorage storage = ElementStorageManager.get(z.m_20148_());
        assertEquals(1, storage.size());
        assertTrue(storage.hasAffliction(REFRESH));
    }

    @Test
    void reactionCooldownHoldsUntilItsReadyTick() {
        LivingEntity z = zombie();
        // The executor returns a fixed result. Only the pair and the 20-tick cooldown matter to
        // this test.
        ReactionDefinition def = new ReactionDefinition.Builder(id("rx")).pair(STACK, REFRESH).cooldown(20)
                .executor(ctx -> ReactionResult.of(true, true, true, false, true, null, List.of())).build();
        assertFalse(ReactionManager.isCoolingDown(z.m_20148_(), def.getId(), 100));
        // The cooldown starts at tick 100 and lasts 20 ticks, so tick 119 is still cooling and
        // tick 120 is free.
        ReactionManager.applyCooldown(z.m_20148_(), def, 100);
        assertTrue(ReactionManager.isCoolingDown(z.m_20148_(), def.getId(), 119));
        assertFalse(ReactionManager.isCoolingDown(z.m_20148_(), def.getId(), 120));
    }

    @Test
    void aBlacklistedPairBlocksAReversibleReactionInEitherOrder() {
        LivingEntity z = zombie();
        ReactionDefinition def = new ReactionDefinition.Builder(id("rx")).pair(STACK, REFRESH)
                .executor(ctx -> ReactionResult.of(true, true, true, false, true, null, List.of())).build();
        ResourceLocation zombieType = new ResourceLocation("minecraft", "zombie");
        try {
            assertTrue(ReactionRules.canReact(z, def));
            // The blacklist names the pair in reverse order (REFRESH, STACK) against the
            // definition's (STACK, REFRESH), yet it still blocks the reaction.
            ResistanceManager.reload(Map.of(zombieType, new ResistanceProfile.Builder().blacklistPair(REFRESH, STACK).build()));
            assertFalse(ReactionRules.canReact(z, def)); // reverse order allowed by default
        } finally {
            // The profiles are emptied in finally, so other tests never see the zombie blacklist,
            // even if an assertion fails.
            ResistanceManager.reload(Map.of());
        }
    }

    @Test
    void theApiAppliesReadsAndRemovesAndPostsItsEvents() {
        LivingEntity z = zombie();
        List<String> seen = new ArrayList<>();
        // The listeners append to one list, so the check below tests both which events were posted
        // and their order.
        MinecraftForge.EVENT_BUS.addListener((ElementAppliedApiEvent e) -> seen.add("applied"));
        MinecraftForge.EVENT_BUS.addListener((ElementRemovedApiEvent e) -> seen.add("removed"));
        assertTrue(ElementApi.applyElement(z, REFRESH, 60, 2, 1));
        assertTrue(ElementApi.hasElement(z, REFRESH));
        assertEquals(2, ElementApi.getElements(z).iterator().next().getIntensity());
        assertTrue(ElementApi.removeElement(z, REFRESH));
        // The second remove finds nothing, returns false and posts no event.
        assertFalse(ElementApi.removeElement(z, REFRESH));
        // Exactly one applied event then one removed event; the failed remove added nothing.
        assertEquals(List.of("applied", "removed"), seen);
    }
}
