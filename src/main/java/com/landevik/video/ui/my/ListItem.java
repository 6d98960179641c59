/*
 * Has one method, so Java or Kotlin code can implement it with a lambda.
 */
package com.landevik.video.ui.my;

/**
 * An entry of a list that mixes kinds of items; getItemType tells which kind.
 */
public interface ListItem {
    int getItemType();
}
