/*
 * Plays a shuffled boss-music playlist while the player is near a living boss with the id
 * "gilded_sentinel". It also draws a fixed banner at the top of the HUD while any such boss is
 * loaded. Each client tick checks engagement: out of range it stops the track and forgets the
 * deck, and in range it starts the next track whenever none is playing. Tracks come from a shuffle
 * bag, so each of the eight plays once per cycle. All state is static and is changed only from the
 * tick callback.
 */
package com.ixbenia.bossengine.client;

import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.entity.BossEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_9779;

public final class BossMusicController {
    private static final class_2960 BOSS_BAR_TEXTURE = class_2960.method_60655("minecraft", "textures/custom/gilded_sentinel_bossbar.png");
    private static final int BOSS_BAR_TEXTURE_SIZE = 256;
    private static final int BOSS_BAR_WIDTH = 256;
    private static final int BOSS_BAR_HEIGHT = 36;
    private static final int BOSS_BAR_Y = 0;
    private static final float MUSIC_VOLUME = 1.0f;
    private static final List<class_2960> PLAYLIST = List.of(
        IxbeNiaBossEngine.soundId("music.battlefield_fury"),
        IxbeNiaBossEngine.soundId("music.march_of_the_titans"),
        IxbeNiaBossEngine.soundId("music.lust_of_power"),
        IxbeNiaBossEngine.soundId("music.the_last_hero"),
        IxbeNiaBossEngine.soundId("music.dragon_king_of_the_south"),
        IxbeNiaBossEngine.soundId("music.el_dorado"),
        IxbeNiaBossEngine.soundId("music.in_league_with_cerberus"),
        IxbeNiaBossEngine.soundId("music.inkshadow_2023")
    );
    private static final Random SHUFFLE_RANDOM = new Random();
    private static final List<class_2960> shuffledDeck = new ArrayList<>();

    private static BossMusicSound currentSound;
    private static class_2960 lastTrack;

    private BossMusicController() {
    }

    /**
     * Hooks the end-of-tick and HUD render events; nothing plays or draws until this has run.
     */
    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(BossMusicController::tick);
        HudRenderCallback.EVENT.register(BossMusicController::renderBossBarOverlay);
    }

    private static void tick(class_310 client) {
        if (!hasEngagedBoss(client)) {
            stopCurrent(client);
            return;
        }

        // A finished or stopped track is replaced on the next tick, which is how the playlist
        // advances.
        if (currentSound == null || !client.method_1483().method_4877(currentSound)) {
            playNext(client);
        }
    }

    private static void renderBossBarOverlay(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // The banner ignores distance and shows for any such boss in the loaded world, while music
        // also needs the player in range.
        if (!hasVisibleSentinelBoss(client)) {
            return;
        }

        // Centres the 256-pixel bar; on a 400-wide screen x is 72.
        int x = (context.method_51421() - BOSS_BAR_WIDTH) / 2;
        // Draws the top 256x36 region of a 256x256 texture sheet.
        context.method_25290(
            BOSS_BAR_TEXTURE,
            x,
            BOSS_BAR_Y,
            0,
            0,
            BOSS_BAR_WIDTH,
            BOSS_BAR_HEIGHT,
            BOSS_BAR_TEXTURE_SIZE,
            BOSS_BAR_TEXTURE_SIZE
        );
    }

    private static boolean hasEngagedBoss(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return false;
        }

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof BossEntity boss) {
                // Squared values are compared, so a followRange of 32 allows a distance up to 32
                // (1024 squared).
                if (isVisibleSentinelBoss(boss) && client.field_1724.method_5858(boss) <= musicRangeSquared(boss)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasVisibleSentinelBoss(class_310 client) {
        if (client.field_1687 == null) {
            return false;
        }

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof BossEntity boss && isVisibleSentinelBoss(boss)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVisibleSentinelBoss(BossEntity boss) {
        return boss.method_5805() && !boss.method_31481() && "gilded_sentinel".equals(boss.getBossId());
    }

    private static double musicRangeSquared(BossEntity boss) {
        double range = boss.profile().followRange;
        return range * range;
    }

    private static void playNext(class_310 client) {
        if (PLAYLIST.isEmpty()) {
            return;
        }

        class_2960 track = nextTrack();
        currentSound = new BossMusicSound(track);
        client.method_1483().method_4873(currentSound);
    }

    private static class_2960 nextTrack() {
        // The deck is refilled and reshuffled only when empty, so every track plays once before
        // any repeats.
        if (shuffledDeck.isEmpty()) {
            shuffledDeck.addAll(PLAYLIST);
            Collections.shuffle(shuffledDeck, SHUFFLE_RANDOM);
            // Avoid repeating the previous track right after a reshuffle
            if (lastTrack != null && shuffledDeck.size() > 1 && shuffledDeck.getFirst().equals(lastTrack)) {
                Collections.swap(shuffledDeck, 0, 1);
            }
        }

        // Each track is taken from the front and remembered, so the next reshuffle can move it out
        // of first place; a cycle ending on el_dorado never starts the next cycle with it.
        lastTrack = shuffledDeck.removeFirst();
        return lastTrack;
    }

    /**
     * Clearing the deck and the last track means the next encounter starts on a fresh shuffle.
     */
    private static void stopCurrent(class_310 client) {
        if (currentSound != null) {
            // The sound is marked finished before it is stopped, so it stays ended on any later
            // tick.
            currentSound.finish();
            client.method_1483().method_4870(currentSound);
            currentSound = null;
        }
        shuffledDeck.clear();
        lastTrack = null;
    }

    /**
     * Music sound that can end itself: once finish is called, the tick override repeats the same
     * end call every tick so the sound cannot carry on.
     */
    private static final class BossMusicSound extends class_1101 {
        private boolean finished;

        private BossMusicSound(class_2960 soundId) {
            super(class_3414.method_47908(soundId), class_3419.field_15253, class_5819.method_43047());
            this.field_5442 = MUSIC_VOLUME;
            this.field_5441 = 1.0f;
            this.field_5446 = false;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        @Override
        public void method_16896() {
            if (this.finished) {
                this.method_24876();
            }
        }

        private void finish() {
            this.finished = true;
            this.method_24876();
        }
    }
}
