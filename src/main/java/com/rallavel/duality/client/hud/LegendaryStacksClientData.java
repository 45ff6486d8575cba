/*
 * Holds five stack counters in volatile static ints, written together by set and read one at a
 * time through the getters; reset zeroes all of them. Because set writes the fields one after
 * another, a concurrent reader can see some fields already updated and others still old.
 */
package com.rallavel.duality.client.hud;

public final class LegendaryStacksClientData {

    private static volatile int astral;
    private static volatile int ward;
    private static volatile int brace;
    private static volatile int seething;
    private static volatile int phantom;

    private LegendaryStacksClientData() {
    }

    /**
     * Argument order is astral, ward, brace, seething, phantom.
     */
    public static void set(int astral, int ward, int brace, int seething, int phantom) {
        LegendaryStacksClientData.astral = astral;
        LegendaryStacksClientData.ward = ward;
        LegendaryStacksClientData.brace = brace;
        LegendaryStacksClientData.seething = seething;
        LegendaryStacksClientData.phantom = phantom;
    }

    public static void reset() {
        set(0, 0, 0, 0, 0);
    }

    public static int astral() {
        return astral;
    }

    public static int ward() {
        return ward;
    }

    public static int brace() {
        return brace;
    }

    public static int seething() {
        return seething;
    }

    public static int phantom() {
        return phantom;
    }
}
