package com.ixbenia.valorremnants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;

/** Test double placed under the optional raid mod's class name: each player's active raid id, "" when none. */
public final class ValorRaids {
    public static final Map<String, String> ACTIVE_RAIDS = new HashMap<>();

    private ValorRaids() {
    }

    public static String activeRaidId(class_3222 player) {
        return ACTIVE_RAIDS.getOrDefault(player.method_5477().getString(), "");
    }
}
