/*
 * Two-valued state with the constants HOLY and UNHOLY.
 */
package com.rallavel.duality.state;

public enum DualityState {

    HOLY,
    UNHOLY
}
