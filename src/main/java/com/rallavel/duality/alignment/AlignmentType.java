package com.rallavel.duality.alignment;

/**
 * Three alignment paths.
 */
public enum AlignmentType {
    LIGHT,
    DARK,
    BALANCED;

    /**
     * Compute effective alignment from two scores with BALANCED band.
     * @param lightScore  how much you favor the light
     * @param darkScore   how much you favor the dark
     * @return the dominant alignment, or BALANCED if difference <= 15
     */
    public static AlignmentType fromScores(int lightScore, int darkScore) {
        // Example: light 30, dark 20 gives a gap of 10, which is BALANCED; a gap of exactly 15 is
        // still BALANCED.
        int diff = Math.abs(lightScore - darkScore);
        if (diff <= 15) {
            return BALANCED;
        }
        // Ties never reach here, since a zero gap falls inside the band.
        return lightScore > darkScore ? LIGHT : DARK;
    }
}
