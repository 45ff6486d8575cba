package com.rallavel.duality.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Weapon auto-targeting helpers.
 *
 * <p>Answers whether an entity in front of the player is one they could
 * meaningfully strike, and what kind of entity it is, so the hostile / ally
 * rules stay defined in one place.
 */
public final class WeaponTargeting {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private WeaponTargeting() {}

    /**
     * Hostile: a living, non-spectator entity that is not an armor stand, a
     * player, a villager, a golem, a tame pet, a tamed horse, the wielder, or
     * allied with the wielder.
     */
    public static boolean isHostile(@Nullable Player wielder, @Nullable Entity candidate) {
        // A null candidate fails this instanceof test, so null is never hostile.
        if (!(candidate instanceof LivingEntity living)) return false;
        if (!living.m_6084_() || living.m_5833_()) return false;
        if (living instanceof ArmorStand) return false;
        if (living instanceof Player) return false;                 // players
        if (living instanceof AbstractVillager) return false;       // villagers
        if (living instanceof IronGolem || living instanceof SnowGolem) return false;
        // Untamed tamable animals such as wild wolves fall through and can still count as hostile.
        if (living instanceof TamableAnimal tame && tame.m_21824_()) return false; // tame pets
        if (living instanceof AbstractHorse horse && horse.m_30614_()) return false; // tamed horses
        // With no wielder, only the wielder-specific exclusions are skipped; every type rule above
        // still applies.
        if (wielder != null) {
            if (living == wielder) return false;
            // Alliance is checked both ways because isAlliedTo need not be symmetric between two
            // entities.
            if (living.m_7307_(wielder) || wielder.m_7307_(living)) return false;
        }
        return true;
    }

    /**
     * Ally: something the wielder must never lean toward – other players, the
     * wielder's own tames, tamed horses, and anything allied with the wielder.
     */
    public static boolean isAlly(@Nullable Player wielder, @Nullable Entity candidate) {
        // Allies are defined relative to a wielder, so a null wielder has none.
        if (wielder == null) return false;
        if (!(candidate instanceof LivingEntity living)) return false;
        // Dead or spectating entities and the wielder itself are neither ally nor hostile.
        if (!living.m_6084_() || living == wielder || living.m_5833_()) return false;
        if (living instanceof Player) return true;
        // Only tames owned by this wielder count; another player's tame falls through to the
        // alliance check.
        if (living instanceof TamableAnimal tame && tame.m_21824_() && tame.m_269323_() == wielder) return true;
        // Any tamed horse counts, whoever tamed it, which differs from the owner check on pets.
        if (living instanceof AbstractHorse horse && horse.m_30614_()) return true;
        return living.m_7307_(wielder);
    }

    /**
     * Auto-targeting proper: hostile, and either an {@link Enemy}, an angry
     * {@code NeutralMob}, or a mob that currently has a target. Non-hostile
     * entities are never targetable.
     */
    public static boolean isAutoTargetable(@Nullable Player wielder, @Nullable Entity candidate) {
        // Hostility is a precondition, so players, villagers, golems and tames are never returned
        // here even when angry or targeting something.
        if (!isHostile(wielder, candidate)) return false;
        if (candidate instanceof Enemy) return true;
        if (candidate instanceof NeutralMob neutral && neutral.m_21660_()) return true;
        // Covers passive-type mobs that have picked a target without being an Enemy or angry
        // NeutralMob.
        if (candidate instanceof Mob mob && mob.m_5448_() != null) return true;
        return false;
    }

    /**
     * True iff {@code candidate}'s centre falls inside a cone of the wielder's
     * look vector, at least {@code cosThreshold} in cosine (e.g. 0.94 ≈ a 20°
     * half-angle).
     */
    public static boolean isInLookCone(Player wielder, Entity candidate, double cosThreshold) {
        // The look vector is normalized so the dot product below is a pure cosine.
        Vec3 look = wielder.m_20154_().m_82541_();
        // Measured from the eye to the bounding-box centre, so tall targets aim at their middle,
        // not their feet.
        Vec3 toward = candidate.m_20191_().m_82399_().m_82546_(wielder.m_146892_());
        double length = toward.m_82553_();
        // Below this length the direction is undefined and dividing would blow up, so
        // near-coincident targets pass.
        if (length < 1.0e-4) return true; // directly adjacent – always aligned
        // Example: cosThreshold 0.94 accepts roughly 20 degrees either side of the look direction.
        return look.m_82526_(toward.m_82490_(1.0 / length)) >= cosThreshold;
    }
}
