package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * SOULREAPER — a thin wrapper over {@link SoulreaperRules}.
 *
 * <p>Every threshold number, the executable check, and the reap decision live
 * in {@code SoulreaperRules}. This class only holds the minecraft shell: the soul
 * count stored in the stack's NBT, attack interception, popup, particles and sound.</p>
 *
 * <p><b>The system:</b></p>
 * <ul>
 *   <li>When the wielder strikes a living target, the reaper inspects the target's
 *       current HP as a fraction of max HP.</li>
 *   <li>If the target's HP is at or below the active execution threshold, the
 *       execution lands: the target's health is set to zero and it dies, credited
 *       to the wielder, who is healed.</li>
 *   <li>Souls scale the execution threshold from a {@code 5%} base up to a
 *       {@code 10%} ceiling.</li>
 *   <li>Soul count is persisted in the item stack's NBT ({@link #KEY_SOULS}) and
 *       read on every swing.</li>
 * </ul>
 *
 * <p>A per-target {@link #KEY_EXECUTED} flag keeps a victim from being executed twice.</p>
 */
public class SoulreaperItem extends SwordItem {

    /** Soul cap. */
    public static final int MAX_SOULS = 10;

    /**
     * Health handed back to the wielder on every landed execution. The tooltip halves it, so 4.0
     * reads as 2.
     */
    public static final float SOUL_HEAL = 4.0f;

    /** Item-stack NBT key for the soul counter. */
    public static final String KEY_SOULS = "duality_soulreaper_souls";

    /** Entity persistent-data flag marking a target that was already executed. */
    public static final String KEY_EXECUTED = "duality_soulreaper_executed";

    /**
     * Popup text for a reap. It is passed as a literal string, not a translation key.
     */
    public static final String EXECUTED_TEXT = "Executed";

    public SoulreaperItem() {
        // Netherite tier with bonus 3 and speed -2.3. The properties cap the stack size at 1 and
        // mark the item epic.
        super(Tiers.NETHERITE, 3, -2.3f,
                new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    // ── soul economy (delegates the number to SoulreaperRules) ──────────

    public static int souls(ItemStack stack) {
        // Reads the tag without creating one, so a fresh stack with no tag reports 0 souls and
        // stays tagless.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        // The stored count is clamped on read, so a tag edited outside 0..MAX_SOULS still yields a
        // legal count.
        return Mth.m_14045_(tag.m_128451_(KEY_SOULS), 0, MAX_SOULS);
    }

    /**
     * Creates the tag if absent and clamps on write. Passing 15 stores 10, and passing -3 stores
     * 0.
     */
    public static void setSouls(ItemStack stack, int souls) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(KEY_SOULS, Mth.m_14045_(souls, 0, MAX_SOULS));
    }

    /** Adds one soul to the held stack; returns true when a soul was actually granted. */
    public static boolean addSoul(ItemStack stack) {
        // A capped stack gets back the same count from gainSoul. That is the signal that no soul
        // was granted and nothing is written.
        int before = souls(stack);
        int after = SoulreaperRules.gainSoul(before);
        if (after == before) return false;
        setSouls(stack, after);
        return true;
    }

    /**
     * The main hand is checked before the off hand, so a reaper in the main hand wins when both
     * hands hold one.
     */
    public static ItemStack held(Player player) {
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof SoulreaperItem) return stack;
        }
        // Returns the empty-stack constant rather than null when neither hand holds the reaper, so
        // callers can read souls from it and get 0.
        return ItemStack.f_41583_;
    }

    /**
     * A fraction of max HP. For example, 4 souls gives 50 + 5*4 = 70 per-mille, which is 0.07.
     */
    public static float threshold(ItemStack stack) {
        return SoulreaperRules.threshold(souls(stack));
    }

    /** True when the target's current HP fraction is at or below the souls' threshold. */
    public static boolean isExecutable(ItemStack stack, LivingEntity target) {
        // Current and max health are passed as is. The zero-max and zero-health cases are rejected
        // inside SoulreaperRules.
        return SoulreaperRules.isExecutable(target.m_21223_(), target.m_21233_(), souls(stack));
    }

    /**
     * Attempts to convert the strike into a lethal execution. Returns true if the
     * reaper triggered. The decision lives in {@link SoulreaperRules#tryExecute};
     * this is the sink wiring.
     */
    public static boolean tryExecute(ServerPlayer player, LivingEntity target, int souls) {
        // Client-side calls never execute. Only the server may kill, heal and mark the victim.
        if (player.m_9236_().m_5776_()) return false;
        // The victim's executed flag, liveness and health are all read before this swing's damage
        // is applied. A hit that itself drops the target below the line does not reap on that
        // swing.
        return SoulreaperRules.tryExecute(victimState(target), target.m_6084_(),
                target.m_21223_(), target.m_21233_(), souls, new ExecuteOn(player, target));
    }

    /** Hooks the attack to convert sufficiently-low-HP hits into executions. */
    @Override
    public boolean m_7579_(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
        // Only server players can reap. Mobs or other attackers wielding the item just deal normal
        // sword damage.
        if (attacker instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.m_9236_().m_5776_()) {
                return super.m_7579_(stack, target, attacker);
            }
            // Souls are read once per swing, so the threshold used is the one in effect when the
            // swing began.
            int souls = souls(stack);
            tryExecute(serverPlayer, target, souls);
            // Vanilla hurt handling, such as durability, still runs after an execution.
            return super.m_7579_(stack, target, attacker);
        }
        return super.m_7579_(stack, target, attacker);
    }

    // ── seams (store / surface adapters) ────────────────────────────────

    /**
     * Victim-state adapter: the "already executed" latch lives in the target's
     * persistent data under {@link #KEY_EXECUTED}.
     */
    private static SoulreaperRules.VictimState victimState(LivingEntity target) {
        // Each call builds a fresh view over the target's persistent data. The latch therefore
        // lives with the entity, not with this object.
        return new SoulreaperRules.VictimState() {
            @Override public boolean isExecuted() {
                // A missing key reads as false, so a never-reaped entity is executable.
                return target.getPersistentData().m_128471_(KEY_EXECUTED);
            }
            @Override public void markExecuted() {
                target.getPersistentData().m_128379_(KEY_EXECUTED, true);
            }
        };
    }

    /** Real side effects of a reap: cosmetics, the killing blow, the wielder's heal. */
    private record ExecuteOn(ServerPlayer player, LivingEntity target)
            implements SoulreaperRules.ExecuteSink {

        /**
         * Cosmetics run before kill(), while the target is still at its pre-death position.
         */
        @Override public void announce() {
            announceExecution(target);
            // Every effect is placed at the target's coordinates.
            spawnReapVfx(player.m_284548_(), target);
            player.m_284548_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    ModSounds.SOULREAPER_EXECUTE.get(), SoundSource.PLAYERS, 0.9f, 0.8f);
        }

        /**
         * The target must be marked as executed before this runs. Otherwise a re-entrant hit
         * during the death path could reap it again.
         */
        @Override public void kill() {
            // Attribute the kill to the wielder.
            target.m_6703_(player);
            // Sets the wielder as last hurt-by, alongside the line above, so the death path
            // credits the player.
            target.m_6598_(player);
            // Snap the victim's HP to zero and run the death path.
            target.m_21153_(0.0f);
            // Player-attack damage source, so drops and kill credit go to the wielder.
            target.m_6667_(player.m_269291_().m_269075_(player));
            // The heal is applied only after the kill has run.
            player.m_5634_(SOUL_HEAL);
        }
    }

    /**
     * A 0.0 amount is passed because the popup shows text, not a damage number.
     */
    private static void announceExecution(LivingEntity target) {
        com.rallavel.duality.element.combat.CombatFeedbackManager.broadcastCombatPopup(
                target, EXECUTED_TEXT,
                com.rallavel.duality.element.combat.CombatFeedbackManager.PopupType.EXECUTE, 0.0);
    }

    /**
     * The effects are centred at 55% of the target's height, roughly its torso.
     */
    private static void spawnReapVfx(ServerLevel level, LivingEntity target) {
        double cx = target.m_20185_();
        double cy = target.m_20186_() + target.m_20206_() * 0.55;
        double cz = target.m_20189_();
        // The ring radius is 0.8 of the target's width with a 0.5 floor. A 0.6-wide mob gets 0.5
        // rather than 0.48.
        double r = Math.max(0.5, target.m_20205_() * 0.8);
        // Ring around the body.
        int ring = 12;
        for (int i = 0; i < ring; i++) {
            // Twelve evenly spaced angles, 30° apart. The sin(2a) term waves the ring up and down
            // by ±0.2.
            double a = 2.0 * Math.PI * i / ring;
            double px = cx + Math.cos(a) * r;
            double pz = cz + Math.sin(a) * r;
            level.m_8767_(ParticleTypes.f_123746_, px, cy + Math.sin(a * 2.0) * 0.2,
                    pz, 1, -Math.cos(a) * 0.08, 0.04, -Math.sin(a) * 0.08, 0.02);
        }
        // Vertical column through the body.
        for (int i = 0; i < 12; i++) {
            // The column runs from the feet up to 11/12 of the height, in steps of height/12.
            level.m_8767_(ParticleTypes.f_123746_, cx,
                    target.m_20186_() + target.m_20206_() * (i / 12.0), cz, 1, 0.18, 0.0, 0.18, 0.04);
        }
        // Closing puff and flash.
        level.m_8767_(ParticleTypes.f_235898_, cx, target.m_20186_() + target.m_20206_() * 0.7,
                cz, 4, 0.2, 0.2, 0.2, 0.02);
        // One flash with no spread or speed.
        level.m_8767_(ParticleTypes.f_123747_, cx, target.m_20186_() + target.m_20206_() * 0.55,
                cz, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /** Enchantable at full souls, otherwise as a normal sword. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // A full soul count makes the item enchantable even if the base sword rule would say no.
        return souls(stack) >= MAX_SOULS || super.m_5812_(stack);
    }

    /** Tooltip: identity, soul count, current threshold, execution rule. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The faction identity lines go first, ahead of the title.
        FactionWeaponTooltip.appendIdentity(tooltip,
                com.rallavel.duality.alignment.Affinity.DARK,
                com.rallavel.duality.equipment.EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.soulreaper.tooltip.title")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.soulreaper.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        // The header shows the zero-soul base threshold, which is 5.
        tooltip.add(Component.m_237110_("item.duality.soulreaper.tooltip.reap.header",
                        SoulreaperRules.thresholdPercent(0))
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237115_("item.duality.soulreaper.tooltip.reap.current")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Per-soul gain is shown in percent, so 5 per-mille prints as "0.5". The ceiling at 10
        // souls is 100 per-mille, which prints as "10".
        tooltip.add(Component.m_237110_("item.duality.soulreaper.tooltip.souls.header",
                        String.format("%.1f", SoulreaperRules.PERMILLE_PER_SOUL / 10.0),
                        String.valueOf(MAX_SOULS),
                        SoulreaperRules.thresholdPercent(MAX_SOULS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.duality.soulreaper.tooltip.souls.source")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Reads from the stack's NBT, so a stack with no tag shows 0 souls and 5%.
        int souls = souls(stack);
        tooltip.add(Component.m_237110_("item.duality.soulreaper.tooltip.souls.held",
                        String.valueOf(souls),
                        SoulreaperRules.thresholdPercent(souls))
                .m_130940_(ChatFormatting.DARK_PURPLE));
        // The heal is shown as half the health points, so 4.0 prints as "2".
        tooltip.add(Component.m_237110_("item.duality.soulreaper.tooltip.reap.heal", plain(SOUL_HEAL / 2.0f))
                .m_130940_(ChatFormatting.RED));
    }

    /** A number as tooltips show it — never a float dump. */
    private static String plain(float value) {
        // Whole values print without a decimal, so 4.0 prints as "4" and 2.5 stays "2.5".
        return (value == Math.rint(value)) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
