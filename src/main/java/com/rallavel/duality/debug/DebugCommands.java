/*
 * Registers the /duality admin command tree with Brigadier when Forge fires the command
 * registration event, and implements each command as a static method that returns 1 on success and
 * 0 on failure. onRegisterCommands builds nested literal and argument nodes, gives each leaf an
 * executes lambda, and registers the finished root once. Each lambda pulls its typed arguments out
 * of the command context and passes them to the matching private method. Those methods read and
 * drive state held elsewhere: WorldEventRegistry for profiles and runtime events, WorldEventAPI
 * for created and active events, WorldEventManager for debug spawns, and AlignmentManager for
 * per-player scores; the class keeps no state of its own.
 */
package com.rallavel.duality.debug;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.PlayerAlignmentData;
import com.rallavel.duality.worldevent.DualityWorldEvent;
import com.rallavel.duality.worldevent.WorldEventAPI;
import com.rallavel.duality.worldevent.WorldEventContext;
import com.rallavel.duality.worldevent.WorldEventProfile;
import com.rallavel.duality.worldevent.WorldEventRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debug and admin commands.
 *
 * <ul>
 *   <li>/duality debug forcewave &lt;mobType&gt; &lt;count&gt; — spawn wave near player</li>
 *   <li>/duality debug forceperiodic &lt;eventTypeId&gt; — force-trigger a periodic event
 *       WITHOUT any player presence/encounter/threat condition</li>
 *   <li>/duality alignment — show player alignment scores</li>
 *   <li>/duality event list — list all registered events + active state</li>
 *   <li>/duality event start &lt;eventId&gt; — manually start an event</li>
 *   <li>/duality event stop &lt;eventId&gt; — stop an active event</li>
 *   <li>/duality test combatfeel &lt;preset&gt; — trigger a visual feedback preset on the targeted entity</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class DebugCommands {

    /**
     * The class only holds static members, so the private constructor prevents instances.
     */
    private DebugCommands() {}

    /**
     * The class-level EventBusSubscriber annotation registers this static handler, so Forge calls
     * it with each RegisterCommandsEvent; the whole tree is rebuilt on every call.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The root node carries a requires check with argument 2, and the group nodes below repeat
        // it; leaf nodes such as forcewave have no check of their own and are reachable only
        // through a guarded parent.
        LiteralArgumentBuilder<CommandSourceStack> duality =
                Commands.m_82127_("duality")
                        .requires(src -> src.m_6761_(2));

        // ── /duality debug ────────────────────────────────────────────────────
        LiteralArgumentBuilder<CommandSourceStack> debug =
                Commands.m_82127_("debug")
                        .requires(src -> src.m_6761_(2));

        // Brigadier rejects a count outside 1 to 50 while parsing, so forceWave never sees zero, a
        // negative count or a count above 50; mobType is a single word with no further check here.
        LiteralArgumentBuilder<CommandSourceStack> forcewave =
                Commands.m_82127_("forcewave")
                        .then(Commands.m_82129_("mobType", StringArgumentType.word())
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> forceWave(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "mobType"),
                                                IntegerArgumentType.getInteger(ctx, "count")
                                        ))));

        // /duality debug forceperiodic <eventTypeId>
        // Fires a periodic event with NO reactive trigger
        LiteralArgumentBuilder<CommandSourceStack> forceperiodic =
                Commands.m_82127_("forceperiodic")
                        .then(Commands.m_82129_("eventTypeId", StringArgumentType.word())
                                .executes(ctx -> forcePeriodic(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "eventTypeId")
                                )));

        // Children must be attached before dispatcher.register runs, because registering builds
        // the node tree from the builder at that moment and later changes are not picked up.
        debug.then(forcewave);
        debug.then(forceperiodic);
        duality.then(debug);

        // ── /duality alignment ────────────────────────────────────────────────
        LiteralArgumentBuilder<CommandSourceStack> alignment =
                Commands.m_82127_("alignment")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> showAlignment(ctx.getSource()));
        duality.then(alignment);

        // ── /duality event ────────────────────────────────────────────────────
        LiteralArgumentBuilder<CommandSourceStack> eventCmd =
                Commands.m_82127_("event")
                        .requires(src -> src.m_6761_(2));

        // Takes no argument; the executes lambda runs directly on the bare list literal.
        LiteralArgumentBuilder<CommandSourceStack> eventList =
                Commands.m_82127_("list")
                        .executes(ctx -> listEvents(ctx.getSource()));

        // The same eventId word is later looked up first as a runtime event id and then as a
        // profile event type.
        LiteralArgumentBuilder<CommandSourceStack> eventStart =
                Commands.m_82127_("start")
                        .then(Commands.m_82129_("eventId", StringArgumentType.word())
                                .executes(ctx -> startEvent(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "eventId")
                                )));

        // The eventId is matched case-insensitively against active API events if no active runtime
        // event has that id.
        LiteralArgumentBuilder<CommandSourceStack> eventStop =
                Commands.m_82127_("stop")
                        .then(Commands.m_82129_("eventId", StringArgumentType.word())
                                .executes(ctx -> stopEvent(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "eventId")
                                )));

        eventCmd.then(eventList);
        eventCmd.then(eventStart);
        eventCmd.then(eventStop);
        duality.then(eventCmd);

        // ── /duality test combatfeel <preset> ─────────────────────────────────
        LiteralArgumentBuilder<CommandSourceStack> testCmd =
                Commands.m_82127_("test")
                        .requires(src -> src.m_6761_(2));

        LiteralArgumentBuilder<CommandSourceStack> testCombatFeel =
                Commands.m_82127_("combatfeel")
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .executes(ctx -> testCombatFeel(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "preset")
                                )));
        // The preset word is not restricted by the parser; unknown values are rejected inside
        // testCombatFeel.
        testCmd.then(testCombatFeel);
        duality.then(testCmd);

        // Registered last so that every subcommand group attached above is part of the built tree.
        dispatcher.register(duality);
    }

    // ── Implementations ───────────────────────────────────────────────────────

    private static int forceWave(CommandSourceStack src, String mobType, int count) {
        // Only a ServerPlayer source has a position to spawn around, so other sources get the
        // message and a 0 result.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }

        // Bundles the mob type and count with the fixed values 0 and 1 into a single wave
        // definition for the debug spawn.
        WorldEventProfile.WaveConfig waves = new WorldEventProfile.WaveConfig(mobType, count, 0, 1);
        // The context uses a fixed event type of duality:debug_forcewave, the player's block
        // position and dimension, and a radius of 16.0.
        WorldEventContext ctx = WorldEventContext.builder()
                .eventType(new ResourceLocation("duality", "debug_forcewave"))
                .center(player.m_20183_())
                .dimension(player.m_9236_().m_46472_().m_135782_())
                .radius(16.0)
                .startTime(System.currentTimeMillis())
                .build();

        // Goes through WorldEventManager.debugSpawnWave instead of the createEvent and startEvent
        // pair used by forcePeriodic and startEvent.
        com.rallavel.duality.worldevent.WorldEventManager.debugSpawnWave(ctx, waves);

        // For count 5 and mobType zombie the message reads "Force-spawned wave: 5x zombie at ...",
        // followed by the player position text.
        src.m_288197_(() -> Component.m_237113_(
                "Force-spawned wave: " + count + "x " + mobType + " at " +
                player.m_20183_().m_123344_() + " — check logs for rollElite() trace."), true);
        return 1;
    }

    /**
     * /duality debug forceperiodic &lt;eventTypeId&gt;
     *
     * <p>Directly triggers a periodic {@link WorldEventProfile} by its event type,
     * spawning the event at the player's current position if run by a player,
     * or at a center resolved by the world event manager otherwise.</p>
     *
     * <p>This does NOT evaluate any of the profile's trigger conditions
     * (presence, encounter, threat); the event is created and started directly.</p>
     */
    private static int forcePeriodic(CommandSourceStack src, String eventTypeId) {
        // Resolve the profile from the registry
        WorldEventProfile profile = WorldEventRegistry.getByEventType(eventTypeId);
        // A missing profile ends the command before any center or context is built.
        if (profile == null) {
            src.m_81352_(Component.m_237113_(
                    "No WorldEventProfile found for eventType '" + eventTypeId + "'. " +
                    "Check that the JSON is loaded."));
            return 0;
        }

        // The constant is on the left of equals, so a null trigger type counts as not periodic
        // instead of throwing.
        if (!"periodic".equals(profile.getTriggerType())) {
            src.m_81352_(Component.m_237113_(
                    "Event '" + eventTypeId + "' has triggerType '" + profile.getTriggerType() +
                    "', not 'periodic'. Use a periodic event for this test."));
            return 0;
        }

        // Resolve spawn center: player position if available, else ask the world event manager
        net.minecraft.core.BlockPos center;
        // A player source uses its own block position; any other source falls back to the
        // manager's resolved center.
        if (src.m_81373_() instanceof ServerPlayer player) {
            center = player.m_20183_();
        } else {
            center = com.rallavel.duality.worldevent.WorldEventManager
                    .debugResolveCenter(profile);
            // A null center from debugResolveCenter stops the command, because the context needs a
            // center.
            if (center == null) {
                src.m_81352_(Component.m_237113_("Could not resolve center for event."));
                return 0;
            }
        }

        // Build context and fire through WorldEventAPI directly — no trigger condition evaluation
        com.rallavel.duality.worldevent.WorldEventContext ctx =
                com.rallavel.duality.worldevent.WorldEventContext.builder()
                        .eventType(profile.getEventId())
                        .threatTier(profile.getThreatTier())
                        .dimension(new net.minecraft.resources.ResourceLocation("overworld"))
                        .center(center)
                        .radius(profile.getRadius())
                        .startTime(System.currentTimeMillis())
                        .putMetadata("profile_id", profile.getEventId().toString())
                        .putMetadata("debug_forced", "true")
                        .build();

        // createEvent returns the UUID that startEvent needs, so creation must come first; the
        // same ID appears in the feedback message.
        java.util.UUID eventId = WorldEventAPI.createEvent(ctx);
        WorldEventAPI.startEvent(eventId);

        // center is effectively final after the branches above, which lets the lambda capture it.
        src.m_288197_(() -> Component.m_237113_(
                "Force-triggered periodic event: " + eventTypeId +
                " (ID: " + eventId + ") at " + center.m_123344_() +
                " — this fired WITHOUT any reactive trigger (presence/encounter/threat)."), true);
        return 1;
    }

    /**
     * Prints up to three sections: registry profiles, a fixed set of runtime events, and currently
     * active API events.
     */
    private static int listEvents(CommandSourceStack src) {
        src.m_288197_(() -> Component.m_237113_("═══ Registered World Events ═══")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        // List registered event profiles
        Collection<WorldEventProfile> fileEvents = WorldEventRegistry.getAll();
        // The profile header and rows appear only when the registry returns at least one profile.
        if (!fileEvents.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("── Runtime Events ──")
                    .m_130940_(ChatFormatting.YELLOW), false);
            for (WorldEventProfile p : fileEvents) {
                // Status is a string with section-sign colour codes, appended as its own component
                // after the white id text.
                String status = WorldEventAPI.isEventTypeActive(p.getEventId()) ? "§a[ACTIVE]" : "§7[INACTIVE]";
                src.m_288197_(() -> Component.m_237113_(
                        "  " + p.getEventId().m_135815_() + " ")
                        .m_130940_(ChatFormatting.WHITE)
                        .m_7220_(Component.m_237113_(status)), false);
            }
        }

        // List runtime events
        String[] runtimeIds = {"blood_moon", "eclipse", "holy_rain", "corruption_storm"};
        // The runtime section is always printed, and each of the four fixed ids gets a row even
        // when the registry has no event for it.
        src.m_288197_(() -> Component.m_237113_("── Living World Events ──")
                .m_130940_(ChatFormatting.YELLOW), false);
        for (String id : runtimeIds) {
            DualityWorldEvent evt = WorldEventRegistry.getRuntimeEvent(id);
            String status;
            // A null lookup and an inactive event both show as INACTIVE.
            if (evt != null && evt.isActive()) {
                // Integer division by 20 ticks per second rounds down, so 119 remaining ticks show
                // as 5s.
                int secs = evt.getTicksRemaining() / 20;
                status = "§a[ACTIVE " + secs + "s remaining]";
            } else {
                status = "§7[INACTIVE]";
            }
            final String finalStatus = status;
            src.m_288197_(() -> Component.m_237113_("  " + id + " ")
                    .m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_(finalStatus)), false);
        }

        // List active API events
        List<WorldEventContext> activeApi = WorldEventAPI.getActiveEvents();
        // The API section is skipped entirely when no events are active.
        if (!activeApi.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("── Active API Events ──")
                    .m_130940_(ChatFormatting.YELLOW), false);
            for (WorldEventContext ctx : activeApi) {
                // A UUID string is 36 characters, so taking the first 8 is always in range and
                // shows only the leading hex group.
                src.m_288197_(() -> Component.m_237113_(
                        "  " + ctx.getEventType().m_135815_() +
                        " at " + ctx.getCenter().m_123344_() +
                        " [" + ctx.getEventId().toString().substring(0, 8) + "...]")
                        .m_130940_(ChatFormatting.GREEN), false);
            }
        }

        return 1;
    }

    private static int startEvent(CommandSourceStack src, String eventId) {
        // Check runtime events first
        DualityWorldEvent runtime = WorldEventRegistry.getRuntimeEvent(eventId);
        // An active runtime event ends the command with an error, while an inactive one is started
        // only when m_81372_ gives a level.
        if (runtime != null) {
            if (runtime.isActive()) {
                src.m_81352_(Component.m_237113_("Event '" + eventId + "' is already active."));
                return 0;
            }
            // If no level is available, control falls through to the profile lookup below instead
            // of failing here.
            if (src.m_81372_() != null) {
                runtime.start(src.m_81372_());
                src.m_288197_(() -> Component.m_237113_("Started runtime event: " + eventId)
                        .m_130940_(ChatFormatting.GREEN), true);
                return 1;
            }
        }

        // Try as a registered profile event
        WorldEventProfile profile = WorldEventRegistry.getByEventType(eventId);
        if (profile != null) {
            // A player source centers the event on itself; any other source uses the BlockPos
            // constant f_121853_.
            net.minecraft.core.BlockPos center = src.m_81373_() instanceof ServerPlayer player
                    ? player.m_20183_()
                    : net.minecraft.core.BlockPos.f_121853_;

            // The dimension comes from the source's level, and the profile supplies event type,
            // threat tier and radius; the metadata marks the event as debug-forced.
            WorldEventContext ctx = WorldEventContext.builder()
                    .eventType(profile.getEventId())
                    .threatTier(profile.getThreatTier())
                    .dimension(src.m_81372_().m_46472_().m_135782_())
                    .center(center)
                    .radius(profile.getRadius())
                    .startTime(System.currentTimeMillis())
                    .putMetadata("profile_id", profile.getEventId().toString())
                    .putMetadata("debug_forced", "true")
                    .build();

            // Create and start happen in this order because startEvent needs the UUID returned by
            // createEvent.
            UUID eid = WorldEventAPI.createEvent(ctx);
            WorldEventAPI.startEvent(eid);
            src.m_288197_(() -> Component.m_237113_("Started profile event: " + eventId + " (ID: " + eid + ")")
                    .m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }

        // Reached when the id matches neither a startable runtime event nor a profile event type.
        src.m_81352_(Component.m_237113_("No event found with ID '" + eventId + "'. " +
                "Use /duality event list to see available events."));
        return 0;
    }

    private static int stopEvent(CommandSourceStack src, String eventId) {
        // Check runtime events
        DualityWorldEvent runtime = WorldEventRegistry.getRuntimeEvent(eventId);
        // The runtime event is stopped only if it exists, is active and a level is available;
        // otherwise the API search runs.
        if (runtime != null && runtime.isActive() && src.m_81372_() != null) {
            runtime.stop(src.m_81372_());
            src.m_288197_(() -> Component.m_237113_("Stopped runtime event: " + eventId)
                    .m_130940_(ChatFormatting.YELLOW), true);
            return 1;
        }

        // Search API events by type name
        List<WorldEventContext> activeEvents = WorldEventAPI.getActiveEvents();
        // found records whether any event matched, so the success message is sent once however
        // many events were aborted.
        boolean found = false;
        for (WorldEventContext ctx : activeEvents) {
            // Either the path or the full id matches, ignoring case, so "blood_moon" and
            // "duality:blood_moon" both match an event of type duality:blood_moon.
            if (ctx.getEventType().m_135815_().equalsIgnoreCase(eventId) ||
                ctx.getEventType().toString().equalsIgnoreCase(eventId)) {
                // Every matching event is aborted, not just the first, each with the reason "Admin
                // command".
                WorldEventAPI.abortEvent(ctx.getEventId(), "Admin command");
                found = true;
            }
        }

        // One feedback message covers every aborted event.
        if (found) {
            src.m_288197_(() -> Component.m_237113_("Aborted API event(s): " + eventId)
                    .m_130940_(ChatFormatting.YELLOW), true);
            return 1;
        }

        // Reached when neither a runtime event nor any API event matched the id.
        src.m_81352_(Component.m_237113_("No active event found with ID '" + eventId + "'."));
        return 0;
    }

    private static int showAlignment(CommandSourceStack src) {
        // Scores are looked up by the player's UUID, so the command needs a player source.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }

        UUID pid = player.m_20148_();
        // The data and dominance are read once, and every line below uses these same values.
        PlayerAlignmentData data = AlignmentManager.get(pid);
        AlignmentManager.Dominance dom = AlignmentManager.getDominance(pid);

        // Each stat is sent as a separate message; the header string ends with a newline, which
        // adds a blank line under it.
        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("═══ Duality Alignment ═══\n")
                        .m_130940_(ChatFormatting.GOLD)), false);

        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Light:   ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(data.getLightScore()))
                        .m_130940_(ChatFormatting.GOLD)), false);

        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Dark:    ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(data.getDarkScore()))
                        .m_130940_(ChatFormatting.DARK_PURPLE)), false);

        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Balance: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(data.getBalanceScore()))
                        .m_130940_(ChatFormatting.WHITE)), false);

        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Eff.Diff: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(data.getEffectiveDiff()))
                        .m_130940_(ChatFormatting.AQUA)), false);

        // The dominance colour is gold for LIGHT, dark purple for DARK and white for any other
        // value.
        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Dominance: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(dom.name())
                        .m_130940_(dom == AlignmentManager.Dominance.LIGHT ? ChatFormatting.GOLD
                                : dom == AlignmentManager.Dominance.DARK ? ChatFormatting.DARK_PURPLE
                                : ChatFormatting.WHITE)), false);

        src.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Path: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(data.getCurrentPath().name())
                        .m_130940_(ChatFormatting.YELLOW)), false);

        return 1;
    }

    /**
     * Finds a target along the player's view and triggers a visual reaction preset on it, or a
     * weapon trail on the player.
     */
    private static int testCombatFeel(CommandSourceStack src, String preset) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }

        // First living entity along the look ray within 8 blocks; falls back to the player
        LivingEntity target = player;
        // The search starts at the player's eye position and moves along the look vector.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();

        // Samples run from 0.5 to 7.5 in steps of 0.5, 15 in all, so the nearest sample with a hit
        // wins.
        for (double d = 0.5; d < 8.0; d += 0.5) {
            Vec3 pos = eye.m_82549_(look.m_82490_(d));
            // A one-block cube around each sample overlaps the next sample's cube, so a step
            // cannot skip an entity between samples.
            AABB box = new AABB(pos.f_82479_ - 0.5, pos.f_82480_ - 0.5, pos.f_82481_ - 0.5,
                                pos.f_82479_ + 0.5, pos.f_82480_ + 0.5, pos.f_82481_ + 0.5);
            // The filter leaves out the player and keeps only entities for which m_6084_ returns
            // true.
            List<LivingEntity> hits = player.m_9236_().m_6443_(
                    LivingEntity.class, box, e -> e != player && e.m_6084_()
            );
            if (!hits.isEmpty()) {
                // When several entities share the cube, the first one in the returned list is
                // used.
                target = hits.get(0);
                break;
            }
        }

        // A final copy is needed because target is reassigned in the loop, and the switch cases
        // and feedback lambda capture it.
        final LivingEntity finalTarget = target;

        // Lower-casing makes presets case-insensitive, and each case arm lists its accepted
        // aliases.
        switch (preset.toLowerCase()) {
            case "hit", "flinch" ->
                com.rallavel.duality.client.combatfeel.EnemyReactionRenderer
                        .triggerDirect(finalTarget, "flinch", 3, 0.3f);
            case "stagger" ->
                com.rallavel.duality.client.combatfeel.EnemyReactionRenderer
                        .triggerDirect(finalTarget, "stagger", 4, 0.4f);
            case "knock", "knock_reaction" ->
                com.rallavel.duality.client.combatfeel.EnemyReactionRenderer
                        .triggerDirect(finalTarget, "knock_reaction", 5, 0.5f);
            // The trail preset always acts on the player and ignores the found target.
            case "trail" ->
                com.rallavel.duality.client.combatfeel.WeaponTrailRenderer
                        .triggerDirect(player, ParticleTypes.f_123797_, 4);
            case "execution" ->
                com.rallavel.duality.client.combatfeel.EnemyReactionRenderer
                        .triggerDirect(finalTarget, "execution_pose", 6, 0.6f);
            // An unknown preset returns 0 before any feedback, so the success message below only
            // follows a matched preset.
            default -> {
                src.m_81352_(Component.m_237113_("Unknown preset: " + preset +
                        ". Options: hit, flinch, stagger, knock, trail, execution"));
                return 0;
            }
        }

        // If no entity was hit, the name shown here is the player's own, because the target fell
        // back to the player.
        src.m_288197_(() -> Component.m_237113_(
                "Triggered combatfeel preset '" + preset + "' on " + finalTarget.m_5446_().getString()),
                true);
        return 1;
    }
}
