/*
 * Builds a folder path from a density name: "xhdpi" gives "puzzle_images/xhdpi/".
 */
package ru.evdano.sort.data;

public final class PuzzleImages {
    public static final PuzzleImages instance = new PuzzleImages();

    public final String buildImagePath(String dpi) {
        return "puzzle_images/" + dpi + '/';
    }
}
