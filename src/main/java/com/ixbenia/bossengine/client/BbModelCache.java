/*
 * Loads blueprint models on first request and keeps them in one static map keyed by model id plus
 * blueprint, so all renderers share each loaded model. The same blueprint requested under two ids
 * is loaded twice.
 */
package com.ixbenia.bossengine.client;

import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.config.BossProfile;

import java.util.HashMap;
import java.util.Map;

public final class BbModelCache {
    private static final Map<String, BbModel> MODELS = new HashMap<>();

    private BbModelCache() {
    }

    public static BbModel get(String bossId, BossProfile profile) {
        String key = bossId + "|" + profile.blueprint;
        return getModel(key, bossId, profile.blueprint);
    }

    public static BbModel getBlueprint(String modelId, String blueprint) {
        String key = modelId + "|" + blueprint;
        return getModel(key, modelId, blueprint);
    }

    private static BbModel getModel(String key, String modelId, String blueprint) {
        BbModel cached = MODELS.get(key);
        if (cached != null) {
            return cached;
        }

        try {
            BbModel model = BbModel.load(modelId, blueprint);
            MODELS.put(key, model);
            return model;
        } catch (Exception exception) {
            IxbeNiaBossEngine.LOGGER.error("Could not load .bbmodel blueprint {} for model {}.", blueprint, modelId, exception);
            return null;
        }
    }

    /**
     * Drops every entry, so later requests reload their blueprints.
     */
    public static void clear() {
        MODELS.clear();
    }
}
