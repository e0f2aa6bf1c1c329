/*
 * Defines the four difficulty levels, each with an id from 2 to 5, an English name, a localized
 * name read from string resources, a code for the following level, display colours, a puzzle
 * prefix and a default maximum move count. A static map from id to level backs Companion.valueOf,
 * and Companion also stores and reads the chosen level's id in preferences under
 * PREF_DIFFICULTY_LEVEL. The constants read resources when the enum class is initialized, so
 * MainApplication.getInstance() must return the running application before DifficultyLevel is
 * first touched.
 */
package ru.evdano.sort.wat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.evdano.sort.MainApplication;
import ru.evdano.sort.R;
import ru.evdano.sort.data.PreferenceStore;

public enum DifficultyLevel {
   /**
    * In every constant the default maximum moves equals the id, and all four share the prefix
    * "Puzzle " and the same colours.
    */
   EASY(2, "Easy", MainApplication.getInstance().getResources().getString(R.string.easy_mode), 1, R.color.white, "Puzzle ", R.color.green_v2, R.color.transparent, 2),
   MEDIUM(3, "Medium", MainApplication.getInstance().getResources().getString(R.string.medium_mode), 2, R.color.white, "Puzzle ", R.color.green_v2, R.color.transparent, 3),
   HARD(4, "Hard", MainApplication.getInstance().getResources().getString(R.string.hard_mode), 3, R.color.white, "Puzzle ", R.color.green_v2, R.color.transparent, 4),
   EXPERT(5, "Expert", MainApplication.getInstance().getResources().getString(R.string.expert_mode), 4, R.color.white, "Puzzle ", R.color.green_v2, R.color.transparent, 5);

   private final String description;
   private final String levelDescription;
   private final String levelName;
   private final int id;
   private final int nextLevel;
   private final int defaultMaxMoves;
   private final int textColor;
   private final String puzzlePrefix;
   private final int progressColor;
   private final int progressBackgroundColor;
   public static final DifficultyLevel.Companion Companion = new DifficultyLevel.Companion(null);
   public static final HashMap<Integer, DifficultyLevel> levels;

   /**
    * The stored code, not the ordinal, picks the next level: EASY holds 1 and gets MEDIUM, while
    * EXPERT holds 4, matches no case and gets null.
    */
   public final DifficultyLevel nextLevel() {
      DifficultyLevel next;
      switch(this.nextLevel) {
      case 1:
         next = MEDIUM;
         break;
      case 2:
         next = HARD;
         break;
      case 3:
         next = EXPERT;
         break;
      default:
         next = null;
      }

      return next;
   }

   public final int defaultMaxMoves() {
      return this.defaultMaxMoves;
   }

   public final String description() {
      return this.description;
   }

   public final String levelDescription() {
      return this.levelDescription;
   }

   public final String levelName() {
      return this.levelName;
   }

   public final int getId() {
      return this.id;
   }

   public final int progressBackgroundColor() {
      return this.progressBackgroundColor;
   }

   public final int progressColor() {
      return this.progressColor;
   }

   public final String puzzlePrefix() {
      return this.puzzlePrefix;
   }

   public final int textColor() {
      return this.textColor;
   }

   private DifficultyLevel(int id, String description, String levelDescription, int nextLevel, int textColor, String puzzlePrefix, int progressColor, int progressBackgroundColor, int defaultMaxMoves) {
      this.id = id;
      this.description = description;
      this.levelDescription = levelDescription;
      // levelName and levelDescription hold the same localized string.
      this.levelName = levelDescription;
      this.nextLevel = nextLevel;
      this.textColor = textColor;
      this.puzzlePrefix = puzzlePrefix;
      this.progressColor = progressColor;
      this.progressBackgroundColor = progressBackgroundColor;
      this.defaultMaxMoves = defaultMaxMoves;
   }

   static {
      levels = new HashMap<>();
      for (DifficultyLevel level : values()) {
         levels.put(level.id, level);
      }

   }

   public static final class Companion {
      public final DifficultyLevel selectedLevel() {
         // Falls back to EASY's id 2 when nothing is stored; a stored value outside 2 to 5 makes
         // this return null.
         int level = PreferenceStore.INSTANCE.getInt(MainApplication.getInstance(), "PREF_DIFFICULTY_LEVEL", DifficultyLevel.EASY.getId());
         return this.valueOf(level);
      }

      public final void setDisplayLevel(DifficultyLevel level) {
         // setDisplayLevel(HARD) stores 4, which selectedLevel then turns back into HARD.
         PreferenceStore.INSTANCE.putInt(MainApplication.getInstance(), "PREF_DIFFICULTY_LEVEL", level.getId());
      }

      /**
       * Looks up by id, not by name: valueOf(4) gives HARD.
       */
      public final DifficultyLevel valueOf(int value) {
         return DifficultyLevel.levels.get(value);
      }

      /**
       * Builds a new list on each call, ordered from EASY to EXPERT.
       */
      public final List<DifficultyLevel> displayLevels() {
         ArrayList<DifficultyLevel> list = new ArrayList<>();
         list.add(DifficultyLevel.EASY);
         list.add(DifficultyLevel.MEDIUM);
         list.add(DifficultyLevel.HARD);
         list.add(DifficultyLevel.EXPERT);
         return list;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
