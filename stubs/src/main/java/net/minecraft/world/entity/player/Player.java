// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with inventory, abilities, cooldowns, melee attack and chat output.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    /** The client copy of a player looks at the same inventory as its server player (one process). */
    protected void shareInventory(Player other) {
        this.inventory = other.inventory;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    @Override
    public String m_6302_() {
        return name;
    }

    /**
     * Prints to standard output; the game's server player sends it to the client.
     */
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.offhand[0];
            default -> inventory.armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()];
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items[inventory.f_35977_] = stack;
            case OFFHAND -> inventory.offhand[0] = stack;
            default -> inventory.armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()] = stack;
        }
    }

    /** Ammo for a bow: arrows in either hand first, then the first arrows in the inventory. */
    public ItemStack m_6298_(ItemStack weapon) {
        // Only BowItem counts here; the game accepts any ProjectileWeaponItem, such as crossbows.
        if (!(weapon.m_41720_() instanceof BowItem)) return ItemStack.f_41583_;
        if (m_21206_().m_41720_() instanceof ArrowItem) return m_21206_();
        if (m_21205_().m_41720_() instanceof ArrowItem) return m_21205_();
        for (ItemStack stack : inventory.items) {
            if (stack.m_41720_() instanceof ArrowItem) return stack;
        }
        // Creative players get no fallback arrow here, unlike the game.
        return ItemStack.f_41583_;
    }

    /** Throws the stack from the eyes in the look direction. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored and no Forge ItemTossEvent is posted; the game sets the
        // thrower and lets that event cancel the toss.
        if (stack.m_41619_()) return null;
        Vec3 eye = m_146892_();
        ItemEntity drop = new ItemEntity(m_9236_(), eye.f_82479_, eye.f_82480_ - 0.3, eye.f_82481_, stack);
        drop.m_32060_();
        drop.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(drop);
        return drop;
    }

    /** On death the whole inventory drops (the keepInventory rule is not stood in for). */
    @Override
    protected void dropEquipment() {
        for (ItemStack[] part : new ItemStack[][] {inventory.items, inventory.armor, inventory.offhand}) {
            for (int i = 0; i < part.length; i++) {
                m_19983_(part[i]);
                part[i] = ItemStack.f_41583_;
            }
        }
    }

    /** Melee: AttackEntityEvent, then attack-damage hit with the held item's hurtEnemy. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.m_6097_()) return;
        // Only the raw attack-damage value is dealt; the game adds enchantment bonus, cooldown
        // scaling, critical hits, sweeping and knockback.
        float damage = (float) m_21051_(Attributes.f_22281_).m_22135_();
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living) {
            ItemStack held = m_21205_();
            if (!held.m_41619_()) held.m_41640_(living, this);
        }
    }

    /** PlayerTickEvent START, the living tick, cooldowns, item pickup, PlayerTickEvent END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().m_5776_() && m_6084_()) {
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82400_(1.0), e -> e.m_6084_())) {
                item.m_6123_(this);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
