/*
 * Holds a static list of optional-mod providers and runs init on those whose mod is loaded. init
 * first appends four probe providers that only log a message, then walks the list in registration
 * order, so providers registered before init run before the probes. A provider that throws is
 * logged and skipped, and the loop goes on to the next one.
 */
package com.rallavel.duality.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ElementCompatManager {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final List<CompatProvider> PROVIDERS = new ArrayList<>();

    private ElementCompatManager() {}

    /**
     * Registers the built-in optional-mod probes, then initializes every
     * registered provider whose mod is loaded. The probes only confirm
     * the respective mod is present and log Duality's stance toward it.
     */
    public static void init() {
        probeFor("curios", "Curios API", "slot registration and artifact polling handled by com.rallavel.duality.curios");
        probeFor("jade", "Jade HUD", "no Duality provider registered; elemental auras will not appear in Jade tooltips");
        probeFor("theoneprobe", "The One Probe", "no Duality provider registered");
        probeFor("jei", "Just Enough Items", "no Duality plugin registered");

        for (CompatProvider provider : PROVIDERS) {
            if (provider.isLoaded()) {
                try {
                    LOGGER.info("Initializing compatibility module for optional mod: {}", provider.getModId());
                    provider.init();
                } catch (Exception e) {
                    LOGGER.error("Failed to initialize compatibility module for mod: {}", provider.getModId(), e);
                }
            } else {
                LOGGER.debug("Optional mod {} not detected. Skipping compatibility module.", provider.getModId());
            }
        }
    }

    public static void registerCompat(CompatProvider provider) {
        // contains compares with equals, which is identity for providers that do not override it;
        // the same instance registered twice is kept once.
        if (provider != null && !PROVIDERS.contains(provider)) {
            PROVIDERS.add(provider);
        }
    }

    /**
     * Registers a provider that only logs Duality's stance toward an
     * optional mod once that mod is detected.
     */
    private static void probeFor(String modId, String displayName, String stance) {
        // The anonymous provider captures the three arguments and inherits the default isLoaded
        // check on modId.
        registerCompat(new CompatProvider() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public void init() {
                LOGGER.info("Detected optional mod {} ({}): {}", displayName, modId, stance);
            }
        });
    }

    /**
     * The view is read-only but backed by the live list, so it shows providers registered later.
     */
    public static List<CompatProvider> getProviders() {
        return Collections.unmodifiableList(PROVIDERS);
    }
}
