/*
 * Five zones cut from the integer balance score, dark for negative values and light for positive
 * ones.
 */
package com.rallavel.duality.balance;

public enum BalanceZone {
    DARK_OVERLOAD,
    DARK_LEANING,
    PERFECT_BALANCE,
    LIGHT_LEANING,
    LIGHT_OVERLOAD;

    /**
     * Checks run top down, so each threshold is a zone's lower bound: for example, 10 through -10
     * is perfect and -90 or below is dark overload.
     */
    public static BalanceZone fromValue(int balance) {
        if (balance >= 90)
            return LIGHT_OVERLOAD;
        if (balance >= 11)
            return LIGHT_LEANING;
        if (balance >= -10)
            return PERFECT_BALANCE;
        if (balance >= -89)
            return DARK_LEANING;
        return DARK_OVERLOAD;
    }
}
