// Test double for the optional ranks mod: answers permission checks from the decisions a test records.
package com.ixbenia.ranks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;

/** With no decision recorded for a node it answers null, which the mod treats as "ranks unavailable". */
public final class IxbeNiaRanksMod {
    public static final Ranks RANKS = new Ranks();

    private IxbeNiaRanksMod() {
    }

    public static final class Ranks {
        /**
         * Static through RANKS, so decisions recorded in one test stay for the next unless
         * cleared.
         */
        public final Map<String, Boolean> decisions = new HashMap<>();

        public Boolean hasPermission(class_3222 player, String permission, boolean fallback) {
            // player and fallback are never read; only the node's recorded entry decides.
            return decisions.get(permission);
        }
    }
}
