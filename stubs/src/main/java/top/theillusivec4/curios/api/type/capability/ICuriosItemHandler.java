// Stand-in for Curios' ICuriosItemHandler: an entity's curios inventory (slot id -> stacks) with equip/unequip.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.Multimap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class ICuriosItemHandler {
    /** The slot types every entity gets, with their sizes (Curios' usual set; the charm bar uses the first two charm slots). */
    private static final Map<String, Integer> SLOT_TYPES = Map.of(
            "charm", 3, "ring", 2, "necklace", 1, "belt", 1, "head", 1, "back", 1, "body", 1, "bracelet", 1,
            "hands", 1, "curio", 1);

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        SLOT_TYPES.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(e -> curios.put(e.getKey(), new ICurioStacksHandler(e.getValue())));
    }

    public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(curios); }

    public List<SlotResult> findCurios(Item item) {
        List<SlotResult> found = new ArrayList<>();
        curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.m_41619_() && stack.m_41720_() == item) found.add(new SlotResult(new SlotContext(id, wearer, i), stack));
            }
        });
        return found;
    }

    /** Launcher hook (the `equip` verb): puts the stack in the first free slot of the type; false if refused. */
    public boolean equip(String slotId, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(slotId);
        if (handler == null || stack.m_41619_()) return false;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStacks().getStackInSlot(i).m_41619_()) continue;
            SlotContext ctx = new SlotContext(slotId, wearer, i);
            if (stack.m_41720_() instanceof ICurioItem curio && !curio.canEquip(ctx, stack)) return false;
            setStack(ctx, stack);
            return true;
        }
        return false;
    }

    /** Launcher hook: empties the slot if the item there allows it; false if refused or already empty. */
    public boolean unequip(String slotId, int index) {
        ICurioStacksHandler handler = curios.get(slotId);
        if (handler == null || index < 0 || index >= handler.getSlots()) return false;
        ItemStack current = handler.getStacks().getStackInSlot(index);
        SlotContext ctx = new SlotContext(slotId, wearer, index);
        if (current.m_41619_() || (current.m_41720_() instanceof ICurioItem curio && !curio.canUnequip(ctx, current))) return false;
        setStack(ctx, ItemStack.f_41583_);
        return true;
    }

    /** On death: each curio goes by its drop rule (DEFAULT drops, as without keepInventory); kept ones stay in their slot. */
    public void dropOnDeath(DamageSource source, int lootingLevel, boolean recentlyHit, Collection<ItemEntity> drops) {
        curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                ICurio.DropRule rule = stack.m_41720_() instanceof ICurioItem curio
                        ? curio.getDropRule(new SlotContext(id, wearer, i), source, lootingLevel, recentlyHit, stack)
                        : ICurio.DropRule.DEFAULT;
                if (rule == ICurio.DropRule.ALWAYS_KEEP) continue;
                if (rule != ICurio.DropRule.DESTROY) {
                    drops.add(new ItemEntity(wearer.m_9236_(), wearer.m_20185_(), wearer.m_20186_(), wearer.m_20189_(), stack));
                }
                handler.getStacks().setStackInSlot(i, ItemStack.f_41583_);
            }
        });
    }

    /** On respawn: the new body wears what the old one kept (its modifiers applied, no equip hooks). */
    public void copyFrom(ICuriosItemHandler old) {
        old.curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                curios.get(id).getStacks().setStackInSlot(i, stack);
                if (stack.m_41720_() instanceof ICurioItem curio) {
                    SlotContext ctx = new SlotContext(id, wearer, i);
                    applyModifiers(curio.getAttributeModifiers(ctx, slotUuid(ctx), stack), true);
                }
            }
        });
    }

    private static UUID slotUuid(SlotContext ctx) {
        return UUID.nameUUIDFromBytes((ctx.identifier() + ctx.index()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void setStack(SlotContext ctx, ItemStack stack) {
        ItemStack old = curios.get(ctx.identifier()).getStacks().getStackInSlot(ctx.index());
        UUID slotUuid = slotUuid(ctx);
        if (old.m_41720_() instanceof ICurioItem oldCurio) {
            oldCurio.onUnequip(ctx, stack, old);
            applyModifiers(oldCurio.getAttributeModifiers(ctx, slotUuid, old), false);
        }
        curios.get(ctx.identifier()).getStacks().setStackInSlot(ctx.index(), stack);
        if (stack.m_41720_() instanceof ICurioItem newCurio) {
            applyModifiers(newCurio.getAttributeModifiers(ctx, slotUuid, stack), true);
            newCurio.onEquip(ctx, old, stack);
        }
        MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(wearer, ctx.identifier(), ctx.index(), old, stack));
    }

    private void applyModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = wearer.m_21051_(attribute);
            if (instance == null) return;
            instance.m_22120_(modifier.m_22209_());
            if (add) instance.m_22118_(modifier);
        });
    }
}
