package com.landevik.video.babypage;

import com.landevik.video.im.m.ChatListFragment;

import g.y.d.h_2;

/**
 * Shared stateless supplier; every invoke returns a new ChatListFragment instance.
 */
public final class ImFactory extends h_2<ChatListFragment> implements g.y.c.a<ChatListFragment> {
   public static final ImFactory INSTANCE = new ImFactory();

   public ImFactory() {
      super(0);
   }

   @Override
   public final ChatListFragment invoke() {
      return new ChatListFragment();
   }
}
