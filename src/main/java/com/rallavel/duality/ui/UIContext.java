package com.rallavel.duality.ui;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.encounter.EncounterContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Immutable builder-driven context object passed when requesting UI events.
 * All fields are optional — populate only what is relevant to the call.
 */
public class UIContext {

    private final Player player;
    private final BossContext boss;
    private final CombatProfile combatProfile;
    private final EncounterContext encounter;
    private final ResourceLocation presence;
    private final ResourceLocation balance;
    private final ResourceLocation worldEvent;
    private final ResourceLocation loot;
    private final ResourceLocation codex;
    private final BlockPos position;
    private final Map<String, Object> metadata;

    /**
     * Every field is copied from the builder, so later builder changes do not affect this
     * instance.
     */
    private UIContext(Builder builder) {
        this.player = builder.player;
        this.boss = builder.boss;
        this.combatProfile = builder.combatProfile;
        this.encounter = builder.encounter;
        this.presence = builder.presence;
        this.balance = builder.balance;
        this.worldEvent = builder.worldEvent;
        this.loot = builder.loot;
        this.codex = builder.codex;
        this.position = builder.position;
        // Metadata is copied and wrapped read-only, so neither the builder nor callers can change
        // it after build().
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    /** The player initiating the UI request. */
    public Player getPlayer() { return player; }

    /** Active boss context at the time of the request. */
    public BossContext getBoss() { return boss; }

    /** Player combat profile at the time of the request. */
    public CombatProfile getCombatProfile() { return combatProfile; }

    /** Active encounter state. */
    public EncounterContext getEncounter() { return encounter; }

    /** Active presence ID if relevant. */
    public ResourceLocation getPresence() { return presence; }

    /** Active balance context ID if relevant. */
    public ResourceLocation getBalance() { return balance; }

    /** Active world event ID if relevant. */
    public ResourceLocation getWorldEvent() { return worldEvent; }

    /** Loot UI input reference if relevant. */
    public ResourceLocation getLoot() { return loot; }

    /** Codex chapter ID if relevant. */
    public ResourceLocation getCodex() { return codex; }

    /** World position context for the request. */
    public BlockPos getPosition() { return position; }

    /** Returns the metadata value for the key if it is of the given type, otherwise null. */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        // A missing key, a null value and a value of the wrong type all give null, so callers
        // cannot tell them apart.
        Object value = metadata.get(key);
        // isInstance is false for null, and a subtype value passes, so asking for Object.class
        // returns any non-null entry.
        return type.isInstance(value) ? (T) value : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    // =========================================================================
    // >>> BUILDER
    // =========================================================================

    public static class Builder {
        /**
         * Unset fields stay null; build() accepts any combination.
         */
        private Player player;
        private BossContext boss;
        private CombatProfile combatProfile;
        private EncounterContext encounter;
        private ResourceLocation presence;
        private ResourceLocation balance;
        private ResourceLocation worldEvent;
        private ResourceLocation loot;
        private ResourceLocation codex;
        private BlockPos position;
        /**
         * Reused across build() calls; each built context takes its own copy.
         */
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder player(Player player) { this.player = player; return this; }
        public Builder boss(BossContext boss) { this.boss = boss; return this; }
        public Builder combatProfile(CombatProfile p) { this.combatProfile = p; return this; }
        public Builder encounter(EncounterContext e) { this.encounter = e; return this; }
        public Builder presence(ResourceLocation id) { this.presence = id; return this; }
        public Builder balance(ResourceLocation id) { this.balance = id; return this; }
        public Builder worldEvent(ResourceLocation id) { this.worldEvent = id; return this; }
        public Builder loot(ResourceLocation id) { this.loot = id; return this; }
        public Builder codex(ResourceLocation id) { this.codex = id; return this; }
        public Builder position(BlockPos pos) { this.position = pos; return this; }
        /**
         * Putting the same key again replaces the value; null values are stored as-is.
         */
        public Builder putMetadata(String key, Object value) { metadata.put(key, value); return this; }

        /**
         * A builder can be built several times; each call makes an independent snapshot.
         */
        public UIContext build() {
            return new UIContext(this);
        }
    }
}
