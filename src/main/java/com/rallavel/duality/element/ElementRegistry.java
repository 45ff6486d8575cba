/*
 * Holds every element definition in a registration-ordered map keyed by ID, refusing new entries
 * once frozen and refusing IDs already present. During common setup, the mod-bus handler queues
 * one task that runs in a fixed order: it registers nine built-in elements, then element
 * behaviors, then freezes the registry. Reaction handlers, spell circles and the compat manager
 * are set up only after that freeze. Lookups return null or the "neutral" alignment for unknown
 * IDs instead of throwing. Only register and freeze lock the class; the read methods do not.
 */
package com.rallavel.duality.element;

import com.rallavel.duality.compat.ElementCompatManager;
import com.rallavel.duality.element.reaction.BuiltInReactionRegistrar;
import com.rallavel.duality.element.skill.circle.BuiltInSpellCircles;
import com.rallavel.duality.element.tick.ElementBehaviorRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * <h2>Elemental Authority Matrix - Registry Foundation</h2>
 * 
 * Content-facing registry for ElementDefinitions.
 * 
 * <h3>Core Responsibilities:</h3>
 * <ul>
 *   <li>Expose ElementDefinition objects by ID</li>
 *   <li>Reject registrations once the registry is frozen</li>
 *   <li>Reject duplicate registrations</li>
 * </ul>
 * 
 * @see ElementDefinition
 * @see ElementIds
 */
