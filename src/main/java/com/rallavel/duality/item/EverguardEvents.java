/*
 * Server-side Forge handlers for an item held in either hand. Each damage event the player takes
 * while holding it, except sources with the excluded tag, adds one stack through WeaponStacks, up
 * to EverguardItem.MAX_STACKS. The stack count becomes a fraction through
 * EverguardItem.bonusFraction and is applied as three attribute modifiers with fixed UUIDs. Every
 * five ticks, a player not holding the item or out of combat has their stacks cleared and the
 * modifiers reset. Otherwise the modifiers are re-synced to the current count.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class EverguardEvents {

   /**
    * The player tick handler does work only every fifth tick, using the player's own tick count.
    */
   private static final int INTERVAL = 5;

   /**
    * Fixed UUIDs let apply find, compare and replace the same modifier, so it is never added
    * twice.
    */
   private static final UUID ARMOR_ID = UUID.fromString("5e18c2b7-0d4a-4f31-9c76-2ab4e5d70f19");
   private static final UUID TOUGHNESS_ID = UUID.fromString("8a37f61d-4c92-4b58-83e0-16d9c4a2be75");
   private static final UUID KNOCKBACK_ID = UUID.fromString("b2d90ec4-7f16-4a83-95cb-3e0d84f1a6c2");
   private static final String ARMOR_NAME = "Everguard brace armor";
   private static final String TOUGHNESS_NAME = "Everguard brace toughness";
   private static final String KNOCKBACK_NAME = "Everguard brace knockback";

   private EverguardEvents() {
   }

   public static ItemStack held(Player player) {
      // Checks the hands in InteractionHand order and returns the first stack holding an
      // EverguardItem.
      for (InteractionHand hand : InteractionHand.values()) {
         ItemStack stack = player.m_21120_(hand);
         if (stack.m_41720_() instanceof EverguardItem) {
            return stack;
         }
      }
      return ItemStack.f_41583_;
   }

   public static int stacks(Player player) {
      // Stacks are stored under this string key and the player's UUID, read at the current level
      // time.
      return WeaponStacks.stacks(player, "duality_everguard_brace", player.m_20148_(), player.m_9236_().m_46467_());
   }

   @SubscribeEvent
   public static void onDamage(LivingDamageEvent event) {
      if (!(event.getEntity() instanceof ServerPlayer player)) {
         return;
      }
      // Damage sources carrying this tag neither add stacks nor change the modifiers.
      if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
         return;
      }
      ItemStack held = held(player);
      if (held.m_41619_()) {
         return;
      }
      long now = player.m_9236_().m_46467_();
      // Read before adding so the sound can tell when this hit is the one that reaches the cap.
      int before = stacks(player);
      // One stack is added per damage event, up to the cap.
      int after = WeaponStacks.add(player, "duality_everguard_brace", player.m_20148_(), now, EverguardItem.MAX_STACKS, EverguardItem.STACK_DURATION);
      reconcile(player, after);
      spawnBraceVfx(player.m_284548_(), player, after);
      // Plays once when the cap is reached; later hits at the cap stay silent.
      if (after >= EverguardItem.MAX_STACKS && before < EverguardItem.MAX_STACKS) {
         player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.EVERGUARD_BRACE.get(), SoundSource.PLAYERS, 0.8f, 0.9f);
      }
   }

   private static void spawnBraceVfx(ServerLevel level, ServerPlayer player, int stacks) {
      for (int i = 0; i < stacks; i++) {
         // Angles step by 60 degrees, so six stacks fill the ring. Any stack past six lands on a
         // position already used.
         double a = Math.PI * 2.0 * i / 6.0;
         level.m_8767_(ParticleTypes.f_175830_,
            player.m_20185_() + Math.cos(a) * 0.6, player.m_20186_() + 1.1, player.m_20189_() + Math.sin(a) * 0.6,
            2, 0.03, 0.06, 0.03, 0.01);
      }
      // An extra burst marks that the cap is reached.
      if (stacks >= EverguardItem.MAX_STACKS) {
         level.m_8767_(ParticleTypes.f_123810_,
            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.35, 0.4, 0.35, 0.01);
      }
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      // Runs once per tick, at the END phase, and only for server-side players.
      if (event.phase != TickEvent.Phase.END) {
         return;
      }
      if (!(event.player instanceof ServerPlayer player)) {
         return;
      }
      if (player.f_19797_ % INTERVAL != 0) {
         return;
      }
      boolean holding = !held(player).m_41619_();
      // Dropping the item or leaving combat clears the stored stacks. reconcile with 0 runs even
      // when no stacks were stored.
      if (!holding || !CombatState.inCombat(player)) {
         if (stacks(player) > 0) {
            WeaponStacks.clear(player, "duality_everguard_brace", player.m_20148_());
         }
         reconcile(player, 0);
         return;
      }
      // Re-syncs the modifiers to the stored count, which can differ from the value applied on the
      // last damage event.
      reconcile(player, stacks(player));
   }

   /**
    * One fraction feeds all three modifiers. The first two multiply the total; the third is added.
    */
   static void reconcile(Player player, int stacks) {
      double fraction = EverguardItem.bonusFraction(stacks);
      apply(player, Attributes.f_22284_, ARMOR_ID, ARMOR_NAME, fraction, AttributeModifier.Operation.MULTIPLY_TOTAL);
      apply(player, Attributes.f_22285_, TOUGHNESS_ID, TOUGHNESS_NAME, fraction, AttributeModifier.Operation.MULTIPLY_TOTAL);
      apply(player, Attributes.f_22278_, KNOCKBACK_ID, KNOCKBACK_NAME, fraction, AttributeModifier.Operation.ADDITION);
   }

   private static void apply(Player player, Attribute attribute, UUID id, String name,
                             double amount, AttributeModifier.Operation operation) {
      AttributeInstance instance = player.m_21051_(attribute);
      // Players without this attribute are skipped.
      if (instance == null) {
         return;
      }
      AttributeModifier existing = instance.m_22111_(id);
      // A zero or negative amount removes the modifier, if it is present, instead of adding one.
      if (amount <= 0.0) {
         if (existing != null) {
            instance.m_22120_(id);
         }
         return;
      }
      if (existing != null) {
         // An equal amount leaves the modifier alone. A different amount replaces it with a new
         // modifier under the same UUID.
         if (Double.compare(existing.m_22218_(), amount) == 0) {
            return;
         }
         instance.m_22120_(id);
      }
      instance.m_22118_(new AttributeModifier(id, name, amount, operation));
   }
}
