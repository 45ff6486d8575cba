package com.rallavel.duality.item;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Astral Fang stacking speed/damage buff.
 *
 * <p>Stacks are tracked by {@link AstralFangItem}. This class owns the player-side
 * half: while the wielder holds the Fang, each stack grants +8% of one attribute and
 * +5% of another, applied as MULTIPLY_TOTAL attribute modifiers on a 5-tick cadence.
 *
 * <p>The modifiers use fixed UUIDs so re-applying is a clean remove-then-add rather
 * than a stacking accumulation. A modifier is only rewritten when its target amount
 * changes, and it is removed when the Fang is not wielded or the stacks drop to zero.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class AstralFangEvents {

    /** Reconcile cadence in ticks. */
    private static final int INTERVAL = 5;

    /** Fixed attribute-modifier UUIDs, so a re-apply replaces instead of stacking. */
    private static final UUID SPEED_ID = UUID.fromString("6f1a2c7e-9d43-4b18-8f52-a1c0d3e47b91");
    private static final UUID DAMAGE_ID = UUID.fromString("0b3d84f6-27ac-41e9-9c6b-5e82f70da4c3");

    private AstralFangEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs on one tick in five, so the buff can lag stack changes by up to 4 ticks.
        if ((player.f_19797_ % INTERVAL) != 0) return;

        if (!AstralFangItem.isWielding(player)) {
            // Not wielding the Fang → drop any residual buff.
            reconcile(player, Attributes.f_22283_, SPEED_ID, "Astral Fang speed", null);
            reconcile(player, Attributes.f_22281_, DAMAGE_ID, "Astral Fang damage", null);
            return;
        }

        int stacks = AstralFangItem.stacks(player);
        // Zero or negative stacks are treated like not wielding, and both modifiers are removed.
        if (stacks <= 0) {
            reconcile(player, Attributes.f_22283_, SPEED_ID, "Astral Fang speed", null);
            reconcile(player, Attributes.f_22281_, DAMAGE_ID, "Astral Fang damage", null);
            return;
        }

        // +8% and +5% per stack, as MULTIPLY_TOTAL.
        double speedAmount = AstralFangItem.SPEED_PER_STACK * stacks;
        // Float literals widened to double are not exact: 3 stacks give about 0.2400000036 rather
        // than 0.24. The reconcile match still holds because the same expression runs every time.
        double damageAmount = AstralFangItem.PHYSICAL_PER_STACK * stacks;
        reconcile(player, Attributes.f_22283_, SPEED_ID, "Astral Fang speed", speedAmount);
        reconcile(player, Attributes.f_22281_, DAMAGE_ID, "Astral Fang damage", damageAmount);
    }

    /**
     * Ensures {@code player}'s {@code attribute} carries exactly one modifier with
     * {@code uuid} at {@code amount}. A {@code null} amount removes it. No-ops when the
     * existing modifier already matches.
     */
    private static void reconcile(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                  UUID uuid, String name, Double amount) {
        // A player without this attribute is skipped silently.
        AttributeInstance instance = player.m_21051_(attr);
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(uuid);

        if (amount == null) {
            if (existing != null) {
                instance.m_22120_(uuid);
            }
            return;
        }

        // The exact comparison works only because the amount is recomputed identically each time.
        // Any change in how it is computed causes one rewrite.
        if (existing != null && Double.compare(existing.m_22218_(), amount) == 0) {
            return; // unchanged — no write
        }
        // The old modifier must be removed first, because the attribute instance rejects a second
        // modifier with the same UUID.
        if (existing != null) {
            instance.m_22120_(uuid);
        }
        instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
