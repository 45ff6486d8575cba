package com.rallavel.duality.equipment;

import com.rallavel.duality.Duality;
import com.rallavel.duality.alignment.AlignmentAudit;
import com.rallavel.duality.equipment.effect.EquipmentConditionRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffectTypeRegistry;
import com.rallavel.duality.equipment.effect.builtin.BuiltinEquipmentEffects;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * During common setup, registers the built-in effect types and conditions,
 * freezes both registries, clears the effect cache and runs the alignment
 * audit. Runs on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EquipmentSetup {

    private EquipmentSetup() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Deferred to the main thread with enqueueWork; registration runs first, then the freeze,
        // so the built-ins land before any later registration is closed off.
        event.enqueueWork(() -> {
            BuiltinEquipmentEffects.registerAll();
            EquipmentEffectTypeRegistry.freeze();
            EquipmentConditionRegistry.freeze();
            // Cleared after freezing so no effect list resolved against a half-filled registry
            // survives.
            EquipmentProfileLookup.invalidate();
            Duality.LOGGER.info("Equipment effect engine ready: {} effect types, {} conditions",
                    EquipmentEffectTypeRegistry.size(), EquipmentConditionRegistry.size());
            // Runs last so the audit sees the final registries.
            AlignmentAudit.runAndLog();
        });
    }
}
