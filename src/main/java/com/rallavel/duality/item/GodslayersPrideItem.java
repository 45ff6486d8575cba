package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.boss.BossAPI;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.elite.EliteAPI;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.threat.ThreatAPI;
import com.rallavel.duality.threat.ThreatTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Godslayer's Pride</b> — a sword that grows by killing. Each distinct boss or
 * high-threat target slain banks one trophy (up to {@link #MAX_TROPHIES}); each
 * trophy adds {@link #BONUS_PER_TROPHY} of a hit's damage, capped at
 * {@link #MAX_BONUS_PER_HIT} per hit.
 *
 * <p>The bank lives in an NBT string list on the stack, keyed by target identity,
 * so each identity is recorded only once. Appearance stages read the same count.</p>
 */
public class GodslayersPrideItem extends SwordItem {

    /** Trophies to fill the bank — one per identity. */
    public static final int MAX_TROPHIES = 15;

    /** Bonus each trophy adds to a hit, as a fraction of that hit. */
    public static final float BONUS_PER_TROPHY = 0.025F;

    /** Flat cap on the bonus damage added to a single hit. */
    public static final float MAX_BONUS_PER_HIT = 6.0F;

    /** The minimum threat tier a non-boss target needs to count. */
    public static final ThreatTier MIN_TIER = ThreatTier.LEGENDARY;

    /** The trophy counts at which the appearance stage advances. */
    public static final int[] STAGE_THRESHOLDS = {0, 3, 7, 11, MAX_TROPHIES};

    private static final String TAG_TROPHIES = "DualityGodslayerTrophies";

    public GodslayersPrideItem() {
        super(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()
                .m_41487_(1) // not stackable
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    // ── Trophy bank ──────────────────────────────────────────────────────

    /** How many distinct trophies this stack holds (never more than the cap). */
    public static int trophies(@Nullable ItemStack stack) {
        // Clamped to 15, so a list made larger by outside edits still reads as a full bank.
        return Math.min(MAX_TROPHIES, trophyList(stack).size());
    }

    /** Whether {@code identity} is already banked on the stack. */
    public static boolean hasTrophy(@Nullable ItemStack stack, String identity) {
        ListTag list = trophyList(stack);
        for (int i = 0; i < list.size(); i++) {
            // Linear scan; the list holds at most 15 entries through addTrophy.
            if (list.m_128778_(i).equals(identity)) return true;
        }
        return false;
    }

    /**
     * Records one trophy, if it is new. Returns whether anything changed.
     * The cap is enforced by not adding — never by clearing an old identity.
     */
    public static boolean addTrophy(ItemStack stack, String identity) {
        // Null or empty identities are rejected, so a blank key can never take a slot.
        if (stack.m_41619_() || identity == null || identity.isEmpty()) return false;
        if (hasTrophy(stack, identity)) return false;
        if (trophyList(stack).size() >= MAX_TROPHIES) return false;

        // Creates the stack's tag if it is missing; trophyList instead never creates one.
        CompoundTag tag = stack.m_41784_();
        // When the key is absent or holds another type, a new empty list comes back, so the list
        // is written back explicitly below.
        ListTag list = tag.m_128437_(TAG_TROPHIES, 8); // 8 = string tag type
        list.add(StringTag.m_129297_(identity));
        tag.m_128365_(TAG_TROPHIES, list);
        return true;
    }

    private static ListTag trophyList(@Nullable ItemStack stack) {
        // A fresh empty list is returned, so changes to it never reach the stack.
        if (stack == null || stack.m_41619_()) return new ListTag();
        CompoundTag tag = stack.m_41783_();
        return tag == null ? new ListTag() : tag.m_128437_(TAG_TROPHIES, 8);
    }

    // ── Identity of the prey ─────────────────────────────────────────────

    /**
     * Whether {@code victim} counts for a trophy. Any boss counts; other targets
     * count only at {@link #MIN_TIER} or above.
     */
    public static boolean qualifies(LivingEntity victim) {
        if (BossAPI.isBoss(victim)) return true;
        return ThreatAPI.isAtLeast(victim, MIN_TIER);
    }

    /**
     * The key stamped for a kill. Bosses are keyed by their boss id, elites by
     * their elite id; anything else by its entity type.
     */
    public static String identityOf(LivingEntity victim) {
        BossProfile boss = BossAPI.getProfile(victim);
        // The boss id wins over an elite id, so an entity that is both is banked once, as a boss.
        if (boss != null && boss.getBossId() != null) return "boss/" + boss.getBossId();

        EliteProfile elite = EliteAPI.getProfile(victim);
        if (elite != null && elite.getEliteId() != null) return "elite/" + elite.getEliteId();

        // The fallback keys by entity type, so two different kills of the same type share one
        // trophy.
        return "type/" + ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
    }

    // ── Growth ───────────────────────────────────────────────────────────

    /** The bonus fraction of a hit for {@code trophies} banked identities. */
    public static float bonusFraction(int trophies) {
        // Trophies are clamped to 0..15; 15 × 0.025 gives at most 0.375, i.e. 37.5%.
        return BONUS_PER_TROPHY * Math.max(0, Math.min(MAX_TROPHIES, trophies));
    }

    /** The flat damage the Pride adds to a hit worth {@code base}. */
    public static float bonusFor(float base, int trophies) {
        if (base <= 0.0F) return 0.0F;
        // A flat cap is applied after the fraction; e.g. 20 damage × 0.375 = 7.5, which is cut to
        // 6.
        return Math.min(MAX_BONUS_PER_HIT, base * bonusFraction(trophies));
    }

    /**
     * The appearance stage (1..{@code STAGE_THRESHOLDS.length}) for {@code trophies}:
     * one past the index of the highest threshold reached.
     */
    public static int stage(int trophies) {
        // Thresholds are read in ascending order; the last one met wins, e.g. 8 trophies reaches
        // index 2 and gives stage 3, and a negative count stays at stage 1.
        int stage = 1;
        for (int i = 0; i < STAGE_THRESHOLDS.length; i++) {
            if (trophies >= STAGE_THRESHOLDS[i]) stage = i + 1;
        }
        return stage;
    }

    /** The appearance stage of {@code stack}. */
    public static int stage(@Nullable ItemStack stack) {
        return stage(trophies(stack));
    }

    // ── Item behaviour ───────────────────────────────────────────────────

    /** Glints once the trophy bank is full. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // Glints only once all 15 trophies are banked.
        return trophies(stack) >= MAX_TROPHIES;
    }

    // ── Tooltip ──────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The Pride shows as DARK / MYTHIC, even though its Rarity is EPIC.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.DARK, EquipmentRarity.MYTHIC);

        int n = trophies(stack);
        tooltip.add(Component.m_237115_("item.duality.godslayers_pride.tooltip.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_RED, ChatFormatting.BOLD}));
        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237115_("item.duality.godslayers_pride.tooltip.lore")
                .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC}));
        tooltip.add(Component.m_237119_());

        // Trophy progress and appearance stage.
        tooltip.add(Component.m_237110_("item.duality.godslayers_pride.tooltip.progress",
                        n, MAX_TROPHIES, pct(bonusFraction(n)))
                .m_130940_(n >= MAX_TROPHIES ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
        tooltip.add(Component.m_237110_("item.duality.godslayers_pride.tooltip.stage",
                        stage(n), STAGE_THRESHOLDS.length)
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237110_("item.duality.godslayers_pride.tooltip.gain.header",
                        pct(BONUS_PER_TROPHY), pct(bonusFraction(MAX_TROPHIES)))
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("item.duality.godslayers_pride.tooltip.gain.distinct")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.godslayers_pride.tooltip.gain.universal")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.godslayers_pride.tooltip.gain.cap",
                        plain(MAX_BONUS_PER_HIT))
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** {@code 6} → {@code "6"}; {@code 2.5} → {@code "2.5"}. */
    private static String plain(float value) {
        // Prints a whole float as an int, e.g. 6.0 gives "6".
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    /** Formats a fraction as a percentage, without decimals when whole. */
    private static String pct(float fraction) {
        float p = fraction * 100f;
        return p == Math.rint(p) ? String.valueOf((int) p) : String.valueOf(p);
    }
}
