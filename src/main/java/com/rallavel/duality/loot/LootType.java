package com.rallavel.duality.loot;

/**
 * Type classification for loot categories.
 */
public enum LootType {
    ITEM,
    RELIC,
    MATERIAL,
    COSMETIC,
    CODEX,
    MEMORY,
    WORLD_UNLOCK,
    ACHIEVEMENT,
    VOICE,
    TITLE
}
