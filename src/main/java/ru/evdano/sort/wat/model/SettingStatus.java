/*
 * Enum of two setting states, each with an integer id, a label and a boolean saying whether it is
 * on. The static block fills statuses from values(), and Companion.valueOf looks constants up
 * there by id, returning null for ids other than 1 and 2.
 */
package ru.evdano.sort.wat.model;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SettingStatus {
    ON(1, "ON",true),
    OFF(2, "OFF", false),;

    public static final Companion Companion;
    public static HashMap<Integer, SettingStatus> statuses = null;
    private final int id;
    private final String description;
    private final boolean on;

    private SettingStatus(final int id, final String description, boolean on) {
        this.id = id;
        this.description = description;
        this.on = on;
    }

    public final String description() {
        return this.description;
    }

    public final int id() {
        return this.id;
    }

    public final boolean isOn() {
        return this.on;
    }

    public static final class Companion {
        public SettingStatus valueOf(int rawId) {
            return SettingStatus.statuses.get(rawId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion = new Companion(null);
        SettingStatus.statuses = new HashMap<>();
        for (SettingStatus value : values()) {
            // A later constant with the same id as an earlier one would replace it in the map.
            SettingStatus.statuses.put(value.id, value);
        }
    }
}
