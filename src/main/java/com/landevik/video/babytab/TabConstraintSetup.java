package com.landevik.video.babytab;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
 * Sides follow ConstraintSet: 3 top, 4 bottom, 6 start, 7 end; id 0 is the parent.
 */
final class TabConstraintSetup extends Lambda implements Function1 {
   final ArrayList navigatorList;

   TabConstraintSetup(ArrayList navigatorList) {
      super(1);
      this.navigatorList = navigatorList;
   }

   /**
    * First title starts 25dp from the parent start. Each later title starts 35dp after the
    * previous title's end. For three titles, starts sit at 25dp, then 35dp after title 1, then
    * 35dp after title 2.
    */
   public final void applyConstraints(ConstraintSetBuilder builder) {
      Intrinsics.checkParameterIsNotNull(builder, "$receiver");
      Iterator iterator = this.navigatorList.iterator();
      View previousTitle = null;

      while (iterator.hasNext()) {
         Pair navigator = (Pair) iterator.next();
         TextView title = (TextView) navigator.getSecond();
         View indicator = (View) navigator.getFirst();
         // Top and bottom both go to the parent, so each title is centred vertically.
         builder.connect(title.getId(), 3, 0, 3, 0);
         builder.connect(title.getId(), 4, 0, 4, 0);
         int margin;
         int titleId;
         int anchorId;
         int anchorSide;
         if (previousTitle == null) {
            Context context = title.getContext();
            if (context == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            margin = ScreenUtil.dpToPx(context, 25.0F);
            titleId = title.getId();
            anchorId = 0;
            anchorSide = 6;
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
            anchorSide = 7;
         }

         builder.connect(titleId, 6, anchorId, anchorSide, margin);
         // Unit 2 is scaled pixels (sp) and style 1 is bold.
         title.setTextSize(2, 20.0F);
         title.setTypeface(title.getTypeface(), 1);
         Context context = title.getContext();
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         // Every title gets the same colour resource, whichever tab is selected.
         title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.tab_title_color_select, null));
         int currentTitleId = title.getId();
         // Linking both the start and end sides to the title centres the indicator under it; it
         // sits 3dp below the title's bottom.
         builder.connect(indicator.getId(), 6, currentTitleId, 6, 0);
         builder.connect(indicator.getId(), 7, currentTitleId, 7, 0);
         Context indicatorContext = indicator.getContext();
         if (indicatorContext == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         int indicatorMargin = ScreenUtil.dpToPx(indicatorContext, 3.0F);
         builder.connect(indicator.getId(), 3, currentTitleId, 4, indicatorMargin);
         previousTitle = title;
      }

   }

   @Override
   public Object invoke(Object receiver) {
      applyConstraints((ConstraintSetBuilder) receiver);
      return Unit.INSTANCE;
   }
}
