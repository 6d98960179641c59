/*
 * Keeps a single TabsHolder created when the class loads; getSharedInstance and
 * Factory.getInstance both return that object, although the public constructor can still make
 * others.
 */
package com.landevik.video.tabs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TabsHolder {
   public static final TabsHolder.Factory factory = new TabsHolder.Factory((DefaultConstructorMarker) null);
   private static final TabsHolder instance = new TabsHolder();

   public TabsHolder() {
   }

   public static final TabsHolder getSharedInstance() {
      return instance;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final TabsHolder getInstance() {
         return TabsHolder.getSharedInstance();
      }
   }
}
