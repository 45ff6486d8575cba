package com.rallavel.duality.element;

/**
 * Categorizes where an element came from.
 */
public enum SourceType {
    /** Applied by a weapon hit */
    WEAPON,
    
    /** Applied by an ability or spell */
    ABILITY,
    
    /** Applied as a passive effect */
    PASSIVE,
    
    /** Applied by the environment */
    ENVIRONMENT,
    
    /** Applied by boss mechanics */
    BOSS_MECHANIC,
    
    /** Applied by world events */
    WORLD_EVENT,
    
    /** Applied by item effects */
    ITEM_EFFECT,

    /** Applied by an elemental reaction */
    REACTION,
    
    /** Unspecified source */
    UNKNOWN
}
