package com.rallavel.duality.element.environment;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.element.ElementApplication;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.SourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives environment derived auras from an entity's real surroundings.
 *
 * <p>Every scan interval this reads the conditions a creature actually stands in (see
 * {@link EnvironmentalCondition}), ranks them so only one condition per element is felt,
 * and then grades two things from the outcome:
 * <ul>
 *   <li><b>Exposure</b> ({@link EnvironmentalExposureTracker}) — how long each leaked
 *       element has been soaking in. Several elements can hold exposure at once.</li>
 *   <li><b>Aura level</b> — climbs toward the condition's cap while it holds, and is eased
 *       back down as exposure decays once it stops.</li>
 * </ul>
 * Tracked exposure is dropped in {@link #onEntityLeaveLevel} and {@link #onLivingDeath}.
 *
 * <p>Being struck by lightning applies the lightning condition at its full intensity.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EnvironmentalElementHandler {

    private EnvironmentalElementHandler() { }

    /** Highest aura level any single condition can earn, keyed by element. */
    private static final Map<ResourceLocation, Integer> ENVIRONMENTAL_CEILINGS =
            new HashMap<>();

    static {
        // Several conditions share an element, so the largest cap wins: water gets 3 from
        // SUBMERGED, not 2 from SWIMMING.
        for (EnvironmentalCondition condition : EnvironmentalCondition.values()) {
            ENVIRONMENTAL_CEILINGS.merge(condition.element(), condition.maxIntensity(), Math::max);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Runs on the server only and skips dead or removed entities.
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) return;
        if (!enabled()) return;

        int interval = intervalTicks();
        // Adding the entity id spreads scans across ticks, so not every creature is read on the
        // same tick. With an interval of 10, an entity with id 3 is scanned when game time is 7,
        // 17, 27 and so on.
        if ((entity.m_9236_().m_46467_() + entity.m_19879_()) % interval != 0L) return;

        EnvironmentalReading reading = read(entity);
        // A creature that senses nothing still needs the scan while it holds exposure, so decay
        // can run; with nothing sensed and nothing tracked there is no work.
        if (reading.isInert() && !EnvironmentalExposureTracker.isTracked(entity.m_20148_())) return;

        int ticksPerLevel = ticksPerIntensityLevel();
        UUID id = entity.m_20148_();

        // Only the representative of each element earns exposure; a rain pelted lake does not
        // shower water many times over (see EnvironmentalElementResolver#dominantConditions).
        var dominant = EnvironmentalElementResolver.dominantConditions(reading);
        for (var entry : dominant.entrySet()) {
            // Each dominant element gains one interval of exposure, capped at one level beyond its
            // condition's full ceiling.
            EnvironmentalExposureTracker.accumulate(
                    id, entry.getKey(), interval,
                    EnvironmentalElementResolver.exposureCap(entry.getValue(), ticksPerLevel));
        }

        // Planning reads exposure after accumulation, so the first scan in a condition already
        // counts the interval just added.
        List<EnvironmentalElementResolver.Entry> plan = EnvironmentalElementResolver.plan(
                reading,
                element -> EnvironmentalExposureTracker.get(id, element),
                ticksPerLevel);

        for (EnvironmentalElementResolver.Entry entry : plan) {
            ElementAPI.apply(ElementApplication.fromEnvironment(
                    entity, entry.element(), entry.intensity(), auraDuration(),
                    entry.condition().sourceId()));
        }

        // Passes the dominant elements, not every active condition, so only elements that nothing
        // fed this scan decay.
        decayUnexposedElements(entity, dominant.keySet(), interval, ticksPerLevel);
    }

    /**
     * Works every tracked element <em>not</em> leaked just now back down: bleeds its exposure
     * off in step with the scan, and lowers that element's environmental aura (if it is one)
     * to the level the remaining exposure supports.
     */
    private static void decayUnexposedElements(@Nonnull LivingEntity entity, @Nonnull Set<ResourceLocation> stillExposed,
            int interval, int ticksPerLevel) {
        UUID id = entity.m_20148_();
        // getAll returns a copy, so decay may remove entries while this loop walks it.
        Map<ResourceLocation, Integer> tracked = EnvironmentalExposureTracker.getAll(id);
        if (tracked.isEmpty()) return;

        // Decay is never less than one tick. With an interval of 10 and a multiplier of 1.5, decay
        // is 15 ticks per scan; a multiplier of 0 still drains 1 tick.
        int decayTicks = Math.max(1, (int) Math.round(interval * decayMultiplier()));
        for (ResourceLocation element : tracked.keySet()) {
            if (stillExposed.contains(element)) continue;

            int remaining = EnvironmentalExposureTracker.decay(id, element, decayTicks);

            AfflictionSnapshot active = ElementAPI.getElement(entity, element);
            // Auras from other sources, or environmental auras above the element's environmental
            // ceiling, are left untouched.
            if (active != null && isEnvironmentalAura(active, element)) {
                int lowered = EnvironmentalExposureTracker.intensityFor(
                        remaining, ticksPerLevel, active.intensity());
                // Only ever lower the level, and only while some exposure remains.
                if (remaining > 0 && lowered < active.intensity()) {
                    ElementAPI.setIntensity(entity, element, lowered);
                }
            }
        }
    }

    /** Whether an active aura comes from the environment and sits within this element's environmental ceiling. */
    private static boolean isEnvironmentalAura(@Nonnull AfflictionSnapshot snapshot, @Nonnull ResourceLocation element) {
        if (snapshot.source() == null || snapshot.source().type() != SourceType.ENVIRONMENT) return false;
        // An element that no condition leaks has a ceiling of 0, so none of its auras count as
        // environmental.
        int ceiling = ENVIRONMENTAL_CEILINGS.getOrDefault(element, 0);
        return snapshot.intensity() <= ceiling;
    }

    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        Entity struck = event.getEntity();
        if (event.isCanceled() || struck == null || struck.m_9236_().m_5776_()) return;
        if (!enabled()) return;
        if (!(struck instanceof LivingEntity living)) return;

        EnvironmentalCondition condition = EnvironmentalCondition.LIGHTNING_STRIKE;
        // Applied at the condition's full intensity, independent of accumulated exposure.
        ElementAPI.apply(ElementApplication.fromEnvironment(
                living, condition.element(), condition.maxIntensity(), auraDuration(), condition.sourceId()));
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() == null) return;
        EnvironmentalExposureTracker.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Client-side removals are skipped because exposure is tracked only on the server.
        if (event.getLevel().m_5776_()) return;
        Entity removed = event.getEntity();
        if (removed instanceof LivingEntity living) {
            EnvironmentalExposureTracker.forget(living.m_20148_());
        }
    }

    /** Reads the environmental conditions an entity is standing in right now. */
    @Nonnull
    public static EnvironmentalReading read(@Nonnull LivingEntity entity) {
        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();

        boolean inLava = entity.m_20077_();
        boolean onFire = entity.m_6060_();
        boolean inWater = entity.m_20069_();
        // Submerged requires the eyes to be in water as well as the body, so it implies inWater,
        // and both conditions are active together.
        boolean submerged = inWater && entity.m_204029_(FluidTags.f_13131_);
        boolean swimming = entity.m_6069_();
        boolean rainedOn = level.m_46758_(pos);
        boolean inPowderSnow = entity.f_146808_;
        boolean freezing = entity.m_146888_() > 0;
        boolean inVegetation = touchingVegetation(entity, level, pos);

        return new EnvironmentalReading(inLava, onFire, submerged, swimming, inWater,
                rainedOn, inPowderSnow, freezing, inVegetation);
    }

    /** Scans the blocks around the entity's feet, and the block below, for vegetation. */
    private static boolean touchingVegetation(@Nonnull LivingEntity entity, @Nonnull Level level, @Nonnull BlockPos pos) {
        int radius = vegetationScanRadius();

        // A square of blocks at foot level centred on the entity.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockState state = level.m_8055_(pos.m_7918_(dx, 0, dz));
                if (isVegetation(state)) return true;
            }
        }
        // The block the creature is actually standing on counts too.
        return isVegetation(level.m_8055_(pos.m_7495_()));
    }

    private static boolean isVegetation(@Nonnull BlockState state) {
        return state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13073_)
                || state.m_204336_(BlockTags.f_13104_);
    }

    // ===== Config =====

    private static boolean enabled() {
        // A missing config value counts as enabled, so environmental auras run before the config
        // loads.
        return ElementConfig.enableEnvironmentalElements == null
                || ElementConfig.enableEnvironmentalElements.get();
    }

    private static int intervalTicks() {
        return Math.max(1, ElementConfig.environmentalScanInterval != null
                ? ElementConfig.environmentalScanInterval.get() : 10);
    }

    private static int auraDuration() {
        // The aura lasts at least 20 ticks, whatever the config says.
        return Math.max(20, ElementConfig.environmentalAuraDuration != null
                ? ElementConfig.environmentalAuraDuration.get() : 100);
    }

    private static int ticksPerIntensityLevel() {
        return Math.max(1, ElementConfig.environmentalTicksPerIntensityLevel != null
                ? ElementConfig.environmentalTicksPerIntensityLevel.get() : 40);
    }

    private static double decayMultiplier() {
        return ElementConfig.environmentalDecayMultiplier != null
                ? ElementConfig.environmentalDecayMultiplier.get() : 1.0;
    }

    /** Scanned horizontal radius for vegetation. Zero scans only the entity's own column. */
    private static int vegetationScanRadius() {
        // A negative radius is treated as 0, which checks only the entity's own column.
        return Math.max(0, ElementConfig.environmentalScanRadius != null
                ? ElementConfig.environmentalScanRadius.get() : 1);
    }
}
