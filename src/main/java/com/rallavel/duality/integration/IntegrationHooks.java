/*
 * String-based entry points for reporting external boss kills and spawns. Each parses the id into
 * a ResourceLocation and hands off to BossIntegrationBridge; the kill path first builds a
 * BossKillContext holding the registry profile, which may be null and is then looked up again in
 * the bridge.
 */
package com.rallavel.duality.integration;

import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;

import net.minecraft.resources.ResourceLocation;

public final class IntegrationHooks {
    private IntegrationHooks() {}

    public static void reportBossKill(String bossId, net.minecraft.world.entity.LivingEntity entity,
                                       net.minecraft.server.level.ServerPlayer killer) {
        ResourceLocation id = new ResourceLocation(bossId);
        WorldContentProfile profile = WorldContentRegistry.get(id);

        BossKillContext ctx = BossKillContext.builder()
                .bossId(id)
                .boss(entity)
                .killer(killer)
                .profile(profile)
                .addParticipant(killer != null ? killer.m_20148_() : java.util.UUID.randomUUID())
                .build();

        BossIntegrationBridge.notifyBossDefeated(ctx);
    }

    public static void reportBossSpawn(String bossId, net.minecraft.world.entity.LivingEntity entity) {
        BossIntegrationBridge.notifyBossSpawn(new ResourceLocation(bossId), entity);
    }
}
