package com.rallavel.duality.element;

/**
 * How an affliction behaves when the target already has the same element.
 */
public enum StackingBehavior {
    REFRESH,
    STACK,
    INTENSIFY,
    REPLACE,
    REJECT
}
