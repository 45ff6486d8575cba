/*
 * Turns datapack JSON under data/<namespace>/duality/projectiles into projectile definitions and
 * passes them to ProjectileRegistry whenever server resources reload. Forge's
 * AddReloadListenerEvent adds the single INSTANCE, and the base listener's apply step, m_5787_,
 * forwards the gathered files to apply. Gson converts each file to a ProjectileJson, which
 * ProjectileValidator checks before its enums are parsed leniently and its missing values
 * defaulted. ProjectileBuilder then builds it into a map keyed by its declared id. A file that
 * fails at any step is logged and skipped, and the finished map goes to ProjectileRegistry.reload
 * in one call.
 */
package com.rallavel.duality.element.projectile.loader;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.projectile.MovementType;
import com.rallavel.duality.element.projectile.ProjectileBuilder;
import com.rallavel.duality.element.projectile.ProjectileDefinition;
import com.rallavel.duality.element.projectile.ProjectileRegistry;
import com.rallavel.duality.element.projectile.client.ProjectileRenderType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Loads projectile definitions from datapacks.
 *
 * Files should be placed at:
 *   data/<namespace>/duality/projectiles/<name>.json
 *
 * Example:
 *   data/duality/duality/projectiles/fireball.json
 *
 * Features:
 * - Hot reload with /reload
 * - Full projectile customization
 * - Trail particles and sounds
 * - Validation + graceful fallback
 * - Enum-safe movement and render types
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ProjectileLoader extends SimpleJsonResourceReloadListener {

    /**
     * Used both by the base listener to read files and by apply to map them onto ProjectileJson.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static final ProjectileLoader INSTANCE = new ProjectileLoader();

    private ProjectileLoader() {
        super(GSON, "duality/projectiles");
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
        Duality.LOGGER.info("Registered ProjectileLoader datapack reload listener.");
    }

    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {

        Duality.LOGGER.info("Loading datapack projectiles from data/*/duality/projectiles/...");

        Map<ResourceLocation, ProjectileDefinition> loaded = new HashMap<>();

        objectMap.forEach((fileId, json) -> {
            // Each file has its own try block, so a malformed file drops only itself and the rest
            // still load.
            try {
                // Absent fields come back null, which is why every DTO field is a boxed type and
                // each is null-checked below. A JSON null yields a null dto, which the validator
                // rejects.
                ProjectileJson dto = GSON.fromJson(json, ProjectileJson.class);

                if (!ProjectileValidator.validate(dto, fileId)) {
                    return;
                }

                // The registry key is the declared id, not the file path. If two files declare the
                // same id, whichever is visited last replaces the other in the map. A malformed id
                // throws and lands in the catch below.
                ResourceLocation id = new ResourceLocation(dto.id());

                // Both a missing and an unrecognised movementType give NORMAL; only the
                // unrecognised case logs a warning.
                MovementType movement = dto.movementType() == null
                        ? MovementType.NORMAL
                        : parseEnum(MovementType.class, dto.movementType(), MovementType.NORMAL, "movementType", fileId);

                ProjectileRenderType render = dto.renderType() == null
                        ? ProjectileRenderType.SPRITE
                        : parseEnum(ProjectileRenderType.class, dto.renderType(), ProjectileRenderType.SPRITE, "renderType", fileId);

                // Missing values take fixed defaults: speed 1.5, gravity 0.03, drag 0.01, lifetime
                // 100, hitbox 0.35, and no pierce, ricochet or homing. Without display_name the
                // id's path is used, so duality:wind_blade shows as wind_blade.
                ProjectileBuilder builder = new ProjectileBuilder(id)
                        .displayName(dto.displayName() != null
                                ? Component.m_237113_(dto.displayName())
                                : Component.m_237113_(id.m_135815_()))

                        .speed(dto.speed() != null ? dto.speed() : 1.5)
                        .gravity(dto.gravity() != null ? dto.gravity() : 0.03)
                        .drag(dto.drag() != null ? dto.drag() : 0.01)

                        .lifetime(dto.lifetime() != null ? dto.lifetime() : 100)

                        .hitboxSize(dto.hitboxSize() != null ? dto.hitboxSize() : 0.35F)

                        .pierce(dto.pierce() != null ? dto.pierce() : 0)
                        .ricochet(dto.ricochet() != null ? dto.ricochet() : 0)

                        .homingStrength(dto.homingStrength() != null ? dto.homingStrength() : 0.0)

                        .movementType(movement)
                        .renderType(render);

                // Optional ids are set only when present. A string that is not a valid resource
                // location throws, and the whole file is skipped.
                if (dto.trailParticle() != null) {
                    builder.trailParticle(
                            new ResourceLocation(dto.trailParticle())
                    );
                }

                if (dto.impactParticle() != null) {
                    builder.impactParticle(
                            new ResourceLocation(dto.impactParticle())
                    );
                }

                if (dto.travelSound() != null) {
                    builder.travelSound(
                            new ResourceLocation(dto.travelSound())
                    );
                }

                if (dto.impactSound() != null) {
                    builder.impactSound(
                            new ResourceLocation(dto.impactSound())
                    );
                }

                if (dto.tags() != null) {
                    dto.tags().forEach(builder::addTag);
                }

                ProjectileDefinition def = builder.build();

                loaded.put(id, def);

                Duality.LOGGER.debug(
                        "Loaded projectile definition: {}",
                        id
                );

            } catch (Exception e) {
                Duality.LOGGER.error(
                        "Failed to parse projectile JSON file '{}': {}",
                        fileId,
                        e.getMessage(),
                        e
                );
            }
        });

        ProjectileRegistry.reload(loaded);

        // Counts distinct ids, so it can be lower than the number of files when files fail or
        // share an id.
        Duality.LOGGER.info(
                "Successfully loaded {} projectile definitions from datapacks.",
                loaded.size()
        );
    }

    /**
     * Upper-cases with Locale.ROOT, so 'model_3d' becomes MODEL_3D whatever the server's locale.
     * An unknown name logs the valid constants and returns the fallback instead of failing the
     * file.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type,
                                                   String value,
                                                   E fallback,
                                                   String field,
                                                   ResourceLocation fileId) {
        try {
            return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Duality.LOGGER.warn(
                    "Projectile '{}': unknown {} '{}', using {} instead. Valid values: {}",
                    fileId,
                    field,
                    value,
                    fallback,
                    Arrays.toString(type.getEnumConstants())
            );

            return fallback;
        }
    }

    @Override
    protected void m_5787_(@Nonnull Map<ResourceLocation, JsonElement> objectMap,
                           @Nonnull ResourceManager manager,
                           @Nonnull ProfilerFiller filler) {
        apply(objectMap, manager, filler);
    }
}
