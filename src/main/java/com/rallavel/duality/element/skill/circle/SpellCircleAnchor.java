package com.rallavel.duality.element.skill.circle;

import com.rallavel.duality.element.skill.ElementSkill;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The resolved anchor of a spell circle: where it sits in the
 * world, which way it faces, and how big it is.
 *
 * <p>The anchor is resolved on the logical server, in
 * {@link SpellCircleController#anchor} or as a fallback when the
 * circle is broadcast, and is sent to clients inside
 * {@code S2CSpellCirclePacket}.
 *
 * <p>It is a record of primitives and {@link Vec3} and can be
 * written to and read back from NBT.
 *
 * @param position world anchor point
 * @param yaw      caster yaw at cast time, in degrees
 * @param pitch    caster pitch at cast time, in degrees
 * @param plane    which layout family to draw
 * @param radius   in-world radius
 */
public record SpellCircleAnchor(
    @Nonnull Vec3 position,
    float yaw,
    float pitch,
    @Nonnull SpellCirclePlane plane,
    float radius
) {

    // ---------------------------------------------------------------
    // NBT field names — the exact vocabulary of {@link #toTag} /
    // {@link #fromTag}, shared so neither side drifts from the other.
    // ---------------------------------------------------------------

    // World anchor point coordinates.
    private static final String KEY_X = "x";
    /**
     * Y and Z are read back without a presence check, so a tag that has x but lacks these reads
     * them as zero.
     */
    private static final String KEY_Y = "y";
    private static final String KEY_Z = "z";
    // Caster orientation at cast time, degrees.
    private static final String KEY_YAW = "yaw";
    private static final String KEY_PITCH = "pitch";
    // Layout family, stored as a SpellCirclePlane ordinal.
    private static final String KEY_PLANE = "plane";
    /**
     * Radius is reclamped on read by the compact constructor, so an out-of-range stored value
     * cannot reach a renderer.
     */
    private static final String KEY_RADIUS = "radius";

    /** Vertical circles stand this many blocks ahead of the caster, at eye height. */
    public static final double VERTICAL_REACH = 1.75D;

    /** Vertical circle radius — tight, body-sized. */
    public static final float VERTICAL_RADIUS = 0.85F;

    /** Floor on a ground circle's radius. */
    public static final float MIN_RADIUS = 1.4F;

    /** Ceiling on any circle radius. */
    public static final float MAX_RADIUS = 16.0F;

    /** Aim distance used when the skill has no positive range. */
    private static final double DEFAULT_AIM_RANGE = 16.0D;

    /**
     * Small lift for drawing a ground circle so it does not
     * z-fight the surface it lies on.
     */
    public static final double GROUND_RENDER_LIFT = 0.06D;

    public SpellCircleAnchor {
        Objects.requireNonNull(position, "Anchor position cannot be null");
        Objects.requireNonNull(plane, "Anchor plane cannot be null");
        // Clamps every radius, vertical ones included, to 0.1..MAX_RADIUS; the ground-only
        // MIN_RADIUS floor is applied in areaRadius, not here.
        radius = Math.max(0.1F, Math.min(MAX_RADIUS, radius));
    }

    /**
     * Resolves the anchor for a freshly started cast.
     *
     * <p>Ground plane at the aim, with a {@code target}: the circle
     * sits at the target's feet. Ground plane at the aim, no
     * target: the circle sits where the caster's line of sight hits
     * a block, capped to {@link ElementSkill#getRange()}. Ground
     * plane at the caster: the circle sits at the caster's feet.
     * Vertical plane: the circle stands a short way ahead of the
     * caster, at eye height.
     *
     * @param caster live caster
     * @param skill  skill being cast (drives plane, range, radius)
     * @param target resolved target, or {@code null} if none
     * @return the resolved anchor, never {@code null}
     */
    @Nonnull
    public static SpellCircleAnchor resolve(@Nonnull LivingEntity caster,
                                            @Nonnull ElementSkill skill,
                                            @Nullable LivingEntity target) {
        Objects.requireNonNull(caster, "Caster cannot be null");
        Objects.requireNonNull(skill, "Skill cannot be null");

        // The plane comes from the skill's target mode alone; whether a target is present only
        // changes where a GROUND_AIM circle sits.
        SpellCirclePlane plane = SpellCirclePlane.forTargetMode(skill.getTargetMode());
        float yaw = caster.m_146908_();
        float pitch = caster.m_146909_();

        // The switch covers every plane without a default, so adding a SpellCirclePlane constant
        // makes this fail to compile until a case is added.
        return switch (plane) {
            case GROUND_AIM -> new SpellCircleAnchor(
                groundOrigin(caster, skill, target), yaw, pitch, plane, areaRadius(skill));
            case GROUND_CASTER -> new SpellCircleAnchor(
                caster.m_20182_(), yaw, pitch, plane, areaRadius(skill));
            case VERTICAL_AIM -> new SpellCircleAnchor(
                caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(VERTICAL_REACH)),
                yaw, pitch, plane, VERTICAL_RADIUS);
        };
    }

    /**
     * Where a ground circle goes: at a target's feet, or at the
     * aim point when there is no target.
     */
    private static Vec3 groundOrigin(@Nonnull LivingEntity caster,
                                     @Nonnull ElementSkill skill,
                                     @Nullable LivingEntity target) {
        return target != null ? target.m_20182_() : aimPoint(caster, skill);
    }

    /**
     * The point a ground circle is drawn at when there is no
     * target: where the caster is looking, stopped at the first
     * block collider, or the end of the range when nothing is hit.
     */
    private static Vec3 aimPoint(@Nonnull LivingEntity caster, @Nonnull ElementSkill skill) {
        // A zero or negative range falls back to 16 blocks rather than clipping a zero-length ray
        // at the eye.
        double range = skill.getRange() > 0.0D ? skill.getRange() : DEFAULT_AIM_RANGE;
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        // Only block colliders stop the ray; fluids are ignored, so aiming at water places the
        // circle on the bed beneath it.
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(
            eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a miss the circle sits at the far end of the ray, which may be in mid-air.
        return hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : end;
    }

    /**
     * A ground circle's radius follows the skill's authored radius;
     * when it is missing or non-positive a radius of 2 blocks is
     * used. The result is clamped to {@link #MIN_RADIUS} ..
     * {@link #MAX_RADIUS}.
     */
    private static float areaRadius(@Nonnull ElementSkill skill) {
        double authored = skill.getRadius();
        if (authored <= 0.0D) {
            authored = 2.0D;
        }
        // The authored double is clamped before narrowing to float. For example, 0.5 becomes 1.4,
        // 30 becomes 16, and a missing radius of 0 becomes 2.
        return (float) Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, authored));
    }

    /** Serialises this anchor to NBT. */
    @Nonnull
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_(KEY_X, position.f_82479_);
        tag.m_128347_(KEY_Y, position.f_82480_);
        tag.m_128347_(KEY_Z, position.f_82481_);
        tag.m_128350_(KEY_YAW, yaw);
        tag.m_128350_(KEY_PITCH, pitch);
        // The plane is stored by ordinal, so reordering SpellCirclePlane constants changes the
        // meaning of saved and sent tags.
        tag.m_128405_(KEY_PLANE, plane.ordinal());
        tag.m_128350_(KEY_RADIUS, radius);
        return tag;
    }

    /**
     * Reads an anchor back, returning {@code null} when the tag is
     * missing or lacks the position or plane.
     */
    @Nullable
    public static SpellCircleAnchor fromTag(@Nullable CompoundTag tag) {
        // Only x and plane are checked for presence; the other keys fall back to the tag's
        // defaults when absent.
        if (tag == null || !tag.m_128441_(KEY_X) || !tag.m_128441_(KEY_PLANE)) {
            return null;
        }
        return new SpellCircleAnchor(
            new Vec3(tag.m_128459_(KEY_X), tag.m_128459_(KEY_Y), tag.m_128459_(KEY_Z)),
            tag.m_128457_(KEY_YAW),
            tag.m_128457_(KEY_PITCH),
            SpellCirclePlane.byIndex(tag.m_128451_(KEY_PLANE)),
            tag.m_128457_(KEY_RADIUS));
    }
}
