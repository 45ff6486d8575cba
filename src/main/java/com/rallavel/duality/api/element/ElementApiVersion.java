/*
 * Immutable major.minor.patch version for the element API, with CURRENT built from the MAJOR,
 * MINOR and PATCH constants. Compatibility ignores the patch number, while ordering, equality and
 * hashing use all three parts.
 */
package com.rallavel.duality.api.element;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class ElementApiVersion implements Comparable<ElementApiVersion> {
    public static final int MAJOR = 2;
    public static final int MINOR = 8;
    public static final int PATCH = 0;

    public static final ElementApiVersion CURRENT = new ElementApiVersion(MAJOR, MINOR, PATCH);

    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;

    public ElementApiVersion(int major, int minor, int patch) {
        // Negative parts are clamped to zero, so new ElementApiVersion(-1, 2, 3) equals 0.2.3.
        this.majorVersion = Math.max(0, major);
        this.minorVersion = Math.max(0, minor);
        this.patchVersion = Math.max(0, patch);
    }

    public int getMajor() {
        return majorVersion;
    }

    public int getMinor() {
        return minorVersion;
    }

    public int getPatch() {
        return patchVersion;
    }

    @Nonnull
    public String getVersionString() {
        return majorVersion + "." + minorVersion + "." + patchVersion;
    }

    public boolean isCompatible(int targetMajor, int targetMinor) {
        // Compatible means the same major and this minor at least the target minor, with patch
        // ignored; with this at 2.8.0, targets 2.8 and 2.0 pass, 2.9 and 1.8 fail.
        return this.majorVersion == targetMajor && this.minorVersion >= targetMinor;
    }

    public boolean isCompatible(@Nonnull ElementApiVersion target) {
        if (target == null) return false;
        return isCompatible(target.getMajor(), target.getMinor());
    }

    @Override
    public int compareTo(@Nonnull ElementApiVersion o) {
        // Null throws NullPointerException instead of being ordered.
        Objects.requireNonNull(o, "ElementApiVersion to compare cannot be null");
        // Compares major, then minor, then patch, so 2.8.0 < 2.8.1 < 2.9.0 < 3.0.0; this agrees
        // with equals.
        if (this.majorVersion != o.majorVersion) {
            return Integer.compare(this.majorVersion, o.majorVersion);
        }
        if (this.minorVersion != o.minorVersion) {
            return Integer.compare(this.minorVersion, o.minorVersion);
        }
        return Integer.compare(this.patchVersion, o.patchVersion);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ElementApiVersion that)) return false;
        return majorVersion == that.majorVersion &&
               minorVersion == that.minorVersion &&
               patchVersion == that.patchVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion, patchVersion);
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
