/*
 * Reacts on the server to curio slot changes and also keeps a table of alignment requirements
 * keyed by item id. onCurioChange resolves the incoming stack to a registry key and an
 * EquipmentProfile, asks AlignmentManager.validateEquipment for a rejection, shows any rejection
 * through notifyIncompatible, then calls AlignmentManager.refreshImmediate. The table is filled at
 * class load, extended by register and read by check; the curio handler does not consult it.
 */
package com.rallavel.duality.alignment;

import com.rallavel.duality.equipment.EquipmentProfile;
import com.rallavel.duality.equipment.EquipmentProfileLookup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

/** Validates artifact equipment against player alignment. */
@Mod.EventBusSubscriber(modid = "duality")
public final class AlignmentValidator {

    /**
     * Keyed by ids such as duality:holy_emblem; putting an existing key replaces its requirement,
     * and insertion order is kept.
     */
    private static final Map<String, AlignmentRequirement> requirements = new LinkedHashMap<>();
    private static final String[] LIGHT_REJECTS_DARK = {
            "Something within you refuses this corruption.",
            "Your soul rejects the darkness.",
            "The light refuses to yield.",
            "You cannot accept this corruption."
    };
    private static final String[] DARK_REJECTS_LIGHT = {
            "Your corruption cannot accept the light.",
            "Darkness has already consumed your soul.",
            "Your heart rejects salvation.",
            "The void within you refuses."
    };
    private static final Random RNG = new Random();

    private AlignmentValidator() {
    }

    // ── Alignment Requirements for Artifacts ────────────────────────────

    static {
        // Light and dark presets set a minimum score in that path, while balanced presets cap the
        // light-dark gap. For example, balanced(15) rejects light 40 with dark 20 because their
        // gap of 20 exceeds 15.
        requirements.put("duality:golden_gospel", AlignmentRequirement.light(0));
        requirements.put("duality:the_isolation", AlignmentRequirement.dark(0));
        requirements.put("duality:duality_codex", AlignmentRequirement.balanced(15));
        requirements.put("duality:holy_emblem", AlignmentRequirement.light(10));
        requirements.put("duality:shadow_fragment", AlignmentRequirement.dark(10));
        requirements.put("duality:warden_heart", AlignmentRequirement.dark(0));
        requirements.put("duality:eclipse_fragment", AlignmentRequirement.balanced(20));
        requirements.put("duality:abyssal_memory", AlignmentRequirement.dark(5));
        requirements.put("duality:darkness_core", AlignmentRequirement.dark(15));
        requirements.put("duality:celestial_core", AlignmentRequirement.light(15));
        requirements.put("duality:origin_fragment", AlignmentRequirement.balanced(15));
        requirements.put("duality:nether_soul", AlignmentRequirement.dark(10));
        requirements.put("duality:dragon_essence", AlignmentRequirement.balanced(20));
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Entities that are not ServerPlayer instances return at once, so nothing below runs for
        // them.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getTo();
        // When m_41619_ is true for the incoming stack, validation is skipped but a refresh still
        // runs before returning.
        if (stack.m_41619_()) { AlignmentManager.refreshImmediate(player); return; }
        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemKey == null) return;
        EquipmentProfile profile = EquipmentProfileLookup.find(itemKey);
        // Items without an EquipmentProfile also skip validation but are still refreshed.
        if (profile == null) { AlignmentManager.refreshImmediate(player); return; }
        UUID pid = player.m_20148_();
        String rejection = AlignmentManager.validateEquipment(pid, profile);
        // A rejection only adds feedback here, and the refresh below runs either way.
        if (rejection != null) notifyIncompatible(player, rejection);
        AlignmentManager.refreshImmediate(player);
    }

    /**
     * Sends the message styled ChatFormatting.RED with true as the second argument, then makes two
     * SoundEvents calls at the player's position under SoundSource.PLAYERS.
     */
    private static void notifyIncompatible(ServerPlayer player, String message) {
        player.m_5661_(
                Component.m_237113_(message)
                        .m_130940_(ChatFormatting.RED), true);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12404_,
                SoundSource.PLAYERS, 0.4f, 0.6f);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11880_,
                SoundSource.PLAYERS, 0.3f, 0.3f);
    }

    // ── Public API ──────────────────────────────────────────────────────

    /** Register custom alignment requirements for alternate items. */
    public static void register(String profileId, AlignmentRequirement req) {
        // Registering null makes check treat that id as unrestricted.
        requirements.put(profileId, req);
    }

    /**
     * Check if the player's alignment allows wielding an artifact.
     *
     * @return null if OK, or a flavor rejection string if not.
     */
    public static String check(String itemId, PlayerAlignmentData data) {
        // Unknown ids return null, meaning allowed. Take holy_emblem, light(10): a DARK-path
        // player gets the light rejection, and a BALANCED player with light score 8 passes the
        // path test but fails the minimum.
        AlignmentRequirement req = requirements.get(itemId);
        if (req == null) return null;
        return req.validate(data);
    }
}
