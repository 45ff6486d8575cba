package com.rallavel.duality.element.skill.loader;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data Transfer Object representing an area field or linger persistent ticking area
 */
@SuppressWarnings("unused")
public record FieldJson(
    @SerializedName("duration_ticks") Integer durationTicks,
    @SerializedName("interval_ticks") Integer intervalTicks,
    Double radius,
    List<EffectJson> effects
) {}
