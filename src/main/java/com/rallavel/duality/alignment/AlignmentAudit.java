package com.rallavel.duality.alignment;

import com.rallavel.duality.Duality;
import com.rallavel.duality.artifact.ArtifactRegistry;
import com.rallavel.duality.artifact.RelicRegistry;
import com.rallavel.duality.equipment.EquipmentProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Diffs what an item <em>says</em> it is against what its weight vector <em>makes</em> it.
 *
 * <p>A mismatch means the tooltip and the mechanics disagree for that item, so the audit reports
 * it.
 */
public final class AlignmentAudit {

    /** One item whose declared affinity contradicts its resolved {@link AlignmentWeight}. */
    public record Drift(
            @Nonnull ResourceLocation id,
            @Nonnull String declared,
            @Nonnull Affinity derived,
            @Nonnull AlignmentWeight weight) {

        @Nonnull
        public String describe() {
            return id + ": declares '" + declared + "' but weight "
                    + weight.light() + "/" + weight.dark() + "/" + weight.balance()
                    + " reads as " + derived.token();
        }
    }

    private AlignmentAudit() {}

    /** Log the result of the audit. */
    public static void runAndLog() {
        List<Drift> drift = collect();
        int unweighted = countUnweighted();

        if (drift.isEmpty()) {
            Duality.LOGGER.info("Alignment audit: {} items, no affinity/weight drift", managedCount());
        } else {
            Duality.LOGGER.warn(
                    "Alignment audit: {} of {} items declare an affinity that disagrees with their "
                            + "alignment weight. Tooltip and mechanics disagree for these items:",
                    drift.size(), managedCount());
            for (Drift entry : drift) {
                Duality.LOGGER.warn("  {}", entry.describe());
            }
        }

        if (unweighted > 0) {
            Duality.LOGGER.info(
                    "Alignment audit: {} items carry no alignment weight and do not move alignment",
                    unweighted);
        }
    }

    /** Every managed item whose declaration and weight disagree, in registry order. */
    @Nonnull
    public static List<Drift> collect() {
        List<Drift> drift = new ArrayList<>();
        for (Map.Entry<ResourceLocation, EquipmentProfile> entry : managed().entrySet()) {
            EquipmentProfile profile = entry.getValue();
            AlignmentWeight weight = profile.alignmentWeight();
            Affinity declared = profile.affinity();
            Affinity derived  = weight.affinity();
            // Only a disagreement counts as drift; items whose weight is NONE can still drift if
            // they declare a non-neutral affinity.
            if (declared == derived) continue;

            // The raw declared string is reported rather than the parsed affinity, so a misspelled
            // token shows as written.
            drift.add(new Drift(entry.getKey(), profile.getAffinity(), derived, weight));
        }
        return drift;
    }

    /** Every registered artifact and relic, in stable insertion order. */
    @Nonnull
    private static Map<ResourceLocation, EquipmentProfile> managed() {
        Map<ResourceLocation, EquipmentProfile> all = new LinkedHashMap<>();
        ArtifactRegistry.getAll().forEach(p -> all.put(p.getArtifactId(), p));
        // Relics are inserted after artifacts, so an id present in both keeps its first position
        // but takes the relic profile.
        RelicRegistry.getAll().forEach(p -> all.put(p.getRelicId(), p));
        return all;
    }

    private static int countUnweighted() {
        int count = 0;
        for (EquipmentProfile profile : managed().values()) {
            if (profile.alignmentWeight().isNone()) count++;
        }
        return count;
    }

    private static int managedCount() {
        // Counts registry entries without deduplication, so it can exceed the number of audited
        // ids when an artifact and a relic share an id.
        return ArtifactRegistry.size() + RelicRegistry.size();
    }
}
