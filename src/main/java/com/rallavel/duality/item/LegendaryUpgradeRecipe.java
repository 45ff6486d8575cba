package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModItems;
import com.rallavel.duality.registry.ModRecipeSerializers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Staged-upgrade recipe for the Legendary weapons: one shapeless grid holding the weapon at its
 * current stage (read from its NBT) plus the materials, returning the weapon advanced a stage with
 * its {@code DualityStage} bumped.
 *
 * <p>Paths (matched order-independently, the first whose materials match EXACTLY wins): Eclipse
 * Blade 1 -> 2 (holy OR unholy, chosen by the materials), Eclipse Blade 2 -> 3, Aethernox Bow
 * 1 -> 2, Aethernox Bow 2 -> 3.
 */
public final class LegendaryUpgradeRecipe extends CustomRecipe {
    /** One upgrade edge: this weapon at this stage (and branch) + this much material in. */
    private record Step(Item weapon, int fromStage, @Nullable String fromBranch,
                        int toStage, @Nullable String toBranch, Map<Item, Integer> cost) {}

    /**
     * The list is built lazily because the registry items it references exist only after
     * registration. The field is volatile, so another thread sees a fully built, immutable list; a
     * race at worst builds it twice with equal contents.
     */
    private static volatile List<Step> steps;

    public LegendaryUpgradeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Matching and assembling share one scan, so a grid that matches always yields the same
        // stack.
        return !findUpgrade(container).m_41619_();
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        return findUpgrade(container);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Smallest real path: 1 weapon + 3 stacks of materials.
        return width * height >= 4;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.LEGENDARY_UPGRADE.get();
    }

    /** The upgraded weapon for this exact grid, or {@link ItemStack#f_41583_} when none matches. */
    private static ItemStack findUpgrade(CraftingContainer container) {
        ItemStack weapon = ItemStack.f_41583_;
        Map<Item, Integer> materials = new HashMap<>();
        // Each occupied slot counts as one material, whatever its stack size. The map therefore
        // counts slots, not items, and a cost of 2 means two slots.
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_41720_() instanceof EclipseBladeItem || stack.m_41720_() instanceof AethernoxBowItem) {
                if (!weapon.m_41619_()) {
                    // A second weapon in the grid rejects the recipe outright, rather than picking
                    // one of them.
                    return ItemStack.f_41583_; // two weapons: not this recipe
                }
                weapon = stack;
            } else {
                materials.merge(stack.m_41720_(), 1, Integer::sum);
            }
        }
        if (weapon.m_41619_() || materials.isEmpty()) {
            return ItemStack.f_41583_;
        }
        int stage = LegendaryStage.of(weapon);
        String branch = LegendaryStage.branchOf(weapon);
        for (Step step : steps()) {
            // The item comparison is by identity, which is valid because registry items are
            // singletons.
            if (step.weapon() != weapon.m_41720_() || step.fromStage() != stage) {
                continue;
            }
            // A null fromBranch matches any branch, including none.
            if (step.fromBranch() != null && !step.fromBranch().equals(branch)) {
                continue;
            }
            // The map must be equal, not just contain the cost, so any extra or missing material
            // fails this step. The two Blade base steps share no materials, so at most one of them
            // can match.
            if (step.cost().equals(materials)) {
                return LegendaryStage.upgrade(weapon, step.toStage(),
                    step.toBranch() != null ? step.toBranch() : branch);
            }
        }
        return ItemStack.f_41583_;
    }

    private static List<Step> steps() {
        List<Step> local = steps;
        if (local != null) {
            return local;
        }
        Item blade = ModItems.ECLIPSE_BLADE.get();
        Item bow = ModItems.AETHERNOX_BOW.get();
        local = new ArrayList<>(5);
        // Eclipse Blade BASE -> ADVANCED: holy OR unholy, chosen by the materials.
        local.add(new Step(blade, LegendaryStage.STAGE_BASE, null,
            LegendaryStage.STAGE_ADVANCED, LegendaryStage.BRANCH_HOLY, Map.of(
                ModItems.DIVINE_CORE.get(), 1, ModItems.CELESTIAL_INGOT.get(), 1,
                ModItems.DRAGON_SOUL.get(), 1)));
        local.add(new Step(blade, LegendaryStage.STAGE_BASE, null,
            LegendaryStage.STAGE_ADVANCED, LegendaryStage.BRANCH_UNHOLY, Map.of(
                ModItems.CORRUPTED_CORE.get(), 1, ModItems.VOID_SHARD.get(), 1,
                ModItems.WITHERED_HEART.get(), 1)));
        // Eclipse Blade ADVANCED -> ABSOLUTE (the branch survives).
        local.add(new Step(blade, LegendaryStage.STAGE_ADVANCED, null,
            LegendaryStage.STAGE_ABSOLUTE, null, Map.of(
                ModItems.ABYSSAL_FORGE_CORE.get(), 1, ModItems.PRISMATIC_GEM.get(), 2,
                ModItems.GREATER_ESSENCE.get(), 1)));
        // Aethernox Bow BASE -> ADVANCED -> ABSOLUTE.
        local.add(new Step(bow, LegendaryStage.STAGE_BASE, null,
            LegendaryStage.STAGE_ADVANCED, null, Map.of(
                ModItems.AETHERIC_WEAVE.get(), 2, ModItems.CELESTIAL_INGOT.get(), 1,
                ModItems.CHRONO_FRAGMENT.get(), 2)));
        local.add(new Step(bow, LegendaryStage.STAGE_ADVANCED, null,
            LegendaryStage.STAGE_ABSOLUTE, null, Map.of(
                ModItems.ABYSSAL_FORGE_CORE.get(), 1, ModItems.DRAGON_SOUL.get(), 1,
                ModItems.PRISMATIC_GEM.get(), 1)));
        // The list is frozen before publishing, so readers cannot modify the shared list.
        local = List.copyOf(local);
        steps = local;
        return local;
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // The cast assumes the crafting menu always hands a CraftingContainer to this recipe type.
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
