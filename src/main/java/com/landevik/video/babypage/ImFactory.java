/*
 * Supplies a new ChatListFragment on every invoke call, as a no-argument Kotlin function; INSTANCE
 * is the one shared supplier.
 */
package com.landevik.video.babypage;

import com.landevik.video.im.m.ChatListFragment;

import kotlin.jvm.internal.Lambda;

public final class ImFactory extends Lambda<ChatListFragment> implements kotlin.jvm.functions.Function0<ChatListFragment> {
   public static final ImFactory INSTANCE = new ImFactory();

   public ImFactory() {
      super(0);
   }

   @Override
   public final ChatListFragment invoke() {
      return new ChatListFragment();
   }
}
