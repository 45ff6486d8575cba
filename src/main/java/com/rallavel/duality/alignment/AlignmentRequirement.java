package com.rallavel.duality.alignment;

/**
 * Defines what alignment a player must have to equip/use an artifact.
 * The player only gets a flavor rejection message.
 */
public class AlignmentRequirement {

    /**
     * When null, the path check is skipped and the minimum-score check reads the player's current
     * path instead.
     */
    private final AlignmentType requiredPath;   // LIGHT, DARK, or BALANCED required
    /**
     * Only LIGHT and DARK presets set this, so it is compared against the light or dark score.
     */
    private final int minimumScore;             // minimum score in required path (0 = no minimum)
    /**
     * Only the balanced preset sets this; it caps the gap between light and dark scores.
     */
    private final int maximumDifference;        // max allowed diff (0 = no cap; for BALANCED-only items)

    private AlignmentRequirement(AlignmentType requiredPath, int minimumScore, int maximumDifference) {
        this.requiredPath = requiredPath;
        this.minimumScore = minimumScore;
        this.maximumDifference = maximumDifference;
    }

    public AlignmentType getRequiredPath() { return requiredPath; }
    public int getMinimumScore() { return minimumScore; }
    public int getMaximumDifference() { return maximumDifference; }

    /**
     * Check if the player's alignment data passes this requirement.
     * Returns null if OK, or a flavor rejection string if not.
     */
    public String validate(PlayerAlignmentData data) {
        AlignmentType current = data.getCurrentPath();

        // Check path match
        if (requiredPath != null && current != requiredPath && current != AlignmentType.BALANCED) {
            // BALANCED players can wield any path gear (they're balanced)
            if (requiredPath != AlignmentType.BALANCED) {
                return switch (requiredPath) {
                    case LIGHT -> "Your soul has strayed too far from the light.";
                    case DARK -> "Your corruption is not deep enough for this.";
                    case BALANCED -> "Your soul is too divided to wield this artifact.";
                };
            }
        }

        // Check minimum score in required path
        if (minimumScore > 0) {
            // With a null required path this reads the current path's score; data and current path
            // must be non-null here.
            int score = switch (requiredPath != null ? requiredPath : current) {
                case LIGHT -> data.getLightScore();
                case DARK -> data.getDarkScore();
                case BALANCED -> data.getBalanceScore();
            };
            if (score < minimumScore) {
                return "Your alignment is not strong enough to wield this.";
            }
        }

        // Check maximum difference (for BALANCED-only items)
        if (maximumDifference > 0) {
            // Example: light 40, dark 20 gives 20, which fails a cap of 15 but passes a cap of 20.
            int diff = Math.abs(data.getLightScore() - data.getDarkScore());
            if (diff > maximumDifference) {
                return "Your soul is too imbalanced for this artifact.";
            }
        }

        // Null means accepted; callers treat any non-null string as a rejection message.
        return null; // OK
    }

    // ── Preset Factories ────────────────────────────────────────────────

    /** Light path only — must be BALANCED or LIGHT with at least minScore */
    public static AlignmentRequirement light(int minScore) {
        return new AlignmentRequirement(AlignmentType.LIGHT, minScore, 0);
    }

    /** Dark path only */
    public static AlignmentRequirement dark(int minScore) {
        return new AlignmentRequirement(AlignmentType.DARK, minScore, 0);
    }

    /** Balanced only — difference must be within cap */
    public static AlignmentRequirement balanced(int maxDifference) {
        return new AlignmentRequirement(AlignmentType.BALANCED, 0, maxDifference);
    }
}
