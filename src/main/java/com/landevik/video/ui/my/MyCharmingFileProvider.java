package com.landevik.video.ui.my;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour of its own; everything comes from FileProvider.
 */
public class MyCharmingFileProvider extends FileProvider {
}
