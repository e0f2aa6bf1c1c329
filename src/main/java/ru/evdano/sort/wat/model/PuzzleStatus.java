/*
 * Enum of three puzzle statuses, each with an integer id and a text label. A static block builds
 * the id-to-constant map that Companion.valueOf reads, so a lookup by id returns null for any id
 * not in the map.
 */
package ru.evdano.sort.wat.model;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum PuzzleStatus {
    NEW(1, "New"),
    ACTIVE(2, "Active"),
    INACTIVE(3, "InActive");

    public static Companion Companion;
    public static Map<Integer, PuzzleStatus> types = null;
    private final int id;
    private final String description;

    PuzzleStatus(final int id, final String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns the label with characters at or below the space character (code 32) removed from
     * both ends. Example: for " Active ", startIndex moves from 0 to 1, then endIndex drops from 7
     * to 6, and subSequence(1, 7) gives "Active".
     */
    public final String description() {
        String description = this.description;
        int startIndex = 0;
        int endIndex = description.length() - 1;
        boolean startFound = false;

        // Strips leading and trailing characters up to the space character
        while (startIndex <= endIndex) {
            boolean isWhitespace = compare(description.charAt(!startFound ? startIndex : endIndex), 32) <= 0;

            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!isWhitespace) {
                    break;
                }

                --endIndex;
            }
        }

        // If every character is whitespace, startIndex runs past endIndex and the result is empty.
        return description.subSequence(startIndex, endIndex + 1).toString();
    }

    // Returns -1, 0 or 1 as first is less than, equal to or greater than second
    public static int compare(int first, int second) {
        if (first < second) {
            return -1;
        }
        return first == second ? 0 : 1;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Companion {
        public PuzzleStatus valueOf(int rawId) {
            return PuzzleStatus.types.get(rawId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion = new Companion(null);
        PuzzleStatus.types = new HashMap<>();
        for (PuzzleStatus value : values()) {
            // On a repeated id the loop stops, so the first constant keeps that id and all later
            // constants go unregistered.
            if (PuzzleStatus.types.get(value.id) != null) {
                break;
            }

            PuzzleStatus.types.put(value.id, value);
        }

    }
}
