/*
 * Enum of seven sound kinds, each with an integer id from 1 to 7 and a label. The static block
 * registers every constant in sounds by its id. Companion.valueOf reads that map and returns null
 * for an id outside 1 to 7.
 */
package ru.evdano.sort.wat.model;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SoundType {
    MOVE(1, "Move Piece"),
    WIN_GAME(2, "win Game"),
    LOOSE_GAME(3, "Loose Game"),
    CHAT(4, "Chat"),
    BEAT(5, "beat"),
    TICK(6, "tick"),
    TUBE_FILL(7, "king");

    public static Companion Companion;
    public static HashMap<Integer, SoundType> sounds = null;
    private final int id;
    private final String description;

    private SoundType(final int id, final String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns the stored label unchanged, unlike PuzzleStatus.description, which trims it.
     */
    public final String description() {
        return this.description;
    }

    public final int id() {
        return this.id;
    }

    public static final class Companion {
        public SoundType valueOf(int rawId) {
            return SoundType.sounds.get(rawId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion = new Companion(null);
        SoundType.sounds = new HashMap<>();
        for (SoundType value : values()) {
            SoundType.sounds.put(value.id, value);
        }
    }
}
