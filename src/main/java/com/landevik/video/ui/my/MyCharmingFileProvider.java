package com.landevik.video.ui.my;

import c.i.d.b_2;

/**
 * Adds no behaviour of its own; everything comes from b_2.
 */
public class MyCharmingFileProvider extends b_2 {
}
