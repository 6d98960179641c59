package com.landevik.video.ui;

/**
 * MeContainerNavigator under the name some callers use: its openers are inherited as they are.
 */
public final class MeetContainerNavigator extends MeContainerNavigator {

    private MeetContainerNavigator() {
    }
}
