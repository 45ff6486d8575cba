// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, attributes, effects, equipment, item use, hurt/heal/die with Forge events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

/**
 * Unlike the game, movement here has no gravity or block collision. None of the Forge effect,
 * equipment-change, knockback or item-use events are posted.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The stacks whose attribute modifiers are applied now, by slot. */
    private final Map<EquipmentSlot, ItemStack> appliedEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private float yHeadRot;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.f_22278_, Attributes.f_22279_,
                Attributes.f_22284_, Attributes.f_22285_}) {
            attributes.put(a, new AttributeInstance(a));
        }
        type.defaultAttributes.forEach((a, value) ->
                attributes.computeIfAbsent(a, AttributeInstance::new).m_22100_(value));
        this.health = m_21233_();
    }

    // ---- health and attributes ----

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) attributes.get(Attributes.f_22276_).m_22135_();
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public MobType m_6336_() {
        return m_6095_().mobType();
    }

    public boolean m_21222_() {
        return m_6336_() == MobType.f_21641_;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** Heals through LivingHealEvent; the dead are not healed. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() > 0.0F && health > 0.0F) m_21153_(health + event.getAmount());
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        // The game first checks canBeAffected and applies the effect's attribute modifiers.
        // Neither happens here, so any effect is accepted and changes no attribute.
        MobEffectInstance existing = activeEffects.get(effect.m_19544_());
        if (existing == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return existing.m_19558_(effect);
    }

    public java.util.Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    // ---- equipment and held items ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** The break animation is only drawn on clients; nothing to do here. */
    public void m_21190_(InteractionHand hand) {
    }

    /** A slot whose stack changed swaps the old stack's attribute modifiers for the new one's. */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = appliedEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (old == now) continue;
            // Stacks are compared by identity, while the game compares their contents. Here a new
            // but equal stack in a slot still swaps modifiers.
            if (!old.m_41619_()) old.m_41720_().getAttributeModifiers(slot, old).forEach((attribute, modifier) -> {
                AttributeInstance instance = attributes.get(attribute);
                if (instance != null) instance.m_22120_(modifier.m_22209_());
            });
            if (!now.m_41619_()) now.m_41720_().getAttributeModifiers(slot, now).forEach((attribute, modifier) -> {
                AttributeInstance instance = attributes.get(attribute);
                if (instance != null) {
                    instance.m_22120_(modifier.m_22209_());
                    instance.m_22125_(modifier);
                }
            });
            appliedEquipment.put(slot, now);
        }
    }

    // ---- using items (bows, shields) ----

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
        usedHand = hand;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public int m_21212_() {
        return useItemRemaining;
    }

    public InteractionHand m_7655_() {
        return usedHand;
    }

    /** Lets go of the used item: the item's release (a bow shot) runs with the ticks left. */
    public void m_5810_() {
        if (!useItem.m_41619_()) {
            ItemStack stack = useItem;
            int remaining = useItemRemaining;
            stopUsingItem();
            stack.m_41720_().m_5551_(stack, m_9236_(), this, remaining);
        }
    }

    private void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public boolean m_21254_() {
        return m_6117_() && useItem.m_41720_().m_6164_(useItem) == UseAnim.BLOCK
                && useItem.m_41720_().m_8105_(useItem) - useItemRemaining >= 5;
    }

    private void updateUsingItem() {
        if (useItem.m_41619_()) return;
        if (m_21120_(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        // Reaching zero only stops the use. Unlike the game, the item's finishUsingItem (eating,
        // drinking) never runs.
        if (--useItemRemaining <= 0) stopUsingItem();
    }

    // ---- combat ----

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }

    public void m_6598_(Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = 100;
    }

    public LivingEntity m_21232_() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    /** Pushes away from (x, z) by strength, reduced by knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - attributes.get(Attributes.f_22278_).m_22135_();
        if (strength <= 0.0) return;
        f_19864_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20256_(new Vec3(motion.f_82479_ / 2.0 - push.f_82479_,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_));
    }

    public boolean m_142582_(Entity other) {
        // Blocks never obstruct here. The game also ray-casts between the eyes, while this only
        // compares the level and a 128-block distance.
        return other.m_9236_() == m_9236_() && m_146892_().m_82557_(other.m_146892_()) < 128.0 * 128.0;
    }

    /**
     * randomTeleport: moves down from the spot to the first block that blocks motion and stands on it; with no ground
     * below, or with a block or liquid where the body would be, it fails and the entity stays where it was.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        Level level = m_9236_();
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        while (pos.m_123342_() > level.m_141937_() && !level.m_8055_(pos.m_7495_()).getBlock().collides) {
            pos = pos.m_7495_();
            y--;
        }
        if (pos.m_123342_() <= level.m_141937_()) return false;
        double half = m_20205_() / 2.0;
        for (int bx = (int) Math.floor(x - half); bx <= (int) Math.floor(x + half); bx++) {
            for (int by = pos.m_123342_(); by < y + m_20206_(); by++) {
                for (int bz = (int) Math.floor(z - half); bz <= (int) Math.floor(z + half); bz++) {
                    Block block = level.m_8055_(new BlockPos(bx, by, bz)).getBlock();
                    if (block.collides || block == Blocks.f_49990_ || block == Blocks.f_49991_) return false;
                }
            }
        }
        m_6021_(x, y, z);
        return true;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Hurt: LivingAttackEvent, shield, invulnerability frames, then actuallyHurt; dies at 0 health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Unlike the game, Fire Resistance does not cancel fire damage here.
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        boolean blocked = false;
        if (amount > 0.0F && isBlockedByShield(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                amount -= block.getBlockedDamage();
                blocked = amount <= 0.0F;
                amount = Math.max(0.0F, amount);
            }
        }
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) m_6598_(player);
        if (fresh && !blocked && attacker != null) {
            f_19864_ = true;
            m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        // The game first tries a Totem of Undying before dying; this stub has no totem check.
        if (m_21224_()) m_6667_(source);
        return !blocked;
    }

    private boolean isBlockedByShield(DamageSource source) {
        Entity from = source.m_7640_();
        if (!m_21254_() || from == null) return false;
        Vec3 toSource = from.m_20182_().m_82546_(m_20182_());
        Vec3 flat = new Vec3(toSource.f_82479_, 0.0, toSource.f_82481_).m_82541_();
        return flat.m_82526_(m_20154_()) > 0.0;
    }

    /** LivingHurtEvent, armor, Resistance, absorption, LivingDamageEvent, then health goes down. */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        // Unlike the game, armor takes no durability loss and protection enchantments give no
        // further reduction.
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            float armor = (float) attributes.get(Attributes.f_22284_).m_22135_();
            float toughness = (float) attributes.get(Attributes.f_22285_).m_22135_();
            float reduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
            amount *= 1.0F - reduction / 25.0F;
        }
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        if (resistance != null) {
            // The game skips this for damage tagged to bypass effects or resistance; here
            // Resistance always applies.
            amount *= Math.max(0.0F, 1.0F - (resistance.m_19564_() + 1) * 0.2F);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0.0F) m_21153_(health - amount);
    }

    /** Death: LivingDeathEvent, drops (LivingDropsEvent), experience, then removal (players stay). */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        // The game also rolls the entity's loot table and spawns experience orbs. Here drops come
        // only from dropEquipment, and experience is only an event.
        if (!m_9236_().m_5776_()) {
            boolean recentlyHit = lastHurtByPlayerTime > 0;
            startCapturingDrops();
            dropEquipment();
            List<ItemEntity> drops = capturedDrops;
            capturedDrops = null;
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
                for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
            }
            if (recentlyHit && m_213860_() > 0) {
                MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, m_213860_()));
            }
        }
        // The game keeps the body for a 20-tick death animation before removing it; here removal
        // is immediate.
        if (!(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    /** dropEquipment: what the dying entity carries drops with its loot (a player's whole inventory). */
    protected void dropEquipment() {
    }

    public int m_213860_() {
        return 0;
    }

    // ---- ticking ----

    /** LivingTickEvent (cancel skips the tick), base tick, effects, item use, motion with drag. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        tickEffects();
        detectEquipmentUpdates();
        updateUsingItem();
        Vec3 motion = m_20184_();
        if (motion.m_82556_() > 1.0E-6) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            m_20256_(motion.m_82490_(0.6));
        } else if (motion.m_82556_() > 0.0) {
            m_20256_(Vec3.f_82478_);
        }
    }

    private void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (!effect.m_19552_(this, () -> { })) activeEffects.remove(effect.m_19544_(), effect);
        }
    }
}
