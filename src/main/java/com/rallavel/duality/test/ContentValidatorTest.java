/*
 * A framework-free test suite. runAll calls each test in a fixed order, and each test prints PASS
 * to stdout or FAIL to stderr and returns 0 or 1. Most tests build a JsonObject and check only
 * whether ContentValidator.validate returns an empty or non-empty error list. The rest check the
 * ContentException message and source id, ContentReference equality, and ContentRegistry error
 * tracking. The registry test mutates shared static state, so it clears the registry before it
 * starts.
 */
package com.rallavel.duality.test;

import com.rallavel.duality.content.ContentException;
import com.rallavel.duality.content.ContentReference;
import com.rallavel.duality.content.ContentRegistry;
import com.rallavel.duality.content.ContentSource;
import com.rallavel.duality.content.ContentValidator;
import com.google.gson.JsonObject;

import java.util.List;

public final class ContentValidatorTest {

    private ContentValidatorTest() {}

    /**
     * Tests are summed, not short-circuited, so every test runs even after a failure. The result
     * is the number of failing tests, for example 0 when all ten pass and 2 when two fail.
     */
    public static int runAll() {
        int failures = 0;
        failures += testValidBossJson();
        failures += testMissingDisplayName();
        failures += testInvalidEnum();
        failures += testMissingId();
        failures += testValidLootJson();
        failures += testValidSoundJson();
        failures += testInvalidPriority();
        failures += testContentExceptionMessage();
        failures += testContentReferenceEquality();
        failures += testContentRegistryTracksErrors();
        return failures;
    }

    /**
     * A boss with displayName, threatTier LEGENDARY and maxPhaseCount 3 must produce no errors at
     * all.
     */
    private static int testValidBossJson() {
        JsonObject json = new JsonObject();
        json.addProperty("displayName", "Test Boss");
        json.addProperty("threatTier", "LEGENDARY");
        json.addProperty("maxPhaseCount", 3);
        List<ContentException> errors = ContentValidator.validate("test", "duality:test_boss", json, ContentSource.ContentType.BOSS);
        return assertEmpty(errors, "testValidBossJson");
    }

    /**
     * Same shape as the valid boss but without displayName. Any error at all counts as a pass; the
     * test does not check which field was reported.
     */
    private static int testMissingDisplayName() {
        JsonObject json = new JsonObject();
        json.addProperty("threatTier", "LEGENDARY");
        List<ContentException> errors = ContentValidator.validate("test", "duality:no_name", json, ContentSource.ContentType.BOSS);
        return assertNotEmpty(errors, "testMissingDisplayName");
    }

    /**
     * Only the tier value differs from the valid boss, though the test still accepts any error.
     */
    private static int testInvalidEnum() {
        JsonObject json = new JsonObject();
        json.addProperty("displayName", "Bad Boss");
        json.addProperty("threatTier", "INVALID_TIER");
        List<ContentException> errors = ContentValidator.validate("test", "duality:bad_enum", json, ContentSource.ContentType.BOSS);
        return assertNotEmpty(errors, "testInvalidEnum");
    }

    /**
     * An empty id string with an empty object. Several problems could be reported, and the test
     * only demands at least one.
     */
    private static int testMissingId() {
        List<ContentException> errors = ContentValidator.validate("test", "", new JsonObject(), ContentSource.ContentType.BOSS);
        return assertNotEmpty(errors, "testMissingId");
    }

    /**
     * A loot entry with displayName, tier and type must validate with no errors.
     */
    private static int testValidLootJson() {
        JsonObject json = new JsonObject();
        json.addProperty("displayName", "Fragment");
        json.addProperty("tier", "MYTHIC");
        json.addProperty("type", "ITEM");
        List<ContentException> errors = ContentValidator.validate("test", "duality:loot", json, ContentSource.ContentType.LOOT);
        return assertEmpty(errors, "testValidLootJson");
    }

