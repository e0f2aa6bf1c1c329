/*
 * Lists five app sections, each with a fixed numeric id from 1 to 5. The static block fills the
 * sections map from id to constant once the constants exist, and Companion.valueOf looks ids up in
 * it.
 */
package ru.evdano.sort.wat.model;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AppUpdateSection {
   APP(1),
   SINGLE_PLAYER(2),
   PLAY_WITH_FRIENDS(3),
   PROFILE(4),
   MATCH_HISTORY(5);

   public static AppUpdateSection.Companion Companion = new AppUpdateSection.Companion(null);
   private final int id;
   public static HashMap<Integer, AppUpdateSection> sections;

   public final int getId() {
      return this.id;
   }

   private AppUpdateSection(int id) {
      this.id = id;
   }

   static {
      sections = new HashMap<>();
      for (AppUpdateSection section : values()) {
         HashMap<Integer, AppUpdateSection> sectionMap = sections;
         if (sectionMap != null) {
            sectionMap.put(section.id, section);
         }
      }

   }

   public static final class Companion {
      /**
       * Looks up by id rather than by name: valueOf(3) gives PLAY_WITH_FRIENDS, and an id with no
       * section, such as 0, gives null.
       */
      public final AppUpdateSection valueOf(int sectionId) {
         return AppUpdateSection.sections.get(sectionId);
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
