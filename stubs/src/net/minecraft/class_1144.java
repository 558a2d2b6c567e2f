// Stand-in for the host's SoundManager: keeps the playing sounds, ticks the tickable ones and logs starts and stops.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1144 {
    private final class_310 client;
    private final List<class_1113> playing = new ArrayList<>();
    private final Map<class_1113, Integer> ages = new IdentityHashMap<>();
    private final List<String> log = new ArrayList<>();
    private int durationTicks;

    public class_1144(class_310 client) {
        this.client = client;
    }

    /**
     * Plays nothing: the sound is only listed and logged, where the game's SoundManager hands it
     * to the audio engine.
     */
    public void method_4873(class_1113 sound) {
        if (sound == null || method_4877(sound)) {
            return;
        }
        playing.add(sound);
        ages.put(sound, 0);
        print("Sound started: " + sound.getId());
    }

    public boolean method_4877(class_1113 sound) {
        for (class_1113 playingSound : playing) {
            if (playingSound == sound) {
                return true;
            }
        }
        return false;
    }

    public void method_4870(class_1113 sound) {
        if (remove(sound)) {
            print("Sound stopped: " + sound.getId());
        }
    }

    /** One client tick: ticks the tickable sounds, drops those marked done and those that reached the set length. */
    public void tick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1117 tickable && !tickable.isDone()) {
                tickable.method_16896();
            }
            if (sound instanceof class_1117 tickable && tickable.isDone()) {
                remove(sound);
                print("Sound stopped: " + sound.getId());
                continue;
            }
            int age = ages.merge(sound, 1, Integer::sum);
            // The game ends a sound when its audio runs out, not after a fixed tick count.
            if (durationTicks > 0 && age >= durationTicks) {
                remove(sound);
                print("Sound finished: " + sound.getId());
            }
        }
    }

    /** Every sound ends by itself after this many ticks; 0 (the default) means sounds play until stopped or done. */
    public void setDurationTicks(int ticks) {
        this.durationTicks = Math.max(0, ticks);
    }

    /** The sounds playing now, oldest first. */
    public List<class_1113> getPlaying() {
        return Collections.unmodifiableList(new ArrayList<>(playing));
    }

    /** Every line this sound manager printed, oldest first. */
    public List<String> getLog() {
        return Collections.unmodifiableList(log);
    }

    private boolean remove(class_1113 sound) {
        for (int i = 0; i < playing.size(); i++) {
            if (playing.get(i) == sound) {
                playing.remove(i);
                ages.remove(sound);
                return true;
            }
        }
        return false;
    }

    private void print(String line) {
        log.add(line);
        MinecraftServer server = client == null || client.field_1687 == null ? null : client.field_1687.getServer();
        if (server != null) {
            server.say(line);
        } else {
            System.out.println(line);
        }
    }
}
