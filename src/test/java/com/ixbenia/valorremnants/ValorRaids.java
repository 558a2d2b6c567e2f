// Test double for the optional raid mod: each player's active raid id, as a test records it.
package com.ixbenia.valorremnants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;

/** A player with no recorded raid is in none (""). */
public final class ValorRaids {
    /**
     * Keyed by the player's name, not UUID, and static, so entries outlive a test unless removed.
     */
    public static final Map<String, String> ACTIVE_RAIDS = new HashMap<>();

    private ValorRaids() {
    }

    public static String activeRaidId(class_3222 player) {
        return ACTIVE_RAIDS.getOrDefault(player.method_5477().getString(), "");
    }
}
