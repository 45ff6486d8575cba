// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with a count, an NBT tag and damage taken.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    /** EMPTY. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    /**
     * Damage lives in this field, not in the tag's Damage key as in Minecraft.
     */
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem: AIR for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(Item). */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** getMaxStackSize. */
    public int m_41741_() {
        return m_41720_().maxStackSize;
    }

    /** setCount. */
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    /** shrink. */
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    /** copy: a separate stack with the same item, count, damage and a deep copy of the tag. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.damage = damage;
        return copy;
    }

    /** getTag: may be null. */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** isEnchanted: the tag holds a non-empty Enchantments list. */
    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    /**
     * hurtAndBreak: adds damage to a damageable item (not for creative players); when it reaches the
     * durability the stack loses one item, its damage resets and onBroken runs.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41619_() || item.maxDamage <= 0 || amount <= 0) return;
        // Unlike Minecraft, Unbreaking is ignored and client-side stacks take damage too.
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        damage += amount;
        if (damage >= item.maxDamage) {
            onBroken.accept(entity);
            m_41774_(1);
            damage = 0;
        }
    }

    /** getHoverName: the item's name for this stack. */
    public Component m_41786_() {
        return m_41720_().m_7626_(this);
    }

    /** getTooltipLines: the name, then the item's own tooltip lines. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        // Minecraft adds enchantment and attribute lines too.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        return lines;
    }

    /** getUseDuration. */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    /** use: the item's right-click behaviour for this stack. */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** hurtEnemy: the item's reaction to its holder hitting target. */
    public void m_41640_(LivingEntity target, Player attacker) {
        m_41720_().m_7579_(this, target, attacker);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
