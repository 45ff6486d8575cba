/*
 * Lists three states, LOCKED, DISCOVERED and COMPLETED; ordinal() follows this declaration order.
 */
package com.rallavel.duality.codex;

public enum CodexState {
    LOCKED,
    DISCOVERED,
    COMPLETED
}
