/*
 * Enum of two setting kinds, each with an integer id and a label. The static block maps every id
 * to its constant in settings, and Companion.valueOf reads that map, giving null for any id it
 * does not hold.
 */
package ru.evdano.sort.wat.model;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SettingType {
    SOUND(1,"Sound"),
    VIBRATION(2,"Vibration"),;

    public static Companion Companion;
    public static HashMap<Integer, SettingType> settings = null;
    private final int id;
    private final String description;

    private SettingType(final int id, final String description) {
        this.id = id;
        this.description = description;
    }

    public final String description() {
        return this.description;
    }

    public final int getId() {
        return this.id;
    }
    public static final class Companion {
        public SettingType valueOf(int rawId) {
            return SettingType.settings.get(rawId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Companion is created here rather than at its declaration, next to the map it reads.
        Companion = new Companion(null);
        SettingType.settings = new HashMap<>();
        for (SettingType value : values()) {
            SettingType.settings.put(value.id, value);
        }
    }
}
