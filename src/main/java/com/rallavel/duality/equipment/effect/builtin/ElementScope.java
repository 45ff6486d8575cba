package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.element.ElementRegistry;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves the shared element-scope vocabulary used by elemental effects.
 *
 * <p>A scope is a string, case-insensitive, in one of two forms:
 * <ul>
 *   <li>a <em>category</em> keyword ({@code universal}, {@code balanced},
 *       {@code dark}, {@code darkness}, {@code light}) — matches any element of
 *       that alignment; {@code universal}/{@code balanced} match every element; or</li>
 *   <li>an <em>explicit element id</em> ({@code duality:fire}) — matches that one
 *       element only, by exact resource location.</li>
 * </ul>
 *
 * <p>Category matching compares the element's alignment as reported by
 * {@link ElementRegistry#getAlignment}; any keyword other than dark or light
 * maps to {@code "neutral"}.
 */
public final class ElementScope {

    private ElementScope() {
    }

    /**
     * Whether a declared scope applies to the element at hand.
     *
     * @param declared the raw scope string from the effect's params
     * @param element  the element being cast, or {@code null}
     * @return {@code true} if the scope covers this element
     */
    public static boolean matches(@Nonnull String declared, @Nullable ResourceLocation element) {
        // An empty scope matches nothing, so a missing "element" param disables the effect rather
        // than widening it.
        if (declared.isEmpty()) {
            return false;
        }
        String scope = declared.toLowerCase(Locale.ROOT);
        if (isUniversal(scope)) {
            return true;
        }
        // A full, namespaced id names exactly one element — match by exact
        // resource location, so a spell is only boosted by its own element.
        if (scope.indexOf(':') >= 0) {
            // A colon makes the scope an explicit id; one that fails to parse yields null and
            // matches nothing, and a null element never equals a parsed id.
            ResourceLocation scoped = ResourceLocation.m_135820_(scope);
            return scoped != null && scoped.equals(element);
        }
        // Otherwise a category keyword matches by the element's alignment.
        return alignmentOf(scope).equals(ElementRegistry.getAlignment(element));
    }

    /** Whether the scope matches every element. */
    public static boolean isUniversal(@Nonnull String declared) {
        // Lower-cased here as well, since callers such as affectsMelee pass the raw param string.
        String scope = declared.toLowerCase(Locale.ROOT);
        return scope.equals("balanced") || scope.equals("universal");
    }

    /**
     * The alignment a scope string denotes.
     *
     * @return {@code "dark"}, {@code "light"}, or {@code "neutral"}
     */
    @Nonnull
    public static String alignmentOf(@Nonnull String declared) {
        return switch (declared.toLowerCase(Locale.ROOT)) {
            case "dark", "darkness" -> "dark";
            case "light" -> "light";
            default -> "neutral";
        };
    }

    /** Human-readable scope name for tooltips ("Universal", "Darkness", "Elemental", ...). */
    @Nonnull
    public static String label(@Nonnull String declared) {
        return switch (declared.toLowerCase(Locale.ROOT)) {
            case "balanced", "universal" -> "Universal";
            case "dark", "darkness" -> "Darkness";
            // An empty scope still gets a tooltip name even though it matches no element.
            case "" -> "Elemental";
            // Explicit ids and other keywords, "light" included, are title-cased from the raw
            // string as typed.
            default -> EffectDescriptions.title(declared);
        };
    }
}
