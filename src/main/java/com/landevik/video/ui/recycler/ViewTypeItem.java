/*
 * Lets a data item report which registered view type renders it.
 */
package com.landevik.video.ui.recycler;

public interface ViewTypeItem {
    int getViewType();
}
