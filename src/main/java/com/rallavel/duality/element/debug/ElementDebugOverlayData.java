package com.rallavel.duality.element.debug;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ai.ElementDecision;
import com.rallavel.duality.element.ai.behavior.BuiltInBehaviorProfiles;
import com.rallavel.duality.element.ai.behavior.ElementBehaviorProfile;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Lightweight model projecting diagnostic indicators for visualization in-game.
 *
 * <ul>
 *   <li>Contains currently active elemental afflictions and pending reaction states.</li>
 *   <li>Encompasses target resistance profile and target behavior characteristics.</li>
 *   <li>Allows visual overlay logic to display diagnostic states without direct storage lookup dependencies.</li>
 * </ul>
 *
 * @param entityId          target entity reference id
 * @param afflictions       current elemental stack states
 * @param resistanceProfile active resistance profile
 * @param pendingReactions  elemental reactions matching active affliction pairs
 * @param currentChainDepth depth of current reaction chain
 * @param activeAiDecision  most recent elemental action decision chosen by entity AI
 * @param behaviorProfile   active AI operating profile
 * @param isNetworkDirty    true if pending network updates are ready to be dispatched
 */
public record ElementDebugOverlayData(
        int entityId,
        @Nonnull Collection<ElementAffliction> afflictions,
        @Nonnull ResistanceProfile resistanceProfile,
        @Nonnull List<ResourceLocation> pendingReactions,
        int currentChainDepth,
        @Nullable ElementDecision activeAiDecision,
        @Nonnull ElementBehaviorProfile behaviorProfile,
        boolean isNetworkDirty) {

    public ElementDebugOverlayData {
        // The collections are wrapped, not copied, so changes to the source collection after
        // construction still show through this record.
        afflictions = afflictions == null ? Collections.emptyList() : Collections.unmodifiableCollection(afflictions);
        // Missing profiles fall back to defaults so the overlay can always render every field
        // without null checks.
        resistanceProfile = resistanceProfile == null ? ResistanceProfile.DEFAULT : resistanceProfile;
        pendingReactions = pendingReactions == null ? Collections.emptyList() : Collections.unmodifiableList(pendingReactions);
        behaviorProfile = behaviorProfile == null ? BuiltInBehaviorProfiles.BALANCED : behaviorProfile;
    }
}
