// Stand-in for Curios' ICuriosItemHandler: an entity's curios inventory (slot id -> stacks), its slots and slot tags
// from the data, with equip/unequip.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Unlike Curios, where ICuriosItemHandler is an interface reached through an entity capability,
 * this is a concrete class that holds the inventory itself.
 */
public class ICuriosItemHandler {
    /** Per entity type id, its slot types and sizes; per slot id, the item ids of its tag. Read from the data at reload. */
    private static final Map<String, Map<String, Integer>> ENTITY_SLOTS = new HashMap<>();
    private static final Map<String, Set<String>> SLOT_TAGS = new HashMap<>();

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        ENTITY_SLOTS.getOrDefault(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(wearer.m_6095_())), Map.of())
                .forEach((id, size) -> curios.put(id, new ICurioStacksHandler(size)));
    }

    /**
     * Launcher hook (data reload), as Curios reads its data: data/<ns>/curios/slots/<slot>.json give sizes (1 when
     * unnamed), data/<ns>/curios/entities/*.json give entity types their slots, data/curios/tags/items/<slot>.json
     * list the items a slot takes (the tag `curio` fits every slot).
     */
    public static void reload(ResourceManager resources) {
        Map<String, Integer> sizes = new HashMap<>();
        resources.readFiles("data", "curios/slots", ".json").forEach((id, text) -> {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("size")) sizes.merge(id.m_135815_(), json.get("size").getAsInt(), Math::max);
        });
        ENTITY_SLOTS.clear();
        resources.readFiles("data", "curios/entities", ".json").values().forEach(text -> {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            json.getAsJsonArray("entities").forEach(e -> json.getAsJsonArray("slots").forEach(s -> ENTITY_SLOTS
                    .computeIfAbsent(e.getAsString(), k -> new TreeMap<>()).put(s.getAsString(), sizes.getOrDefault(s.getAsString(), 1))));
        });
        SLOT_TAGS.clear();
        resources.readFiles("data", "tags/items", ".json").forEach((id, text) -> {
            if (!id.m_135827_().equals("curios")) return;
            // Unlike vanilla tag loading, each entry is read as a plain string, so a '#' tag
            // reference is stored literally and never matches, and an object entry makes
            // getAsString throw.
            JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("values")
                    .forEach(v -> SLOT_TAGS.computeIfAbsent(id.m_135815_(), k -> new HashSet<>()).add(v.getAsString()));
        });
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

    /** Launcher hook (the `equip` verb): puts the stack in the first free slot of the type; null when done, else why not. */
    public String equip(String slotId, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(slotId);
        if (handler == null) return "no curios slot " + slotId;
        String item = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        if (!SLOT_TAGS.getOrDefault(slotId, Set.of()).contains(item) && !SLOT_TAGS.getOrDefault("curio", Set.of()).contains(item)) {
            return "not in the curios tag of slot " + slotId;
        }
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStacks().getStackInSlot(i).m_41619_()) continue;
            SlotContext ctx = new SlotContext(slotId, wearer, i);
            if (stack.m_41720_() instanceof ICurioItem curio && !curio.canEquip(ctx, stack)) return "its canEquip refuses";
            setStack(ctx, stack);
            return null;
        }
        return "no free " + slotId + " slot";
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
                // Unlike Curios, a DEFAULT stack carrying Curse of Vanishing still drops here
                // instead of being destroyed.
                if (rule != ICurio.DropRule.DESTROY) {
                    drops.add(new ItemEntity(wearer.m_9236_(), wearer.m_20185_(), wearer.m_20186_(), wearer.m_20189_(), stack));
                }
                // Clearing the slot bypasses setStack, so no onUnequip, modifier removal or
                // CurioChangeEvent happens for these stacks, whereas Curios notices the change on
                // the wearer's tick.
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

    /**
     * Unlike Curios, which detects slot changes on the wearer's tick, the hooks, attribute
     * modifiers and CurioChangeEvent all run here at once, in this order, when the stack is set.
     */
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
