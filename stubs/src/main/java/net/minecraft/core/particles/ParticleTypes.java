// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the used vanilla particle types, registered by minecraft: id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame");
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame");
    public static final SimpleParticleType f_123746_ = register("soul");
    public static final SimpleParticleType f_123747_ = register("flash");
    public static final SimpleParticleType f_123748_ = register("happy_villager");
    public static final SimpleParticleType f_123749_ = register("composter");
    public static final SimpleParticleType f_123750_ = register("heart");
    public static final SimpleParticleType f_123751_ = register("instant_effect");
    public static final SimpleParticleType f_123753_ = register("item_slime");
    public static final SimpleParticleType f_123754_ = register("item_snowball");
    public static final SimpleParticleType f_123755_ = register("large_smoke");
    public static final SimpleParticleType f_123756_ = register("lava");
    public static final SimpleParticleType f_123757_ = register("mycelium");
    public static final SimpleParticleType f_123758_ = register("note");
    public static final SimpleParticleType f_123759_ = register("poof");
    public static final SimpleParticleType f_123760_ = register("portal");
    public static final SimpleParticleType f_123761_ = register("rain");
    public static final SimpleParticleType f_123762_ = register("smoke");
    public static final SimpleParticleType f_123765_ = register("squid_ink");
    public static final SimpleParticleType f_123766_ = register("sweep_attack");
    public static final SimpleParticleType f_123767_ = register("totem_of_undying");
    public static final SimpleParticleType f_123769_ = register("splash");
    public static final SimpleParticleType f_123771_ = register("witch");
    public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke");
    public static final SimpleParticleType f_123783_ = register("ash");
    public static final SimpleParticleType f_123784_ = register("crimson_spore");
    public static final SimpleParticleType f_123789_ = register("reverse_portal");
    public static final SimpleParticleType f_123790_ = register("white_ash");
    public static final SimpleParticleType f_123795_ = register("bubble");
    public static final SimpleParticleType f_123796_ = register("cloud");
    public static final SimpleParticleType f_123797_ = register("crit");
    public static final SimpleParticleType f_123798_ = register("damage_indicator");
    public static final SimpleParticleType f_123799_ = register("dragon_breath");
    public static final SimpleParticleType f_123803_ = register("dripping_water");
    public static final SimpleParticleType f_123804_ = register("falling_water");
    public static final SimpleParticleType f_123808_ = register("enchanted_hit");
    public static final SimpleParticleType f_123809_ = register("enchant");
    public static final SimpleParticleType f_123810_ = register("end_rod");
    public static final SimpleParticleType f_123811_ = register("entity_effect");
    public static final SimpleParticleType f_123812_ = register("explosion_emitter");
    public static final SimpleParticleType f_123813_ = register("explosion");
    public static final SimpleParticleType f_123815_ = register("firework");
    public static final SimpleParticleType f_175821_ = register("snowflake");
    public static final SimpleParticleType f_175826_ = register("wax_on");
    public static final SimpleParticleType f_175827_ = register("glow");
    public static final SimpleParticleType f_175829_ = register("scrape");
    public static final SimpleParticleType f_175830_ = register("electric_spark");
    public static final SimpleParticleType f_175832_ = register("spore_blossom_air");
    public static final SimpleParticleType f_175833_ = register("falling_spore_blossom");
    public static final SimpleParticleType f_175834_ = register("dripping_dripstone_lava");
    public static final SimpleParticleType f_235898_ = register("sculk_soul");
    public static final SimpleParticleType f_235900_ = register("sculk_charge_pop");

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name) {
        // Built without the limit-override flag that the game's register passes to each
        // SimpleParticleType.
        SimpleParticleType type = new SimpleParticleType();
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
