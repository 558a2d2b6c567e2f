/*
 * Draws a standalone effect entity as a blueprint model, falling back to idle, or to an empty
 * animation, when the named one is missing. Unlike the boss renderer, it keeps no playback state.
 * Animation time is the entity's age plus the partial tick over 20, so it is never smoothed or
 * resynced.
 */
package com.ixbenia.bossengine.client;

import com.ixbenia.bossengine.entity.BossVfxEntity;

import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

public class BossVfxRenderer extends class_897<BossVfxEntity> {
    public BossVfxRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0f;
    }

    @Override
    public void method_3936(BossVfxEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        String blueprint = entity.getBlueprint();
        if (blueprint.isBlank()) {
            return;
        }

        // The "standalone_vfx_" prefix keeps these cache entries apart from effects attached to
        // bosses, even for the same blueprint.
        BbModel model = BbModelCache.getBlueprint("standalone_vfx_" + sanitizeModelId(blueprint), blueprint);
        if (model == null) {
            return;
        }

        String animation = entity.getAnimation();
        if (animation.isBlank() || !model.hasAnimation(animation)) {
            animation = model.hasAnimation("idle") ? "idle" : "";
        }

        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - entity.getRenderYaw()));
        float scale = entity.getRenderScale() / 16f;
        matrices.method_22905(scale, scale, scale);
        // For example, age 40 with a tickDelta of 0.5 gives 2.025 seconds.
        model.render(animation, entity.getPhase(), (entity.getAgeTicks() + tickDelta) / 20f, matrices, vertexConsumers, light);
        matrices.method_22909();

        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private static String sanitizeModelId(String value) {
        return value.toLowerCase().replaceAll("[^a-z0-9_./-]", "_");
    }

    @Override
    public class_2960 method_3931(BossVfxEntity entity) {
        return class_1060.field_5285;
    }
}
