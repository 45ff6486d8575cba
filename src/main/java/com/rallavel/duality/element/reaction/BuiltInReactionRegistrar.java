/*
 * Maps the string ids that reaction JSON uses onto built-in executors by registering a supplier
 * for each with ReactionExecutorFactory. registerAll makes 21 registrations, one per id. Every
 * supplier returns the existing INSTANCE of its executor class rather than creating a new object.
 * As a result, all reactions naming the same id share one executor object and any state it holds.
 */
package com.rallavel.duality.element.reaction;

import com.rallavel.duality.element.reaction.executor.AbyssalDecayReaction;
import com.rallavel.duality.element.reaction.executor.AuroraReaction;
import com.rallavel.duality.element.reaction.executor.BlightReaction;
import com.rallavel.duality.element.reaction.executor.BloomReaction;
import com.rallavel.duality.element.reaction.executor.BurningReaction;
import com.rallavel.duality.element.reaction.executor.CleanseReaction;
import com.rallavel.duality.element.reaction.executor.CollapseReaction;
import com.rallavel.duality.element.reaction.executor.EclipseReaction;
import com.rallavel.duality.element.reaction.executor.ElectroChargedReaction;
import com.rallavel.duality.element.reaction.executor.FirestormReaction;
import com.rallavel.duality.element.reaction.executor.FrozenReaction;
import com.rallavel.duality.element.reaction.executor.MagmaReaction;
import com.rallavel.duality.element.reaction.executor.MagnetizeReaction;
import com.rallavel.duality.element.reaction.executor.MeltReaction;
import com.rallavel.duality.element.reaction.executor.OverchargeReaction;
import com.rallavel.duality.element.reaction.executor.PurifyReaction;
import com.rallavel.duality.element.reaction.executor.SanctumReaction;
import com.rallavel.duality.element.reaction.executor.ShatterReaction;
import com.rallavel.duality.element.reaction.executor.SteamReaction;
import com.rallavel.duality.element.reaction.executor.VerdanceReaction;
import com.rallavel.duality.element.reaction.executor.VoidCurrentReaction;
import com.rallavel.duality.element.reaction.loader.ReactionExecutorFactory;

/**
 * Registers built-in reaction executors with the {@link ReactionExecutorFactory}
 * under the string IDs that reaction JSON files refer to.
 *
 * <h3>Adding a new built-in reaction</h3>
 * <ol>
 *   <li>Create a class implementing {@link ReactionExecutor}</li>
 *   <li>Add a {@code register()} call below with the string ID used in JSON</li>
 * </ol>
 */
public final class BuiltInReactionRegistrar {

    /**
     * Private so the class serves only as a holder for registerAll.
     */
    private BuiltInReactionRegistrar() {}

    /**
     * Register all built-in reaction executors.
     */
    public static void registerAll() {
        // Each id must be spelled exactly as reaction JSON writes it. The ids here are lower-case,
        // and multi-word ones such as abyssal_decay and void_current use underscores.
        ReactionExecutorFactory.register("steam",   () -> SteamReaction.INSTANCE);
        ReactionExecutorFactory.register("frozen",  () -> FrozenReaction.INSTANCE);
        ReactionExecutorFactory.register("melt",      () -> MeltReaction.INSTANCE);
        // The id is the short form 'electro' while the class is ElectroChargedReaction, so JSON
        // must write 'electro' to reach it.
        ReactionExecutorFactory.register("electro", () -> ElectroChargedReaction.INSTANCE);
        ReactionExecutorFactory.register("burning",  () -> BurningReaction.INSTANCE);
        ReactionExecutorFactory.register("collapse",  () -> CollapseReaction.INSTANCE);
        ReactionExecutorFactory.register("firestorm", () -> FirestormReaction.INSTANCE);
        ReactionExecutorFactory.register("magnetize",  () -> MagnetizeReaction.INSTANCE);
        ReactionExecutorFactory.register("bloom",    () -> BloomReaction.INSTANCE);
        ReactionExecutorFactory.register("magma", () -> MagmaReaction.INSTANCE);
        ReactionExecutorFactory.register("shatter", () -> ShatterReaction.INSTANCE);
        ReactionExecutorFactory.register("purify", () -> PurifyReaction.INSTANCE);
        ReactionExecutorFactory.register("abyssal_decay", () -> AbyssalDecayReaction.INSTANCE);
        ReactionExecutorFactory.register("overcharge", () -> OverchargeReaction.INSTANCE);
        ReactionExecutorFactory.register("cleanse", () -> CleanseReaction.INSTANCE);
        ReactionExecutorFactory.register("aurora", () -> AuroraReaction.INSTANCE);
        ReactionExecutorFactory.register("sanctum", () -> SanctumReaction.INSTANCE);
        ReactionExecutorFactory.register("verdance", () -> VerdanceReaction.INSTANCE);
        ReactionExecutorFactory.register("void_current", () -> VoidCurrentReaction.INSTANCE);
        ReactionExecutorFactory.register("blight", () -> BlightReaction.INSTANCE);
        ReactionExecutorFactory.register("eclipse", () -> EclipseReaction.INSTANCE);
    }
}
