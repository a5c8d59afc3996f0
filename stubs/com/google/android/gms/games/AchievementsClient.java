// Stand-in for Play Games v1's achievements client (see Games). Each player's achievements are kept in
// memory: an unlock marks one unlocked, an increment adds steps and unlocks an incremental achievement when
// its steps reach the total that the game defines for it.
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    /** The steps of each incremental achievement, as the game defines them on the console. */
    public static final Map<String, Integer> totalSteps = new HashMap<>();
    private static final Map<String, Set<String>> unlockedByPlayer = new HashMap<>();
    private static final Map<String, Map<String, Integer>> stepsByPlayer = new HashMap<>();

    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    /** The achievements that a player has unlocked. */
    public static synchronized Set<String> unlocked(String playerId) {
        return unlockedByPlayer.computeIfAbsent(playerId, k -> new HashSet<>());
    }

    public Task<Void> unlockImmediate(String id) {
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new IllegalArgumentException("no achievement id"));
        }
        unlocked(playerId).add(id);
        return Tasks.forResult(null);
    }

    /** Answers whether this call unlocked the achievement. */
    public synchronized Task<Boolean> incrementImmediate(String id, int numSteps) {
        Integer total = totalSteps.get(id);
        if (total == null || numSteps <= 0) {
            return Tasks.forException(new IllegalArgumentException("not an incremental achievement or no steps: " + id));
        }
        Map<String, Integer> steps = stepsByPlayer.computeIfAbsent(playerId, k -> new HashMap<>());
        int reached = Math.min(total, steps.getOrDefault(id, 0) + numSteps);
        steps.put(id, reached);
        return Tasks.forResult(reached == total && unlocked(playerId).add(id));
    }

    /** The achievements screen, with the ids that the player has unlocked. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked(playerId))));
    }
}
