package com.rallavel.duality.equipment.effect;

/**
 * When an equipment effect fires.
 */
public enum EquipmentTrigger {

    /** Always-on effects. */
    PASSIVE,

    /** The wearer attacked an entity (outgoing hit). */
    ATTACK,

    /** The wearer took a hit (incoming). */
    DAMAGE_TAKEN,

    /** The wearer killed an entity. */
    KILL,

    /** The wearer cast a skill. */
    SKILL_CAST,

    /** A skill's hit resolved. */
    SKILL_DAMAGE,

    /** The wearer gained experience. */
    XP_GAIN,

    /** Elemental resistance is resolved. */
    ELEMENT_RESISTANCE,

    /** The wearer received healing. */
    HEALING_RECEIVED,

    /** Periodic tick. */
    TICK,
}
