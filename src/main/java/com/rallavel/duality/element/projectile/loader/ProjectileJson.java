package com.rallavel.duality.element.projectile.loader;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Raw JSON data for projectile definitions.
 *
 * Can be used with datapack files stored at:
 *   data/<namespace>/duality/projectiles/<name>.json
 *
 * Example:
 * {
 *   "id": "duality:wind_blade",
 *   "display_name": "Wind Blade",
 *   "speed": 2.0,
 *   "gravity": 0.01,
 *   "drag": 0.005,
 *   "lifetime": 80,
 *   "hitboxSize": 0.6,
 *   "pierce": 1,
 *   "ricochet": 2,
 *   "homingStrength": 0.05,
 *   "movementType": "NORMAL",
 *   "trailParticle": "duality:air_trail",
 *   "impactParticle": "duality:wind_slash",
 *   "travelSound": "duality:element.wind.cast",
 *   "impactSound": "duality:element.wind.impact",
 *   "renderType": "MODEL_3D",
 *   "tags": ["wind", "melee_scale"]
 * }
 */
public record ProjectileJson(
        String id,

        @SerializedName("display_name")
        String displayName,

        Double speed,
        Double gravity,
        Double drag,

        Integer lifetime,

        @SerializedName("hitboxSize")
        Float hitboxSize,

        Integer pierce,
        Integer ricochet,

        @SerializedName("homingStrength")
        Double homingStrength,

        @SerializedName("movementType")
        String movementType,

        @SerializedName("trailParticle")
        String trailParticle,

        @SerializedName("impactParticle")
        String impactParticle,

        @SerializedName("travelSound")
        String travelSound,

        @SerializedName("impactSound")
        String impactSound,

        @SerializedName("renderType")
        String renderType,

        List<String> tags
) {}
