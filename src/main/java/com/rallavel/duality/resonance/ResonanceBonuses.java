/*
 * Turns resonance activation and deactivation events into attribute modifiers, plus a regeneration
 * effect, on the matching player. Each handler first finds the player across the server's levels.
 * It then switches on the resonance id's path and calls addAttr or remAttr once per bonus. remAttr
 * rebuilds the same modifier id that addAttr used, so each pair must be given the same resonance
 * name and base UUID. A path with no case gets no attributes, and an event for a player who cannot
 * be found changes nothing.
 */
package com.rallavel.duality.resonance;

import com.rallavel.duality.Duality;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * MODULE: Resonance Bonuses
 * Applies and removes attribute modifiers and effects when resonances change.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ResonanceBonuses {

    private static final Map<UUID, Set<ResourceLocation>> activeBonuses = new HashMap<>();

    /**
     * Derives a name-based UUID from the resonance name and a base UUID, so the same pair always
     * gives the same id across calls and restarts. For example, "twilight_accord" with DEF_ID
     * hashes the text "duality:resonance:twilight_accord:" followed by DEF_ID's string form.
     * Because the name is part of the key, two resonances that both pass DMG_ID get distinct
     * modifiers that can stack.
     */
    private static UUID modifierId(@Nonnull String resonanceName, @Nonnull UUID baseUuid) {
        String key = "duality:resonance:" + resonanceName + ":" + baseUuid;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Base UUIDs are never attached to a player directly; they only feed modifierId, and each one
     * is always paired with the same attribute in every case below.
     */
    private static final UUID DMG_ID = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000001");
    private static final UUID DEF_ID = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000002");
    private static final UUID SPD_ID = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000003");
    private static final UUID HP_ID  = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000004");
    private static final UUID TUF_ID = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000006");
    private static final UUID KB_ID  = UUID.fromString("e1a2b3c4-6001-4000-8000-000000000007");

    private ResonanceBonuses() {}

    // Looks the player up by id in every loaded level
    private static ServerPlayer findPlayer(UUID pid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there is nothing to search, so callers see the same null as for
        // an absent player.
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            // Returns the first ServerPlayer found; a null or non-player result fails the
            // instanceof test and moves on to the next level.
            if (level.m_46003_(pid) instanceof ServerPlayer sp) return sp;
        }
        return null;
    }

    @SubscribeEvent
    public static void onActivated(ResonanceEvents.ResonanceActivated event) {
        UUID pid = event.getPlayerId();
        ServerPlayer player = findPlayer(pid);
        // An absent player ends the handler before any state changes, so no bonus is applied for
        // this event.
        if (player == null) return;

        activeBonuses.computeIfAbsent(pid, k -> new HashSet<>()).add(event.getProfile().getResonanceId());

        // Only the id's path is compared, so an id from any namespace with one of these paths gets
        // these bonuses. Each case must mirror the removals in onDeactivated.
        switch (event.getProfile().getResonanceId().m_135815_()) {
            case "divine_covenant":
                addAttr(player, Attributes.f_22281_, "divine_covenant", DMG_ID, 0.15);
                addAttr(player, Attributes.f_22276_, "divine_covenant", HP_ID,  4.0);
                // Regeneration at amplifier 0 for Integer.MAX_VALUE ticks; onDeactivated relies on
                // this huge duration to tell it apart from regeneration given elsewhere.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, Integer.MAX_VALUE, 0, false, false));
                break;
            case "isolation_oath":
                addAttr(player, Attributes.f_22281_, "isolation_oath", DMG_ID, 0.15);
                addAttr(player, Attributes.f_22279_, "isolation_oath", SPD_ID, 0.20);
                break;
            case "twilight_accord":
                addAttr(player, Attributes.f_22281_, "twilight_accord", DMG_ID, 0.10);
                addAttr(player, Attributes.f_22284_, "twilight_accord", DEF_ID, 4.0);
                break;
            case "warden_legacy":
                addAttr(player, Attributes.f_22284_, "warden_legacy", DEF_ID, 8.0);
                addAttr(player, Attributes.f_22285_, "warden_legacy", TUF_ID, 4.0);
                addAttr(player, Attributes.f_22278_, "warden_legacy", KB_ID,  0.50);
                break;
            case "dragon_ascension":
                addAttr(player, Attributes.f_22281_, "dragon_ascension", DMG_ID, 0.08);
                addAttr(player, Attributes.f_22276_, "dragon_ascension", HP_ID,  2.0);
                break;
        }
        // Logged for every activation that found a player, including paths with no case above.
        Duality.LOGGER.info("Resonance bonus: {} → {}", event.getProfile().getDisplayName(), player.m_7755_().getString());
    }

    @SubscribeEvent
    public static void onDeactivated(ResonanceEvents.ResonanceDeactivated event) {
        UUID pid = event.getPlayerId();
        ServerPlayer player = findPlayer(pid);
        if (player == null) return;

        Set<ResourceLocation> set = activeBonuses.get(pid);
        if (set != null) set.remove(event.getProfile().getResonanceId());

        // Each case must name the same attribute, resonance string and base UUID as its addAttr
        // call, or modifierId yields a different id and the modifier stays on the player.
        switch (event.getProfile().getResonanceId().m_135815_()) {
            case "divine_covenant":
                remAttr(player, Attributes.f_22281_, "divine_covenant", DMG_ID);
                remAttr(player, Attributes.f_22276_, "divine_covenant", HP_ID);
                // Only remove the regeneration this resonance granted (near-infinite duration)
                MobEffectInstance regen = player.m_21124_(MobEffects.f_19605_);
                // Integer.MAX_VALUE is 2147483647 and this threshold is half of it rounded down,
                // so only an effect whose value still exceeds 1073741823 is removed; a
                // regeneration with a smaller value is left in place.
                if (regen != null && regen.m_19557_() > 1073741823) player.m_21195_(MobEffects.f_19605_);
                break;
            case "isolation_oath":
                remAttr(player, Attributes.f_22281_, "isolation_oath", DMG_ID);
                remAttr(player, Attributes.f_22279_, "isolation_oath", SPD_ID);
                break;
            case "twilight_accord":
                remAttr(player, Attributes.f_22281_, "twilight_accord", DMG_ID);
                remAttr(player, Attributes.f_22284_, "twilight_accord", DEF_ID);
                break;
            case "warden_legacy":
                remAttr(player, Attributes.f_22284_, "warden_legacy", DEF_ID);
                remAttr(player, Attributes.f_22285_, "warden_legacy", TUF_ID);
                remAttr(player, Attributes.f_22278_, "warden_legacy", KB_ID);
                break;
            case "dragon_ascension":
                remAttr(player, Attributes.f_22281_, "dragon_ascension", DMG_ID);
                remAttr(player, Attributes.f_22276_, "dragon_ascension", HP_ID);
                break;
        }
    }

    /**
     * Does nothing if the player has no instance for this attribute.
     */
    private static void addAttr(ServerPlayer player, Attribute attribute, @Nonnull String resonanceName, UUID baseUuid, double value) {
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return;

        UUID id = modifierId(resonanceName, baseUuid);
        // Any modifier with this id is removed first, so activating twice leaves a single modifier
        // rather than two with the same id.
        inst.m_22120_(id);

        // Flat-value attributes (health, armor, toughness, knockback) use ADDITION;
        // all others scale the base value
        AttributeModifier.Operation op = (attribute == Attributes.f_22276_ ||
                attribute == Attributes.f_22284_ ||
                attribute == Attributes.f_22285_ ||
                attribute == Attributes.f_22278_)
                ? AttributeModifier.Operation.ADDITION
                : AttributeModifier.Operation.MULTIPLY_BASE;

        // With MULTIPLY_BASE, 0.15 adds 15% of the attribute's base value (a base of 2.0 gains
        // 0.3); with ADDITION, 4.0 adds exactly 4.
        inst.m_22125_(new AttributeModifier(id, "Resonance", value, op));
    }

    private static void remAttr(ServerPlayer player, Attribute attribute, @Nonnull String resonanceName, UUID baseUuid) {
        AttributeInstance inst = player.m_21051_(attribute);
        // Removal needs no value or operation, only the id that modifierId rebuilds from the same
        // name and base UUID.
        if (inst != null) inst.m_22120_(modifierId(resonanceName, baseUuid));
    }
}
