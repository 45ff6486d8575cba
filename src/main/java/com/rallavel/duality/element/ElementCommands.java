/*
 * Builds a Brigadier command tree when Forge fires its command-registration event and maps each
 * leaf to a static handler that works on living entities through ElementAPI. The apply, remove,
 * clear and list branches resolve an entity target and, where needed, an element id, then call the
 * matching private method below. The registry branch lists every element definition. The debug,
 * profile, trace and overlay branches pass the source straight to ElementDebugCommands. Every
 * handler returns 1 on success or 0 on failure as the Brigadier result, and reports either a
 * styled message or an error back to the command source.
 */
package com.rallavel.duality.element;

import com.rallavel.duality.element.debug.ElementDebugCommands;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing by mod id lets the event bus find the static onRegisterCommands without an instance;
 * the private constructor keeps the class from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ElementCommands {

    private ElementCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The element node is nested under the duality node built further down, so commands are
        // typed as "duality element ...". Both nodes carry the same requires predicate.
        LiteralArgumentBuilder<CommandSourceStack> elementCmd = Commands.m_82127_("element")
            .requires(src -> src.m_6761_(2));

        // Each optional argument adds its own executes, so trailing values fall back to defaults.
        // For example, "apply <target> fire" runs with duration 200, intensity 1 and stacks 1,
        // while "apply <target> fire 400 3" runs with 400, 3 and 1. Duration is bounded to
        // 1..72000, and intensity and stacks to 1..20, so out-of-range input is rejected by the
        // parser before applyElement runs.
        LiteralArgumentBuilder<CommandSourceStack> apply = Commands.m_82127_("apply")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("element", ResourceLocationArgument.m_106984_())
                    .executes(ctx -> applyElement(
                        ctx.getSource(),
                        EntityArgument.m_91452_(ctx, "target"),
                        ResourceLocationArgument.m_107011_(ctx, "element"),
                        200, 1, 1
                    ))
                    .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1, 72000))
                        .executes(ctx -> applyElement(
                            ctx.getSource(),
                            EntityArgument.m_91452_(ctx, "target"),
                            ResourceLocationArgument.m_107011_(ctx, "element"),
                            IntegerArgumentType.getInteger(ctx, "duration"),
                            1, 1
                        ))
                        .then(Commands.m_82129_("intensity", IntegerArgumentType.integer(1, 20))
                            .executes(ctx -> applyElement(
                                ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target"),
                                ResourceLocationArgument.m_107011_(ctx, "element"),
                                IntegerArgumentType.getInteger(ctx, "duration"),
                                IntegerArgumentType.getInteger(ctx, "intensity"),
                                1
                            ))
                            .then(Commands.m_82129_("stacks", IntegerArgumentType.integer(1, 20))
                                .executes(ctx -> applyElement(
                                    ctx.getSource(),
                                    EntityArgument.m_91452_(ctx, "target"),
                                    ResourceLocationArgument.m_107011_(ctx, "element"),
                                    IntegerArgumentType.getInteger(ctx, "duration"),
                                    IntegerArgumentType.getInteger(ctx, "intensity"),
                                    IntegerArgumentType.getInteger(ctx, "stacks")
                                ))
                            )
                        )
                    )
                )
            );

        // Remove needs both a target and an element id and has no defaults.
        LiteralArgumentBuilder<CommandSourceStack> remove = Commands.m_82127_("remove")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("element", ResourceLocationArgument.m_106984_())
                    .executes(ctx -> removeElement(
                        ctx.getSource(),
                        EntityArgument.m_91452_(ctx, "target"),
                        ResourceLocationArgument.m_107011_(ctx, "element")
                    ))
                )
            );

        // Clear and list take only a target. The selector can match several entities, but
        // EntityArgument.m_91452_ returns a single Entity.
        LiteralArgumentBuilder<CommandSourceStack> clear = Commands.m_82127_("clear")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(ctx -> clearElements(
                    ctx.getSource(),
                    EntityArgument.m_91452_(ctx, "target")
                ))
            );

        LiteralArgumentBuilder<CommandSourceStack> list = Commands.m_82127_("list")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(ctx -> listElements(
                    ctx.getSource(),
                    EntityArgument.m_91452_(ctx, "target")
                ))
            );

        // This is a literal-only path, "registry list", that needs no target. It is distinct from
        // the "list" branch above, which needs one.
        LiteralArgumentBuilder<CommandSourceStack> regList = Commands.m_82127_("registry")
            .then(Commands.m_82127_("list")
                .executes(ctx -> listRegistry(ctx.getSource()))
            );

        // Brigadier's then(builder) builds the child node immediately, so every child of apply,
        // remove and the others must be attached before this point.
        elementCmd.then(apply);
        elementCmd.then(remove);
        elementCmd.then(clear);
        elementCmd.then(list);
        elementCmd.then(regList);

        // Debug commands
        elementCmd.then(Commands.m_82127_("debug")
            .then(Commands.m_82127_("on")
                .executes(ctx -> ElementDebugCommands.setDebug(ctx.getSource(), true)))
            .then(Commands.m_82127_("off")
                .executes(ctx -> ElementDebugCommands.setDebug(ctx.getSource(), false)))
        );

        // "profile" runs on its own, and "profile reset" is a separate leaf under it.
        elementCmd.then(Commands.m_82127_("profile")
            .executes(ctx -> ElementDebugCommands.showProfile(ctx.getSource()))
            .then(Commands.m_82127_("reset")
                .executes(ctx -> ElementDebugCommands.resetProfile(ctx.getSource())))
        );

        // Trace start and stop each take an entity target and pass it unchanged to
        // ElementDebugCommands.
        elementCmd.then(Commands.m_82127_("trace")
            .then(Commands.m_82127_("start")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .executes(ctx -> ElementDebugCommands.startTrace(
                        ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))))
            .then(Commands.m_82127_("stop")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .executes(ctx -> ElementDebugCommands.stopTrace(
                        ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))))
        );

        elementCmd.then(Commands.m_82127_("overlay")
            .then(Commands.m_82127_("on")
                .executes(ctx -> ElementDebugCommands.setOverlay(ctx.getSource(), true)))
            .then(Commands.m_82127_("off")
                .executes(ctx -> ElementDebugCommands.setOverlay(ctx.getSource(), false)))
            .then(Commands.m_82127_("toggle")
                .executes(ctx -> ElementDebugCommands.toggleOverlay(ctx.getSource())))
        );

        LiteralArgumentBuilder<CommandSourceStack> duality = Commands.m_82127_("duality")
            .requires(src -> src.m_6761_(2));
        // This must come after every elementCmd.then call. then() builds the node at this moment,
        // so children added to elementCmd later would not appear under duality.
        duality.then(elementCmd);

        // Only the duality root is registered. The element node is reachable solely through it.
        dispatcher.register(duality);

    }

    /**
     * Validates the target type and the element id, then adds one affliction and tops up extra
     * stacks. A failure at any step returns 0 without changing the entity.
     */
    private static int applyElement(CommandSourceStack src, Entity target,
                                     ResourceLocation elementId,
                                     int duration, int intensity, int stacks) {
        if (!(target instanceof LivingEntity living)) {
            src.m_81352_(Component.m_237113_("Target must be a LivingEntity."));
            return 0;
        }

        // This registry check runs before ElementAPI.addElement, so an unknown id gets its own
        // error instead of the generic rejection message below.
        if (!ElementRegistry.contains(elementId)) {
            src.m_81352_(Component.m_237113_(
                "Element '" + elementId + "' is not registered in ElementRegistry."));
            return 0;
        }

        // The source is tagged as ABILITY with the fixed id duality:command. When m_81373_() is
        // null, the second argument is null rather than a value from it.
        AfflictionSource source = AfflictionSource.of(SourceType.ABILITY,
            src.m_81373_() != null ? src.m_81373_().m_20148_() : null,
            new ResourceLocation("duality", "command"));

        boolean success = ElementAPI.addElement(living, elementId, duration, intensity, source);

        if (success) {
            // addElement applies the first stack, so only stacks - 1 more are added. For example,
            // stacks 5 adds 4 more, and stacks 1 skips this call. The return value of addStacks is
            // not checked, so the success message still reports the requested count.
            if (stacks > 1) {
                ElementAPI.addStacks(living, elementId, stacks - 1);
            }
            src.m_288197_(() -> Component.m_237113_(
                "Applied " + elementId + " (duration: " + duration + "t, intensity: "
                + intensity + ", stacks: " + stacks + ") to " + target.m_6302_()
            ).m_130940_(ChatFormatting.GREEN), true);
            return 1;
        } else {
            // addElement returned false here, and the message attributes this to the event being
            // cancelled or rejected.
            src.m_81352_(Component.m_237113_(
                "Failed to apply " + elementId + " (event cancelled or rejected)."));
            return 0;
        }
    }

    private static int removeElement(CommandSourceStack src, Entity target,
                                      ResourceLocation elementId) {
        if (!(target instanceof LivingEntity living)) {
            src.m_81352_(Component.m_237113_("Target must be a LivingEntity."));
            return 0;
        }

        // A false result means the entity did not have the element, and that is reported as an
        // error with result 0.
        boolean removed = ElementAPI.removeElement(living, elementId);
        if (removed) {
            src.m_288197_(() -> Component.m_237113_(
                "Removed " + elementId + " from " + target.m_6302_()
            ).m_130940_(ChatFormatting.YELLOW), true);
            return 1;
        } else {
            src.m_81352_(Component.m_237113_(
                "Target " + target.m_6302_()
                + " does not have element " + elementId));
            return 0;
        }
    }

    private static int clearElements(CommandSourceStack src, Entity target) {
        if (!(target instanceof LivingEntity living)) {
            src.m_81352_(Component.m_237113_("Target must be a LivingEntity."));
            return 0;
        }

        // The count is read before clearing so the message reports how many afflictions were
        // removed. An entity with none still gets "Cleared 0" and result 1.
        int count = ElementAPI.getElementCount(living);
        ElementAPI.clearElements(living);
        src.m_288197_(() -> Component.m_237113_(
            "Cleared " + count + " elemental afflictions from "
            + target.m_6302_()
        ).m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Sends a gold header with the total, then one line per snapshot, or a single gray placeholder
     * line when the list is empty.
     */
    private static int listElements(CommandSourceStack src, Entity target) {
        if (!(target instanceof LivingEntity living)) {
            src.m_81352_(Component.m_237113_("Target must be a LivingEntity."));
            return 0;
        }

        List<AfflictionSnapshot> elements = ElementAPI.getElements(living);
        src.m_288197_(() -> Component.m_237113_(
            "═══ Elemental Afflictions for " + target.m_6302_()
            + " (" + elements.size() + ") ═══"
        ).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        if (elements.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_(
                "  (No active elemental afflictions)"
            ).m_130940_(ChatFormatting.GRAY), false);
        } else {
            // Each line shows the element path from m_135815_, the intensity, the stack count, the
            // remaining and maximum duration in ticks, and the source type name. For example,
            // "fire Lvl 2 (3x) [120/200t] src: ABILITY".
            for (AfflictionSnapshot a : elements) {
                src.m_288197_(() -> Component.m_237113_("  • ").m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_(a.elementId().m_135815_() + " ").m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_("Lvl " + a.intensity() + " ").m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_("(" + a.stackCount() + "x) ").m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_("[" + a.remainingDuration() + "/" + a.maxDuration() + "t] ").m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_("src: " + a.source().type().name()).m_130940_(ChatFormatting.GRAY)),
                    false);
            }
        }
        return 1;
    }

    /**
     * Lists every definition ElementAPI returns, showing its full id, priority and number of tags.
     * The header count matches the number of lines that follow. An empty registry prints only the
     * header and still returns 1.
     */
    private static int listRegistry(CommandSourceStack src) {
        Collection<ElementDefinition> definitions = ElementAPI.getAllDefinitions();
        src.m_288197_(() -> Component.m_237113_(
            "═══ Registered Elements (" + definitions.size() + ") ═══"
        ).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        for (ElementDefinition def : definitions) {
            src.m_288197_(() -> Component.m_237113_("  • ").m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237113_(def.getId().toString() + " ")
                    .m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_("[Prio " + def.getPriority() + "] ")
                    .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("Tags: " + def.getTags().size())
                    .m_130940_(ChatFormatting.GRAY)),
                false);
        }
        return 1;
    }
}
