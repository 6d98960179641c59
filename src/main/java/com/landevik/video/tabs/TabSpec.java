/*
 * Holds a tab's pages as a lazily resolved array of (title, fragment supplier) pairs, the list
 * BabyTabFragment turns into titles and pages. Either setter replaces the whole list; getFragments
 * throws until one of them has been called.
 */
package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public class TabSpec<T extends Fragment> {
   public kotlin.Lazy<Pair<String, kotlin.jvm.functions.Function0<T>>[]> fragments;

   public TabSpec() {
      // Fetches the shared TabsHolder; the returned instance is not kept.
      TabsHolder.factory.getInstance();
   }

   public final kotlin.Lazy<Pair<String, kotlin.jvm.functions.Function0<T>>[]> getFragments() {
      kotlin.Lazy<Pair<String, kotlin.jvm.functions.Function0<T>>[]> current = this.fragments;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("fragments");
         throw null;
      }
   }

   public final void setFragments(kotlin.Lazy<Pair<String, kotlin.jvm.functions.Function0<T>>[]> value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.fragments = value;
   }

   /**
    * The same from titles mapped to fragment suppliers, in the map's order.
    */
   @SuppressWarnings("unchecked")
   public final void setFragments(java.util.Map<String, ? extends kotlin.jvm.functions.Function0<? extends T>> value) {
      // The pairs follow the map's iteration order, so a LinkedHashMap keeps insertion order while
      // a HashMap gives no fixed page order.
      Pair<String, kotlin.jvm.functions.Function0<T>>[] pairs = new Pair[value.size()];
      int i = 0;
      for (java.util.Map.Entry<String, ? extends kotlin.jvm.functions.Function0<? extends T>> entry : value.entrySet()) {
         pairs[i++] = new Pair<>(entry.getKey(), (kotlin.jvm.functions.Function0<T>) entry.getValue());
      }
      // lazyOf wraps the array that is already built, so nothing is deferred.
      this.fragments = kotlin.LazyKt.lazyOf(pairs);
   }
}
