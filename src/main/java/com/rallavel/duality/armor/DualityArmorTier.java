package com.rallavel.duality.armor;

import com.rallavel.duality.alignment.DualityStateResolver;
import com.rallavel.duality.registry.ModItems;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The Duality armor tiers. Each tier is an {@link ArmorMaterial} that also carries its alignment,
 * rarity and a {@link DualityArmorPassives passive} profile. The {@linkplain #ECLIPSE Eclipse} tier
 * resolves its passive from the wearer's {@linkplain DualityStateResolver resonant state} via
 * {@link #passives(DualityStateResolver.ResonantState)}.
 *
 * <p>{@link #id()} equals the {@code m_6082_()} suffix.
 */
public enum DualityArmorTier implements ArmorMaterial {

    // ---- base tiers (id, alignment, rarity, fire, anim,
    //      {helmet, chestplate, leggings, boots}, toughness, kbRes, durMul, ench, sound, repair) ----
    GILDED("gilded", ArmorAlignment.NONE, Rarity.COMMON, false, false,
            3, 7, 5, 3, 1.0F, 0.0F, 20, 22, SoundEvents.f_11676_,
            () -> Ingredient.m_43929_(Items.f_42417_), DualityArmorPassives.NONE),
    /**
     * Durability is BASE_DURABILITY times the multiplier; the chestplate here gets 16 * 33 = 528.
     */
    REINFORCED_IRON("reinforced_iron", ArmorAlignment.NONE, Rarity.COMMON, false, false,
            3, 8, 6, 3, 2.0F, 0.0F, 33, 12, SoundEvents.f_11677_,
            () -> Ingredient.m_43929_(Items.f_42416_), DualityArmorPassives.NONE),
    REINFORCED_DIAMOND("reinforced_diamond", ArmorAlignment.NONE, Rarity.UNCOMMON, false, false,
            4, 10, 7, 4, 3.5F, 0.0F, 52, 14, SoundEvents.f_11673_,
            () -> Ingredient.m_43929_(Items.f_42415_), DualityArmorPassives.NONE),
    REINFORCED_NETHERITE("reinforced_netherite", ArmorAlignment.NONE, Rarity.RARE, true, false,
            5, 10, 7, 5, 5.0F, 0.1F, 64, 17, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(Items.f_42418_), DualityArmorPassives.NONE),

    // ---- aligned tiers ----
    /** Light-aligned plate. */
    CELESTIAL("celestial", ArmorAlignment.LIGHT, Rarity.RARE, true, true,
            5, 11, 8, 5, 6.5F, 0.15F, 78, 18, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.BLESSED_ESSENCE.get()),
            new DualityArmorPassives(0.15, 0.0, 0.20, 0.0, 0.04, 1.0F, 60, 0.0, 0.0F, 0.0, 0.0, false, false)),
    /** Neutral plate: softens both elements evenly. */
    EQUILIBRIUM("equilibrium", ArmorAlignment.NEUTRAL, Rarity.RARE, true, true,
            5, 11, 8, 5, 6.0F, 0.10F, 78, 18, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.PRISMATIC_GEM.get()),
            new DualityArmorPassives(0.06, 0.06, 0.10, 0.10, 0.03, 0.0F, 0, 0.0, 0.0F, 0.0, 0.04, false, false)),
    /** Dark-aligned plate. */
    UNHOLY("unholy", ArmorAlignment.DARK, Rarity.RARE, true, true,
            5, 11, 8, 5, 6.5F, 0.15F, 78, 18, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.CORRUPTED_ESSENCE.get()),
            new DualityArmorPassives(0.0, 0.15, 0.0, 0.20, 0.04, 0.0F, 0, 0.08, 2.0F, 1.0, 0.0, true, false)),

    // ---- heavy line: high defense/toughness and a movement penalty ----
    HEAVY_CELESTIAL("heavy_celestial", ArmorAlignment.LIGHT, Rarity.EPIC, true, true,
            6, 12, 8, 6, 10.0F, 0.30F, 96, 15, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.TITANIUM_PLATE.get()),
            new DualityArmorPassives(0.22, 0.0, 0.28, 0.0, 0.08, 1.0F, 40, 0.0, 0.0F, 0.0, -0.4, false, false)),
    /**
     * The fourth value from the end is the movement factor; isHeavy reads only its sign, so any
     * tier given a negative value counts as heavy.
     */
    HEAVY_EQUILIBRIUM("heavy_equilibrium", ArmorAlignment.NEUTRAL, Rarity.EPIC, true, true,
            6, 12, 8, 6, 9.0F, 0.25F, 96, 15, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.TITANIUM_PLATE.get()),
            new DualityArmorPassives(0.10, 0.10, 0.18, 0.18, 0.06, 0.0F, 0, 0.0, 0.0F, 0.0, -0.4, false, false)),
    HEAVY_UNHOLY("heavy_unholy", ArmorAlignment.DARK, Rarity.EPIC, true, true,
            6, 12, 8, 6, 10.0F, 0.30F, 96, 15, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.TITANIUM_PLATE.get()),
            new DualityArmorPassives(0.0, 0.22, 0.0, 0.28, 0.08, 0.0F, 0, 0.12, 3.0F, 2.0, -0.4, true, false)),

    /**
     * Eclipse — its passive is read per the wearer's resonant state via
     * {@link #passives(DualityStateResolver.ResonantState)} ({@link #ECLIPSE_LIGHT Light} /
     * {@link #ECLIPSE_BALANCED balanced} / {@link #ECLIPSE_DARK Dark}).
     */
    ECLIPSE("eclipse", ArmorAlignment.RESONANT, Rarity.EPIC, true, true,
            12, 24, 16, 12, 16.0F, 0.40F, 128, 20, SoundEvents.f_11679_,
            () -> Ingredient.m_43929_(ModItems.ECLIPSE_FRAGMENT.get()), DualityArmorPassives.NONE);

    /** Movement-speed factor carried by the heavy line. */
    public static final double HEAVY_MOVEMENT_PENALTY = -0.4;

    /** Eclipse passive for a Light resonant state. */
    private static final DualityArmorPassives ECLIPSE_LIGHT = new DualityArmorPassives(
            0.30, 0.0, 0.35, 0.0, 0.10, 1.5F, 30, 0.0, 0.0F, 0.0, 0.0, false, true);
    /** Eclipse passive for a Dark resonant state. */
    private static final DualityArmorPassives ECLIPSE_DARK = new DualityArmorPassives(
            0.0, 0.30, 0.0, 0.35, 0.10, 0.0F, 0, 0.18, 5.0F, 3.0, 0.0, true, true);
    /** Eclipse passive for a balanced resonant state: a softened dual-element passive. */
    private static final DualityArmorPassives ECLIPSE_BALANCED = new DualityArmorPassives(
            0.18, 0.18, 0.22, 0.22, 0.16, 1.0F, 40, 0.08, 2.5F, 1.0, 0.0, false, true);

    /** Base per-piece durability units (vanilla), helmet/chestplate/leggings/boots. */
    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    /**
     * id must stay unique across tiers; byId returns the first match and m_6082_ builds the
     * material name from it.
     */
    private final String id;
    private final ArmorAlignment alignment;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final boolean animated;
    /** Defense by piece order: helmet, chestplate, leggings, boots. */
    private final int[] defense;
    private final float toughness;
    private final float knockbackResistance;
    private final int durabilityMultiplier;
    private final int enchantmentValue;
    private final SoundEvent equipSound;
    private final LazyLoadedValue<Ingredient> repairIngredient;
    private final DualityArmorPassives passives;

    DualityArmorTier(String id, ArmorAlignment alignment, Rarity rarity, boolean fireResistant,
                     boolean animated, int helmet, int chestplate, int leggings, int boots,
                     float toughness, float knockbackResistance, int durabilityMultiplier,
                     int enchantmentValue, SoundEvent equipSound,
                     Supplier<Ingredient> repairIngredient, DualityArmorPassives passives) {
        this.id = id;
        this.alignment = alignment;
        this.rarity = rarity;
        this.fireResistant = fireResistant;
        this.animated = animated;
        // The array is filled in ArmorItem.Type order helmet, chestplate, leggings, boots, which
        // m_7366_ indexes by ordinal; reordering either side swaps defense between pieces.
        this.defense = new int[] {helmet, chestplate, leggings, boots};
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.durabilityMultiplier = durabilityMultiplier;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        // Wrapped lazily because mod item suppliers cannot be read while enum constants are built,
        // before the registry has filled them.
        this.repairIngredient = new LazyLoadedValue<>(repairIngredient);
        this.passives = passives;
    }

    @Override
    public String m_6082_() {
        return "duality:" + id;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Indexed by Type.ordinal, so BASE_DURABILITY must keep the same four-entry order as the
        // Type enum; another entry would go out of bounds.
        return BASE_DURABILITY[type.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[type.ordinal()];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return equipSound;
    }

    @Override
    public Ingredient m_6230_() {
        // The ingredient supplier first runs here, then the cached value is returned on later
        // calls.
        return repairIngredient.m_13971_();
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }

    /** The tier id (e.g. {@code reinforced_diamond}). */
    public String id() {
        return id;
    }

    /** The faction/neutral/resonant identity this piece declares. */
    public ArmorAlignment alignment() {
        return alignment;
    }

    /** The piece rarity. */
    public Rarity rarity() {
        return rarity;
    }

    /** Whether this tier's items are fire resistant. */
    public boolean isFireResistant() {
        return fireResistant;
    }

    /** Whether this tier's kit is animated. */
    public boolean isAnimated() {
        return animated;
    }

    /** Whether this tier is the heavy line (carries {@link #HEAVY_MOVEMENT_PENALTY}). */
    public boolean isHeavy() {
        // Checks the passive value, not HEAVY_MOVEMENT_PENALTY, so the heavy line stays defined by
        // its records carrying a negative factor.
        return passives.movementSpeedFactor() < 0.0;
    }

    /**
     * The per-piece passive <em>as delivered</em> to a wearer in {@code state}. Fixed tiers ignore the
     * state; Eclipse resolves to its Light, Dark or balanced record. A {@code null} state is treated as
     * {@link DualityStateResolver.ResonantState#BALANCED}.
     */
    @Nonnull
    public DualityArmorPassives passives(@Nullable DualityStateResolver.ResonantState state) {
        // Fixed tiers return the same record for any state, null included.
        if (this != ECLIPSE) {
            return passives;
        }
        DualityStateResolver.ResonantState resolved = state == null
                ? DualityStateResolver.ResonantState.BALANCED : state;
        // The switch covers all three states with no default, so adding a ResonantState constant
        // needs a new case here.
        return switch (resolved) {
            case LIGHT -> ECLIPSE_LIGHT;
            case DARK -> ECLIPSE_DARK;
            case BALANCED -> ECLIPSE_BALANCED;
        };
    }

    /** Sum of the four pieces' defense values. */
    public int totalDefense() {
        // Sums the raw array; for ECLIPSE, 12 + 24 + 16 + 12 = 64.
        return defense[0] + defense[1] + defense[2] + defense[3];
    }

    /** Returns the tier with the given id, or {@code null} when unknown. */
    @Nullable
    public static DualityArmorTier byId(@Nullable String id) {
        if (id == null) {
            return null;
        }
        // A linear scan over the few constants, matched against the bare id without the "duality:"
        // prefix.
        for (DualityArmorTier tier : values()) {
            if (tier.id.equals(id)) {
                return tier;
            }
        }
        return null;
    }
}