    /**
     * A sound entry with no displayName must still validate cleanly, so a SOUND entry is accepted
     * without one.
     */
    private static int testValidSoundJson() {
        JsonObject json = new JsonObject();
        json.addProperty("category", "COMBAT");
        json.addProperty("priority", "HIGH");
        json.addProperty("volume", 0.8);
        List<ContentException> errors = ContentValidator.validate("test", "duality:sound", json, ContentSource.ContentType.SOUND);
        return assertEmpty(errors, "testValidSoundJson");
    }

    /**
     * Valid category but an unknown priority string. Any error passes the test.
     */
    private static int testInvalidPriority() {
        JsonObject json = new JsonObject();
        json.addProperty("category", "COMBAT");
        json.addProperty("priority", "INVALID");
        List<ContentException> errors = ContentValidator.validate("test", "duality:bad", json, ContentSource.ContentType.SOUND);
        return assertNotEmpty(errors, "testInvalidPriority");
    }

    /**
     * The message must contain the error type's enum name, and getSourceId must return the first
     * constructor argument.
     */
    private static int testContentExceptionMessage() {
        ContentException ex = new ContentException("src", "entry", ContentException.ContentErrorType.DUPLICATE_ID, "Exists");
        if (!ex.getMessage().contains("DUPLICATE_ID")) {
            System.err.println("FAIL testContentExceptionMessage");
            return 1;
        }
        if (!"src".equals(ex.getSourceId())) {
            System.err.println("FAIL testContentExceptionMessage sourceId");
            return 1;
        }
        System.out.println("PASS testContentExceptionMessage");
        return 0;
    }

    /**
     * Equality must depend on both the id and the reference type: same id and type are equal,
     * while the same id with a different type is not.
     */
    private static int testContentReferenceEquality() {
        ContentReference a = ContentReference.of("duality:test", ContentReference.ContentRefType.BOSS);
        ContentReference b = ContentReference.of("duality:test", ContentReference.ContentRefType.BOSS);
        ContentReference c = ContentReference.of("duality:test", ContentReference.ContentRefType.SOUND);
        if (!a.equals(b)) {
            System.err.println("FAIL testContentReferenceEquality (equals)");
            return 1;
        }
        if (a.equals(c)) {
            System.err.println("FAIL testContentReferenceEquality (not equals)");
            return 1;
        }
        System.out.println("PASS testContentReferenceEquality");
        return 0;
    }

    /**
     * Clearing first keeps errors left by earlier code from affecting the count, which must be
     * exactly 1 after a single addError. The final clear leaves the registry empty for whatever
     * runs next.
     */
    private static int testContentRegistryTracksErrors() {
        ContentRegistry.clear();
        ContentRegistry.addError(new ContentException("t", "e", ContentException.ContentErrorType.PARSE_ERROR, "Bad"));
        if (!ContentRegistry.hasErrors()) {
            System.err.println("FAIL testContentRegistryTracksErrors");
            return 1;
        }
        if (ContentRegistry.getErrorCount() != 1) {
            System.err.println("FAIL testContentRegistryTracksErrors count");
            return 1;
        }
        ContentRegistry.clear();
        System.out.println("PASS testContentRegistryTracksErrors");
        return 0;
    }

    /**
     * A list of any size above zero fails here, and the message reports that size.
     */
    private static int assertEmpty(List<?> list, String name) {
        if (list.isEmpty()) {
            System.out.println("PASS " + name);
            return 0;
        }
        System.err.println("FAIL " + name + ": expected empty, got " + list.size() + " errors");
        return 1;
    }

    /**
     * Mirror of assertEmpty: an empty list is the only failing case.
     */
    private static int assertNotEmpty(List<?> list, String name) {
        if (!list.isEmpty()) {
            System.out.println("PASS " + name);
            return 0;
        }
        System.err.println("FAIL " + name + ": expected errors, got none");
        return 1;
    }
}
