package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import g.k_2;
import g.y.d.g_2;

public class TabSpec<T extends Fragment> {
   public g.f_2<k_2<String, g.y.c.a<T>>[]> fragments;

   /**
    * Touching TabsHolder here makes its shared instance exist before any spec.
    */
   public TabSpec() {
      TabsHolder.factory.getInstance();
   }

   /**
    * Throws if fragments was never assigned, so the spec's config must set it.
    */
   public final g.f_2<k_2<String, g.y.c.a<T>>[]> getFragments() {
      g.f_2<k_2<String, g.y.c.a<T>>[]> current = this.fragments;
      if (current != null) {
         return current;
      } else {
         g_2.c("fragments");
         throw null;
      }
   }

   public final void setFragments(g.f_2<k_2<String, g.y.c.a<T>>[]> value) {
      g_2.b(value, "<set-?>");
      this.fragments = value;
   }
}