@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElementRegistry {

    /**
     * Insertion order is kept, so getAll walks the built-ins in the order registerBuiltInElements
     * adds them, from FIRE to DARKNESS.
     */
    private static final Map<ResourceLocation, ElementDefinition> REGISTRY = new LinkedHashMap<>();

    /**
     * Starts false and is set only by freeze. No code here sets it back to false, so after setup
     * the set of definitions stays fixed for the rest of the run.
     */
    private static boolean frozen = false;
    
    // Alignment property key and its values
    public static final String ALIGNMENT_KEY = "alignment";
    /**
     * These three values are the only alignments the built-ins store under ALIGNMENT_KEY.
     */
    public static final String ALIGNMENT_LIGHT = "light";
    public static final String ALIGNMENT_DARK = "dark";
    /**
     * Also serves as the fallback in getAlignment. That makes WIND, which stores "neutral"
     * explicitly, indistinguishable from an element that has no alignment property.
     */
    public static final String ALIGNMENT_NEUTRAL = "neutral";

    private ElementRegistry() {}

    /** Registers an ElementDefinition. Fails once the registry is frozen or if the ID is already taken. */
    public static synchronized void register(ElementDefinition definition) {
        // The frozen check runs before the duplicate check. A duplicate ID submitted after
        // freezing therefore gets IllegalStateException, not IllegalArgumentException.
        if (frozen) {
            throw new IllegalStateException(
                    "Cannot register element '" + definition.getId() + "' after ElementRegistry is frozen!");
        }
        // The first definition for an ID wins. A later one with the same getId() is rejected and
        // never replaces it.
        if (REGISTRY.containsKey(definition.getId())) {
            throw new IllegalArgumentException("Duplicate element registration attempt for ID: " + definition.getId());
        }
        // The key is the ID read at registration time, so lookups must use that same
        // ResourceLocation value.
        REGISTRY.put(definition.getId(), definition);
    }

    /** Returns the element definition by its unique ID, or null if not found. */
    @Nullable
    public static ElementDefinition get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    /** Checks if a definition exists for the given ID. */
    public static boolean contains(ResourceLocation id) {
        // A null ID is answered as false before the map is consulted.
        return id != null && REGISTRY.containsKey(id);
    }
    
    /**
     * Gets the alignment of an element.
     * 
     * @param id The element ID
     * @return the element's alignment property, or "neutral" if the element or property is missing
     */
    public static String getAlignment(@Nullable ResourceLocation id) {
        // Either a null ID or an unregistered ID leaves def null. Traced: FIRE gives "dark", WATER
        // gives "light", and an unknown ID gives "neutral".
        ElementDefinition def = id != null ? REGISTRY.get(id) : null;
        String alignment = def != null ? def.getProperty(ALIGNMENT_KEY) : null;
        return alignment != null ? alignment : ALIGNMENT_NEUTRAL;
    }

    /** Returns an unmodifiable view of all registered element definitions. */
    public static Collection<ElementDefinition> getAll() {
        // This wraps the live map values rather than copying them. Callers cannot modify it, but
        // it would reflect any later change to the map.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    /** Returns the total number of registered elements. */
    public static int size() {
        return REGISTRY.size();
    }

    /**
     * This read takes no lock, unlike freeze.
     */
    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * Calling this again has no further effect, since frozen only ever moves from false to true.
     */
    public static synchronized void freeze() {
        frozen = true;
    }

    /**
     * Registers built-in content during common setup and freezes the registry.
     * Subscribed on the mod event bus.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Forge runs work given to enqueueWork on the main thread, so all five steps run back to
        // back in this order.
        event.enqueueWork(() -> {
            // 1. Register core elements
            registerBuiltInElements();
            
            // 2. Register element behaviors (tick handlers)
            ElementBehaviorRegistry.registerBuiltInBehaviors();
            
            // Freezing sits between behaviors and reactions. Any element registration attempted by
            // the reaction, spell-circle or compat steps would throw IllegalStateException.
            freeze();
            
            // 3. Register built-in reaction handlers
            BuiltInReactionRegistrar.registerAll();
            
            // 4. Register built-in spell circles
            BuiltInSpellCircles.registerAll();
            
            // 5. Initialize compatibility manager
            ElementCompatManager.init();
        });
    }

    /** Registers core elemental identities with appropriate properties. */
    private static void registerBuiltInElements() {
        // Skip if elements were already registered
        if (!REGISTRY.isEmpty()) return;

        // The tag IDs are all in the "duality" namespace and are rebuilt on each call. Each
        // built-in element receives exactly two of these seven tags.
        ResourceLocation tagOffensive = new ResourceLocation("duality", "offensive");
        ResourceLocation tagElemental = new ResourceLocation("duality", "elemental");
        ResourceLocation tagStatus    = new ResourceLocation("duality", "status");
        ResourceLocation tagUtility   = new ResourceLocation("duality", "utility");
        ResourceLocation tagSupport   = new ResourceLocation("duality", "support");
        ResourceLocation tagDivine    = new ResourceLocation("duality", "divine");
        ResourceLocation tagCorrupt   = new ResourceLocation("duality", "corrupt");

        // All nine built-ins share maxStacks 5, maxIntensity 10 and REFRESH stacking. They differ
        // only in duration, priority, tags and alignment. Each register call here would throw if
        // its ID were already taken, but the isEmpty guard above skips the whole block whenever
        // any definition exists.
        register(ElementDefinition.builder(ElementIds.FIRE)
                .displayNameKey("element.duality.fire")
                .color(0xFFFF4500)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(10)
                .addTag(tagOffensive).addTag(tagElemental)
                .property(ALIGNMENT_KEY, ALIGNMENT_DARK)
                .build());

        // WATER has the longest default duration of the built-ins, at 140 ticks.
        register(ElementDefinition.builder(ElementIds.WATER)
                .displayNameKey("element.duality.water")
                .color(0xFF1E90FF)
                .defaultDuration(140).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(5)
                .addTag(tagElemental).addTag(tagUtility)
                .property(ALIGNMENT_KEY, ALIGNMENT_LIGHT)
                .build());

        // LIGHTNING has priority 12, which is higher than every other built-in except LIGHT and
        // DARKNESS.
        register(ElementDefinition.builder(ElementIds.LIGHTNING)
                .displayNameKey("element.duality.lightning")
                .color(0xFFFFD700)
                .defaultDuration(80).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(12)
                .addTag(tagOffensive).addTag(tagElemental)
                .property(ALIGNMENT_KEY, ALIGNMENT_LIGHT)
                .build());

        // ICE is one of three dark-aligned built-ins, alongside FIRE and DARKNESS.
        register(ElementDefinition.builder(ElementIds.ICE)
                .displayNameKey("element.duality.ice")
                .color(0xFF00FFFF)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(8)
                .addTag(tagStatus).addTag(tagElemental)
                .property(ALIGNMENT_KEY, ALIGNMENT_DARK)
                .build());

        register(ElementDefinition.builder(ElementIds.EARTH)
                .displayNameKey("element.duality.earth")
                .color(0xFF8B4513)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(6)
                .addTag(tagElemental).addTag(tagStatus)
                .property(ALIGNMENT_KEY, ALIGNMENT_LIGHT)
                .build());

        // WIND has the shortest default duration, at 60 ticks, and it is the only built-in with
        // the neutral alignment.
        register(ElementDefinition.builder(ElementIds.WIND)
                .displayNameKey("element.duality.wind")
                .color(0xFF87CEEB)
                .defaultDuration(60).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(4)
                .addTag(tagUtility).addTag(tagElemental)
                .property(ALIGNMENT_KEY, ALIGNMENT_NEUTRAL)
                .build());

        // NATURE has priority 3, the lowest of the nine.
        register(ElementDefinition.builder(ElementIds.NATURE)
                .displayNameKey("element.duality.nature")
                .color(0xFF3CB371)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(3)
                .addTag(tagSupport).addTag(tagElemental)
                .property(ALIGNMENT_KEY, ALIGNMENT_LIGHT)
                .build());

        // LIGHT and DARKNESS share the top priority of 15.
        register(ElementDefinition.builder(ElementIds.LIGHT)
                .displayNameKey("element.duality.light")
                .color(0xFFFFF8DC)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(15)
                .addTag(tagDivine).addTag(tagSupport)
                .property(ALIGNMENT_KEY, ALIGNMENT_LIGHT)
                .build());

        // DARKNESS is the only built-in tagged corrupt.
        register(ElementDefinition.builder(ElementIds.DARKNESS)
                .displayNameKey("element.duality.darkness")
                .color(0xFF4B0082)
                .defaultDuration(100).maxStacks(5).maxIntensity(10)
                .stackingBehavior(StackingBehavior.REFRESH).priority(15)
                .addTag(tagCorrupt).addTag(tagOffensive)
                .property(ALIGNMENT_KEY, ALIGNMENT_DARK)
                .build());
    }
}
