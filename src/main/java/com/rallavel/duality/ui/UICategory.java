package com.rallavel.duality.ui;

/**
 * All UI categories managed by the central UI Manager.
 */
public enum UICategory {
    /**
     * Each profile is looked up by one of these categories plus a tag; hideCategory works on a
     * whole category.
     */
    HUD,
    OVERLAY,
    TOAST,
    POPUP,
    BOSS,
    COMBAT,
    BALANCE,
    CODEX,
    LOOT,
    DEBUG
}
