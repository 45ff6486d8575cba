/*
 * Checks the rules behind the duality jobs directly, without the launcher. It covers the score
 * thresholds between the paths, dominance worked out from sets of artifact ids, equipment checks
 * against dominance and scores, the edges of the balance zones, and the state cycle and its reset
 * when the relic comes off. Test artifacts are registered in ArtifactRegistry under the
 * dualitytest namespace, and the equipment test uses a fresh random player UUID.
 */
package com.rallavel.duality.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.AlignmentManager.Dominance;
import com.rallavel.duality.alignment.AlignmentType;
import com.rallavel.duality.alignment.AlignmentWeight;
import com.rallavel.duality.artifact.ArtifactProfile;
import com.rallavel.duality.artifact.ArtifactRegistry;
import com.rallavel.duality.balance.BalanceZone;
import com.rallavel.duality.state.DualityState;

import net.minecraft.resources.ResourceLocation;

/** The rules the duality jobs rest on. */
class DualityRulesTest {

    /**
     * Registers an artifact with the given rarity and weight and returns only its id, because the
     * dominance calls take sets of ids.
     */
    private static ResourceLocation item(String path, String rarity, AlignmentWeight weight) {
        ResourceLocation id = new ResourceLocation("dualitytest", path);
        ArtifactRegistry.register(ArtifactProfile.builder().artifactId(id).displayName(path).rarity(rarity)
                .alignmentWeight(weight).build());
        return id;
    }

    @Test
    void pathAndDominanceThresholds() {
        // 30 against 15 still reads as balanced and 31 tips it to light, while 0 against 16 reads
        // as dark, so each threshold is pinned by the first value past it.
        assertEquals(AlignmentType.BALANCED, AlignmentType.fromScores(30, 15));
        assertEquals(AlignmentType.LIGHT, AlignmentType.fromScores(31, 15));
        assertEquals(AlignmentType.DARK, AlignmentType.fromScores(0, 16));

        ResourceLocation l1 = item("l1", "COMMON", AlignmentWeight.light(3));
        ResourceLocation l2 = item("l2", "COMMON", AlignmentWeight.light(3));
        ResourceLocation d1 = item("d1", "COMMON", AlignmentWeight.dark(3));
        ResourceLocation b1 = item("b1", "COMMON", AlignmentWeight.balanced(1, 3));
        ResourceLocation b2 = item("b2", "COMMON", AlignmentWeight.balanced(1, 3));
        // Balanced items on their own give balanced dominance.
        assertEquals(Dominance.BALANCED, AlignmentManager.dominanceFrom(Set.of(b1, b2)));
        // Two light items outweigh one dark and one balanced item, so light dominates.
        assertEquals(Dominance.LIGHT, AlignmentManager.dominanceFrom(Set.of(l1, l2, d1, b1)));
        // light must outnumber both the dark and the balanced items
        assertEquals(Dominance.BALANCED, AlignmentManager.dominanceFrom(Set.of(l1, l2, d1, b1, b2)));
        // One light against one dark is a tie, and a tie stays balanced.
        assertEquals(Dominance.BALANCED, AlignmentManager.dominanceFrom(Set.of(l1, d1)));
        // the dominant side suppresses the other side's and the balanced items
        assertEquals(Set.of(l1, l2), AlignmentManager.resolveActive(Set.of(l1, l2, d1, b1)));
    }

    @Test
    void balancedItemsNeedABalancedScoreAndADarkSideRefusesTheLight() {
        UUID pid = UUID.randomUUID();
        // Neither profile is registered, because validateEquipment is given the profile object
        // itself.
        ArtifactProfile light = ArtifactProfile.builder().artifactId(new ResourceLocation("dualitytest", "lr"))
                .elementAffinity("light").rarity("RARE").alignmentWeight(AlignmentWeight.light(8)).build();
        ArtifactProfile balanced = ArtifactProfile.builder().artifactId(new ResourceLocation("dualitytest", "be"))
                .elementAffinity("balanced").rarity("EPIC").alignmentWeight(AlignmentWeight.balanced(4, 8)).build();
        // Dominance is set directly here instead of being worked out from equipped items.
        AlignmentManager.setClientDominance(pid, Dominance.LIGHT);
        // With scores of 7, 0, 7, 16 the epic balanced item is refused, and the refusal names its
        // rarity.
        AlignmentManager.get(pid).setScores(7, 0, 7, 16);
        assertEquals("Requires balanced alignment (Epic).", AlignmentManager.validateEquipment(pid, balanced));
        // Raising the first and third values to 8 is enough for the same item to pass, and passing
        // returns null.
        AlignmentManager.get(pid).setScores(8, 0, 8, 16);
        assertNull(AlignmentManager.validateEquipment(pid, balanced));
        AlignmentManager.setClientDominance(pid, Dominance.DARK);
        // Under dark dominance the light artifact is refused with the corruption message.
        assertEquals("Your corruption cannot accept the light.", AlignmentManager.validateEquipment(pid, light));
    }

    @Test
    void balanceZoneBounds() {
        // Each zone is checked at both of its edges: ±90 is already overload, -10 through 10 is
        // perfect balance, and the leaning zones cover 11 through 89 on each side.
        assertEquals(BalanceZone.DARK_OVERLOAD, BalanceZone.fromValue(-90));
        assertEquals(BalanceZone.DARK_LEANING, BalanceZone.fromValue(-89));
        assertEquals(BalanceZone.DARK_LEANING, BalanceZone.fromValue(-11));
        assertEquals(BalanceZone.PERFECT_BALANCE, BalanceZone.fromValue(-10));
        assertEquals(BalanceZone.PERFECT_BALANCE, BalanceZone.fromValue(10));
        assertEquals(BalanceZone.LIGHT_LEANING, BalanceZone.fromValue(11));
        assertEquals(BalanceZone.LIGHT_LEANING, BalanceZone.fromValue(89));
        assertEquals(BalanceZone.LIGHT_OVERLOAD, BalanceZone.fromValue(90));
    }

    @Test
    void stateCyclesAndUnequippingTheRelicResetsTheSession() {
        PlayerDualityDataImpl data = new PlayerDualityDataImpl();
        // Cycling runs with the relic equipped; the first cycle gives HOLY and the second gives
        // UNHOLY.
        data.setRelicEquipped(true);
        data.cycleState();
        assertEquals(DualityState.HOLY, data.getActiveState());
        data.cycleState();
        assertEquals(DualityState.UNHOLY, data.getActiveState());
        // Adding 150 corruption is capped at 100, and adding -130 balance is capped at -100.
        data.addSoulCorruption(150);
        data.addBalance(-130);
        assertEquals(100, data.getSoulCorruption());
        assertEquals(-100, data.getBalance());
        // Kills are set before the relic comes off to show that they outlast the reset, while the
        // state, corruption and balance are cleared.
        data.setRelicTotalKills(7);
        data.setRelicEquipped(false);
        assertNull(data.getActiveState());
        assertEquals(0, data.getSoulCorruption());
        assertEquals(0, data.getBalance());
        assertEquals(7, data.getRelicTotalKills());
    }
}
