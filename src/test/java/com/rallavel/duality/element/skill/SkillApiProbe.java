/*
 * Adds a /skillapi command tree and then starts the launcher, so scripted sessions can call
 * Duality's skill and monster API and print the answers with an [api] prefix. main registers the
 * class on the Forge bus, so onRegisterCommands builds the tree when commands are registered.
 * Subcommands that act on a monster use mob(), which picks the nearest living non-player to the
 * command's source. The "choose" and "force" subcommands cast the source to a LivingEntity and use
 * it as the skill target.
 */
package com.rallavel.duality.element.skill;

import com.rallavel.duality.api.element.ElementSkillApi;
import com.rallavel.duality.client.spellcircle.SpellCircleRenderer;
import com.rallavel.duality.client.vfx.SpellCastAnimationController;
import com.rallavel.duality.element.ai.skill.ElementSkillDecision;
import com.rallavel.duality.element.ai.skill.loader.SkillAiLoader;
import com.rallavel.duality.element.monster.ElementalMonsterApi;
import com.rallavel.duality.element.monster.ElementalMonsterState;
import com.rallavel.duality.element.network.ClientElementalMonsterCache;
import com.rallavel.duality.element.skill.client.ClientSkillData;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.function.Function;

import launcher.Launcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Another mod's part, for the tests: it calls Duality's public skill and monster API and reads the client
 * side through a {@code /skillapi} command, then starts the launcher as usual. Lines it prints start with [api].
 */
public final class SkillApiProbe {

    public static void main(String[] args) throws Exception {
        // Registering the class rather than an instance hooks up its static @SubscribeEvent
        // method. It happens before Launcher.main, so the listener is already in place when
        // commands are registered.
        MinecraftForge.EVENT_BUS.register(SkillApiProbe.class);
        Launcher.main(args);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("skillapi");
        // Mana values are cast to int, so a reading of 60.0 prints as "60".
        root.then(say("mana", src -> "client mana " + (int) ClientSkillData.getCurrentMana() + "/"
                + (int) ClientSkillData.getMaxMana() + " castState=" + ClientSkillData.getCastStateOrdinal()));
        root.then(say("circle", src -> "circle charge=" + SpellCircleRenderer.chargeProgressFor(src.m_81373_().m_19879_())
                + " casting=" + SpellCastAnimationController.isCasting(src.m_81373_().m_19879_())));
        root.then(say("client", src -> "client monster element=" + ClientElementalMonsterCache.getElement(mob(src).m_19879_())
                + " state=" + ClientElementalMonsterCache.getState(mob(src).m_19879_())));
        // Builds a context with the monster as caster and the sender as target, and scores it with
        // the "duality:default" AI profile.
        root.then(say("choose", src -> "choice " + describe(ElementSkillApi.chooseSkill(mob(src),
                ElementSkillContext.of(mob(src), (LivingEntity) src.m_81373_()),
                SkillAiLoader.getProfile(new ResourceLocation("duality", "default"))))));
        root.then(say("current", src -> "current " + describe(ElementSkillApi.getCurrentDecision(mob(src).m_20148_()))));
        // The element comes from the argument. The 2 and true are passed as given, and the printed
        // value is declareElement's boolean result.
        root.then(Commands.m_82127_("declare").then(Commands.m_82129_("element", ResourceLocationArgument.m_106984_())
                .executes(ctx -> print("declare " + ElementalMonsterApi.declareElement(mob(ctx.getSource()),
                        ResourceLocationArgument.m_107011_(ctx, "element"), 2, true)))));
        // Sets the nearest monster's state to ENRAGED, passing 100, and prints whether the call
        // succeeded.
        root.then(Commands.m_82127_("enrage").executes(ctx -> print("enrage "
                + ElementalMonsterApi.setState(mob(ctx.getSource()), ElementalMonsterState.ENRAGED, 100))));
        root.then(Commands.m_82127_("force").then(Commands.m_82129_("skill", ResourceLocationArgument.m_106984_())
                .executes(ctx -> {
                    ElementSkill skill = ElementSkillApi.getSkill(ResourceLocationArgument.m_107011_(ctx, "skill"));
                    // A hand-built decision aimed at the sender with score 99.0 and reason
                    // "forced". describe() later shows that reason in parentheses.
                    ElementSkillApi.forceSkill(mob(ctx.getSource()).m_20148_(), new ElementSkillDecision(skill,
                            (LivingEntity) ctx.getSource().m_81373_(), 99.0, "forced", List.of(), 0L));
                    return print("forced " + skill.getId());
                })));
        event.getDispatcher().register(root);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> say(String name, Function<CommandSourceStack, String> text) {
        // Each simple subcommand is a literal whose executor prints the text computed from the
        // command source.
        return Commands.m_82127_(name).executes(ctx -> print(text.apply(ctx.getSource())));
    }

    private static int print(String text) {
        System.out.println("[api] " + text);
        // Returns 1 as the command's success count to Brigadier.
        return 1;
    }

    private static String describe(ElementSkillDecision decision) {
        // A null decision prints "none"; otherwise it prints the skill id followed by the
        // decision's reason.
        return decision == null ? "none" : decision.skill().getId() + " (" + decision.reason() + ")";
    }

    /** The nearest living non-player to the command's player. */
    private static LivingEntity mob(CommandSourceStack src) {
        // Starts empty, so with no candidate in the level the method returns null.
        LivingEntity best = null;
        for (Entity e : src.m_81372_().m_8583_()) {
            if (e instanceof LivingEntity living && !(e instanceof Player)
                    && (best == null || e.m_20280_(src.m_81373_()) < best.m_20280_(src.m_81373_()))) {
                best = living;
            }
        }
        return best;
    }
}
