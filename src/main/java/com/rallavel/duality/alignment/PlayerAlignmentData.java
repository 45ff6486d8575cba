/*
 * Mutable holder of a player's alignment scores and item counts, read by
 * AlignmentRequirement.validate.
 */
package com.rallavel.duality.alignment;

public class PlayerAlignmentData {

    private int lightScore;
    private int darkScore;
    private int balanceScore;
    private int effectiveDiff;
    private int lightItems;
    private int darkItems;
    private int balanceItems;
    /**
     * Stays BALANCED until setScores first runs.
     */
    private AlignmentType currentPath = AlignmentType.BALANCED;

    public int getLightScore() { return lightScore; }
    public int getDarkScore() { return darkScore; }
    public int getBalanceScore() { return balanceScore; }
    public int getEffectiveDiff() { return effectiveDiff; }
    public int getLightItems() { return lightItems; }
    public int getDarkItems() { return darkItems; }
    public int getBalanceItems() { return balanceItems; }
    public AlignmentType getCurrentPath() { return currentPath; }

    public void setScores(int light, int dark, int balance, int effDiff) {
        this.lightScore = light;
        this.darkScore = dark;
        this.balanceScore = balance;
        this.effectiveDiff = effDiff;
        // The path comes from light and dark alone, and balance and effDiff do not affect it. For
        // example, light 30 and dark 10 differ by 20, which is over the band of 15, so the path
        // becomes LIGHT.
        this.currentPath = AlignmentType.fromScores(light, dark);
    }

    public void setItemCounts(int light, int dark, int balance) {
        this.lightItems = light;
        this.darkItems = dark;
        this.balanceItems = balance;
    }
}
