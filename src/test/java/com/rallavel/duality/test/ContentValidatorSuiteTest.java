/*
 * Runs ContentValidatorTest's checks through runAll and expects it to return 0.
 */
package com.rallavel.duality.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContentValidatorSuiteTest {

    @Test
    void theModsOwnContentChecksAllPass() {
        assertEquals(0, ContentValidatorTest.runAll());
    }
}
