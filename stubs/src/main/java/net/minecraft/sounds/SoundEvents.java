// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays, registered under their minecraft: ids in ForgeRegistries.SOUND_EVENTS (ids chosen from how the mod uses each sound).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11673_ = register("item.armor.equip_diamond");
    public static final SoundEvent f_11676_ = register("item.armor.equip_gold");
    public static final SoundEvent f_11677_ = register("item.armor.equip_iron");
    public static final SoundEvent f_11679_ = register("item.armor.equip_netherite");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11699_ = register("block.bell.resonate");
    public static final SoundEvent f_11700_ = register("block.bell.use");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11767_ = register("block.brewing_stand.brew");
    public static final SoundEvent f_11847_ = register("entity.dragon_fireball.explode");
    public static final SoundEvent f_11862_ = register("entity.elder_guardian.ambient");
    public static final SoundEvent f_11874_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11880_ = register("entity.elder_guardian.curse");
    public static final SoundEvent f_11892_ = register("entity.firework_rocket.blast");
    public static final SoundEvent f_11894_ = register("entity.firework_rocket.large_blast");
    public static final SoundEvent f_11911_ = register("entity.generic.drink");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11937_ = register("entity.generic.extinguish_fire");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_11986_ = register("block.glass.place");
    public static final SoundEvent f_12049_ = register("entity.illusioner.cast_spell");
    public static final SoundEvent f_12089_ = register("entity.lightning_bolt.impact");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12288_ = register("block.portal.trigger");
    public static final SoundEvent f_12331_ = register("entity.ravager.roar");
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_12404_ = register("entity.wither.ambient");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12513_ = register("entity.evoker.cast_spell");
    public static final SoundEvent f_12521_ = register("entity.player.levelup");
    public static final SoundEvent f_12556_ = register("entity.wither.spawn");
    public static final SoundEvent f_12557_ = register("entity.wither.break_block");
    public static final SoundEvent f_12644_ = register("entity.evoker.prepare_summon");
    public static final SoundEvent f_144074_ = register("block.moss.place");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_144245_ = register("block.amethyst_block.hit");
    public static final SoundEvent f_215771_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_215777_ = register("entity.warden.roar");
    public static final SoundEvent f_276532_ = register("block.amethyst_block.resonate");
    /** Held as a registry reference, as the note block sounds are. */
    public static final Holder.Reference<SoundEvent> f_12377_ = registerForHolder("block.note_block.basedrum");

    /** Vanilla sounds the mod names by id only (element/skill/audio/SpellAudioLibrary): registered like the rest. */
    static {
        // The ids in this list get no field here, so code can reach them only by id through the
        // registry; the game gives every vanilla sound a field. The note block sounds listed here
        // are plain entries, though the game holds every note block sound as a registry reference,
        // like f_12377_.
        for (String path : new String[] {
            "block.amethyst_block.break",
            "block.amethyst_cluster.break",
            "block.anvil.land",
            "block.azalea_leaves.break",
            "block.beacon.ambient",
            "block.bubble_column.bubble_pop",
            "block.bubble_column.upwards_ambient",
            "block.bubble_column.whirlpool_ambient",
            "block.bubble_column.whirlpool_inside",
            "block.composter.fill_success",
            "block.conduit.activate",
            "block.conduit.ambient",
            "block.conduit.attack.target",
            "block.deepslate.break",
            "block.deepslate.hit",
            "block.end_portal.spawn",
            "block.furnace.fire_crackle",
            "block.grass.hit",
            "block.gravel.break",
            "block.growing_plant.crop",
            "block.lava.pop",
            "block.note_block.bass",
            "block.note_block.bell",
            "block.note_block.bit",
            "block.note_block.chime",
            "block.note_block.didgeridoo",
            "block.note_block.flute",
            "block.powder_snow.break",
            "block.powder_snow.step",
            "block.roots.break",
            "block.sculk.charge",
            "block.sculk.spread",
            "block.sculk_catalyst.bloom",
            "block.sculk_sensor.clicking",
            "block.sculk_shrieker.shriek",
            "block.vine.break",
            "block.wart_block.break",
            "entity.ender_dragon.flap",
            "entity.ghast.shoot",
            "entity.guardian.attack",
            "entity.phantom.flap",
            "entity.phantom.swoop",
            "entity.warden.attack_impact",
            "item.bone_meal.use",
            "item.firecharge.use",
            "item.trident.thunder"}) {
            register(path);
        }
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        SoundEvent event = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, event);
        return event;
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String path) {
        SoundEvent event = register(path);
        return new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.<SoundEvent>m_135788_(new ResourceLocation("sound_event")), event.m_11660_()), event);
    }
}
