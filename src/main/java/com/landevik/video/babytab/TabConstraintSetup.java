/*
 * Lays out the tab title strip and styles its titles. It is given the Pair(indicator, title) list
 * built by BabyTabFragment and runs as a one-argument Kotlin function: ConstraintDsl.constrain
 * calls invoke with a ConstraintSetBuilder, and applyConstraints adds constraints to it by view
 * id. The ids come from addNavigators, so the list must already be filled and its views added to
 * the layout.
 */
package com.landevik.video.babytab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import com.landevik.video.utils.ScreenUtil;
import com.landevik.video.utils.view.ConstraintSetBuilder;
import com.video.charming.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Places each tab title after the previous one and pins its indicator under it.
 */
final class TabConstraintSetup extends Lambda implements Function1 {
   /**
    * The same list as BabyTabFragment.navigators; it is only read here.
    */
   final ArrayList navigatorList;

   TabConstraintSetup(ArrayList navigatorList) {
      super(1);
      this.navigatorList = navigatorList;
   }

   /**
    * Walks the navigators in order. Each title is centred vertically in the parent; the first
    * starts 25dp from the parent's start and each later one 35dp after the previous title's end.
    * Each indicator is centred under its title, 3dp below it. Titles are set to 20sp bold in the
    * selected tab color. An empty list adds nothing.
    */
   public final void applyConstraints(ConstraintSetBuilder builder) {
      Intrinsics.checkParameterIsNotNull(builder, "$receiver");
      Iterator iterator = this.navigatorList.iterator();
      View previousTitle = null;

      while (iterator.hasNext()) {
         Pair navigator = (Pair) iterator.next();
         TextView title = (TextView) navigator.getSecond();
         View indicator = (View) navigator.getFirst();
         // Top and bottom are both tied to the parent, which centres the title vertically in the
         // strip.
         builder.connect(title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
         builder.connect(title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
         int margin;
         int titleId;
         int anchorId;
         int anchorSide;
         // Example with three titles: the first sits at parent start plus 25dp, the second at the
         // first title's end plus 35dp, the third at the second title's end plus 35dp.
         if (previousTitle == null) {
            Context context = title.getContext();
            if (context == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            margin = ScreenUtil.dpToPx(context, 25.0F);
            titleId = title.getId();
            anchorId = ConstraintSet.PARENT_ID;
            anchorSide = ConstraintSet.START;
         } else {
            if (previousTitle == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            anchorId = previousTitle.getId();
            Context context = title.getContext();
            if (context == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            margin = ScreenUtil.dpToPx(context, 35.0F);
            titleId = title.getId();
            anchorSide = ConstraintSet.END;
         }

         builder.connect(titleId, ConstraintSet.START, anchorId, anchorSide, margin);
         title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
         title.setTypeface(title.getTypeface(), Typeface.BOLD);
         Context context = title.getContext();
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.tab_title_color_select, null));
         int currentTitleId = title.getId();
         // Tying both start and end to the title centres the 16dp bar under it, whatever the
         // title's width.
         builder.connect(indicator.getId(), ConstraintSet.START, currentTitleId, ConstraintSet.START, 0);
         builder.connect(indicator.getId(), ConstraintSet.END, currentTitleId, ConstraintSet.END, 0);
         Context indicatorContext = indicator.getContext();
         if (indicatorContext == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         int indicatorMargin = ScreenUtil.dpToPx(indicatorContext, 3.0F);
         builder.connect(indicator.getId(), ConstraintSet.TOP, currentTitleId, ConstraintSet.BOTTOM, indicatorMargin);
         // The next title chains off this one.
         previousTitle = title;
      }

   }

   @Override
   public Object invoke(Object receiver) {
      applyConstraints((ConstraintSetBuilder) receiver);
      return Unit.INSTANCE;
   }
}
