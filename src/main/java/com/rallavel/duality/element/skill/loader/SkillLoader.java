/*
 * Turns each JSON file under the duality/skills datapack folder into an ElementSkill and hands the
 * full set to ElementSkillRegistry on every resource reload. A Forge event handler adds the single
 * instance as a reload listener. Minecraft then parses the files into JSON trees and calls apply
 * with them, keyed by file id. apply binds each tree to SkillJson with Gson and checks it with
 * SkillValidator. It then fills an ElementSkillBuilder, using defaults for absent fields, and
 * converts the effect list and optional field through parseEffect and parseField. Failures are
 * logged per file or per effect, so one bad entry does not stop the rest from loading.
 */
package com.rallavel.duality.element.skill.loader;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillRegistry;
import com.rallavel.duality.element.skill.effect.SkillEffect;
import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;
import com.rallavel.duality.element.skill.effect.SkillEffectType;
import com.rallavel.duality.element.skill.field.SkillField;
import com.rallavel.duality.element.skill.target.TargetMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Datapack reload listener for elemental skills.
 * Scans data/*&#47;duality&#47;skills&#47;*.json during server startup and /reload.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SkillLoader extends SimpleJsonResourceReloadListener {

    /**
     * Shared by the parent class, which reads the files into JSON trees, and by apply, which binds
     * those trees to SkillJson; absent JSON keys leave the boxed record components null, which the
     * defaults below rely on.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    public static final SkillLoader INSTANCE = new SkillLoader();

    private SkillLoader() {
        super(GSON, "duality/skills");
    }

    /**
     * Static because the class-level EventBusSubscriber registers static handlers; adding the
     * listener here makes apply run on server start and on each /reload.
     */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
        Duality.LOGGER.info("Registered SkillLoader datapack reload listener.");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap, @Nonnull ResourceManager resourceManager, @Nonnull ProfilerFiller profiler) {
        Duality.LOGGER.info("Loading datapack elemental skills from data/*/duality/skills/...");

        Map<ResourceLocation, ElementSkill> loadedSkills = new HashMap<>();

        // Each file is handled in its own try block, so an exception in one file drops only that
        // skill.
        objectMap.forEach((fileId, json) -> {
            try {
                SkillJson dto = GSON.fromJson(json, SkillJson.class);

                // 1. Validate structure
                if (!SkillValidator.validate(dto, fileId)) return;

                // 2. Map to ElementSkill
                ResourceLocation id = new ResourceLocation(dto.id());
                // Both ids must be valid resource locations; a malformed string throws and the
                // catch below skips the whole file.
                ResourceLocation elemId = new ResourceLocation(dto.elementId());

                // SINGLE is the fallback both when target is absent and when it names no
                // TargetMode; matching ignores case, so "single" becomes SINGLE.
                TargetMode targetMode = TargetMode.SINGLE;
                if (dto.target() != null) {
                    try {
                        targetMode = TargetMode.valueOf(dto.target().toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        Duality.LOGGER.warn("Skill '{}': unknown target '{}', using {} instead. Valid values: {}",
                            id, dto.target(), targetMode, Arrays.toString(TargetMode.values()));
                    }
                }

                // Absent fields take fixed defaults: range 10.0, and zero for costs, cooldown,
                // cast time, radius and damage. Projectile and friendly fire default to off, while
                // instant and interruptible default to on. A missing display name falls back to
                // the id's path, e.g. fire_bolt for duality:fire_bolt.
                var builder = new com.rallavel.duality.element.skill.ElementSkillBuilder(id)
                    .elementId(elemId)
                    .displayName(dto.displayName() != null ? Component.m_237113_(dto.displayName()) : Component.m_237113_(id.m_135815_()))
                    .description(dto.description() != null ? Component.m_237113_(dto.description()) : Component.m_237113_("Elemental skill"))
                    .cooldownTicks(dto.cooldownTicks() != null ? dto.cooldownTicks() : 0)
                    .castTimeTicks(dto.castTimeTicks() != null ? dto.castTimeTicks() : 0)
                    .manaCost(dto.manaCost() != null ? dto.manaCost() : 0)
                    .staminaCost(dto.staminaCost() != null ? dto.staminaCost() : 0)
                    .range(dto.range() != null ? dto.range() : 10.0)
                    .radius(dto.radius() != null ? dto.radius() : 0.0)
                    .baseDamage(dto.baseDamage() != null ? dto.baseDamage() : 0.0)
                    .projectile(dto.isProjectile() != null && dto.isProjectile())
                    .instant(dto.isInstant() == null || dto.isInstant())
                    .friendlyFire(dto.friendlyFire() != null && dto.friendlyFire())
                    .interruptible(dto.interruptible() == null || dto.interruptible())
                    .targetMode(targetMode);

                // These three ids are passed to the builder only when the JSON gives them.
                if (dto.animationId() != null) builder.animationId(new ResourceLocation(dto.animationId()));
                if (dto.soundId() != null) builder.soundId(new ResourceLocation(dto.soundId()));
                if (dto.particleId() != null) builder.particleId(new ResourceLocation(dto.particleId()));

                if (dto.tags() != null) {
                    dto.tags().forEach(builder::addTag);
                }

                // 3. Map Effects
                if (dto.effects() != null && !dto.effects().isEmpty()) {
                    for (EffectJson ej : dto.effects()) {
                        // The skill's base_damage is passed down so a DAMAGE entry without its own
                        // value reuses it; effects that fail to parse come back null and are left
                        // out.
                        SkillEffect eff = parseEffect(ej, elemId, dto.baseDamage());
                        if (eff != null) builder.addEffect(eff);
                    }
                } else {
                    // No effects given: fall back to the base damage (if positive) and an element application
                    if (dto.baseDamage() != null && dto.baseDamage() > 0) {
                        // For example, base_damage 6.0 with no effects gives DamageEffect(6.0)
                        // followed by the element application; a null or zero base_damage gives
                        // the element application alone.
                        builder.addEffect(new com.rallavel.duality.element.skill.effect.DamageEffect(dto.baseDamage()));
                    }
                    // The element is always applied in this fallback, for 200 ticks at intensity
                    // 1, the same defaults parseEffect uses for APPLY_ELEMENT.
                    builder.addEffect(new com.rallavel.duality.element.skill.effect.ApplyElementEffect(elemId, 200, 1));
                }

                // 4. Map Field
                builder.field(parseField(dto.field(), elemId, dto.baseDamage()));

                // A later file with the same skill id replaces the earlier map entry, so only one
                // definition per id survives.
                ElementSkill skill = builder.build();
                loadedSkills.put(id, skill);
                Duality.LOGGER.debug("Loaded skill definition: {} [{}]", id, elemId);

            } catch (Exception e) {
                // Any failure while mapping, such as a malformed resource location or a builder
                // error, lands here and leaves the skill out of the registry.
                Duality.LOGGER.error("Failed to parse skill JSON file '{}': {}", fileId, e.getMessage(), e);
            }
        });

        // Runs once after every file has been tried, even when none loaded, and receives only the
        // skills that mapped without error.
        ElementSkillRegistry.reload(loadedSkills);
        Duality.LOGGER.info("Successfully loaded {} elemental skills from datapacks.", loadedSkills.size());
    }

    /**
     * Returns null for a missing entry, a missing or unknown type, CUSTOM, or any exception, so
     * callers must skip nulls; type names match regardless of case.
     */
    private SkillEffect parseEffect(EffectJson ej, ResourceLocation defaultElem, Double defaultDmg) {
        if (ej == null || ej.type() == null) return null;
        try {
            String tStr = ej.type().toUpperCase(Locale.ROOT);
            // "SPAWN_PROJECTILE" is handled the same way as SPAWN_ENTITY
            if (tStr.equals("SPAWN_PROJECTILE")) {
                // Checked before the enum lookup, so this spelling never reaches
                // SkillEffectType.valueOf.
                return new com.rallavel.duality.element.skill.effect.SpawnProjectileEffect(new ResourceLocation(projectileId(ej)));
            }
            // A name that matches no constant throws IllegalArgumentException, which the catch
            // below turns into a logged, dropped effect.
            SkillEffectType type = SkillEffectType.valueOf(tStr);
            return switch (type) {
                // The value falls back to the skill's base_damage, then to 0.0; e.g. no value with
                // base_damage 4.0 gives DamageEffect(4.0).
                case DAMAGE -> new com.rallavel.duality.element.skill.effect.DamageEffect(
                    ej.value() != null ? ej.value() : (defaultDmg != null ? defaultDmg : 0.0));
                // Without its own element the effect uses the skill's element_id, for 200 ticks at
                // intensity 1.
                case APPLY_ELEMENT -> new com.rallavel.duality.element.skill.effect.ApplyElementEffect(
                    ej.element() != null ? new ResourceLocation(ej.element()) : defaultElem,
                    ej.duration() != null ? ej.duration() : 200,
                    ej.intensity() != null ? ej.intensity() : 1);
                // Narrowed to float, with 5.0 when absent.
                case HEAL -> new com.rallavel.duality.element.skill.effect.HealEffect(
                    ej.value() != null ? ej.value().floatValue() : 5.0f);
                case KNOCKBACK -> new com.rallavel.duality.element.skill.effect.KnockbackEffect(
                    ej.value() != null ? ej.value() : 0.5);
                case PARTICLE -> new com.rallavel.duality.element.skill.effect.ParticleEffect(
                    ej.particle() != null ? new ResourceLocation(ej.particle()) : new ResourceLocation("minecraft:flame"),
                    ej.count() != null ? ej.count() : 10);
                case SOUND -> new com.rallavel.duality.element.skill.effect.SoundEffect(
                    ej.sound() != null ? new ResourceLocation(ej.sound()) : new ResourceLocation("minecraft:entity.generic.explode"),
                    ej.volume() != null ? ej.volume() : 1.0f,
                    ej.pitch() != null ? ej.pitch() : 1.0f);
                // Defaults are slowness for 100 ticks at intensity 0.
                case STATUS -> new com.rallavel.duality.element.skill.effect.StatusEffect(
                    ej.status() != null ? new ResourceLocation(ej.status()) : new ResourceLocation("minecraft:slowness"),
                    ej.duration() != null ? ej.duration() : 100,
                    ej.intensity() != null ? ej.intensity() : 0);
                case SPAWN_ENTITY -> new com.rallavel.duality.element.skill.effect.SpawnProjectileEffect(
                    new ResourceLocation(projectileId(ej)));
                // Logged and yields null, so this effect is dropped while the rest of the skill
                // still loads.
                case CUSTOM -> {
                    Duality.LOGGER.warn("Skill effect type CUSTOM has no implementation; the effect was skipped");
                    yield null;
                }
            };
        } catch (Exception e) {
            // Only the message is logged, not the stack trace, and the skill keeps its other
            // effects.
            Duality.LOGGER.error("Error parsing effect json: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Picks the spawned entity id from the element key first, then the particle key, then
     * duality:fireball; e.g. {type: SPAWN_ENTITY, particle: "x:y"} spawns x:y.
     */
    private static String projectileId(EffectJson ej) {
        if (ej.element() != null) return ej.element();
        return ej.particle() != null ? ej.particle() : "duality:fireball";
    }

    @Nullable
    private SkillField parseField(@Nullable FieldJson fj, ResourceLocation defaultElem, Double defaultDmg) {
        // No field is attached when the block is absent or lists no effects.
        if (fj == null || fj.effects() == null || fj.effects().isEmpty()) return null;

        List<SkillEffect> pulse = new ArrayList<>();
        for (EffectJson ej : fj.effects()) {
            // Pulse effects use the same parsing and defaults as the skill's main effects,
            // including the base_damage fallback.
            SkillEffect effect = parseEffect(ej, defaultElem, defaultDmg);
            if (effect != null) {
                pulse.add(effect);
            }
        }

        // If every pulse entry was dropped, for instance all CUSTOM, the skill gets no field
        // rather than an empty one.
        if (pulse.isEmpty()) return null;

        // Defaults: the field lasts 100 ticks, pulses every 20 ticks, and covers radius 5.0.
        return new SkillField(
            fj.durationTicks() != null ? fj.durationTicks() : 100,
            fj.intervalTicks() != null ? fj.intervalTicks() : 20,
            fj.radius() != null ? fj.radius() : 5.0,
            new SkillEffectPipeline(pulse)
        );
    }
}
