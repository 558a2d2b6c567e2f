/*
 * Client entry point that binds the boss and effect entity types to their renderers and starts the
 * boss music and HUD banner hooks.
 */
package com.ixbenia.bossengine.client;

import com.ixbenia.bossengine.IxbeNiaBossEngine;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class IxbeNiaBossEngineClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(IxbeNiaBossEngine.CUSTOM_BOSS, BbBossRenderer::new);
        EntityRendererRegistry.register(IxbeNiaBossEngine.BOSS_VFX, BossVfxRenderer::new);
        BossMusicController.initialize();
    }
}
