/*
 * Wraps the default greenrobot EventBus so that screens and the IM layer share one bus. Codes are
 * boxed before posting, so subscribers must take an Integer. Received messages also go on to
 * MessageDispatchHelper.
 */
package com.landevik.video.im.image;

import com.landevik.video.im.manager.MessageDispatchHelper;

import org.greenrobot.eventbus.EventBus;

import io.rong.imlib.model.Message;

/**
 * The app's events on the default EventBus. Int codes go out as Integer: 1 conversations changed,
 * 2 unread count changed, 3 user logged in, 4 paid, 5 refetch online status, 6/7 close the call
 * page, 8 pay page closed unpaid, 9 like-me list refreshed. Received IM messages go out as the
 * Message itself, and seduce ones are reported (a seduce missed call pops the seduce call).
 */
public class BusRegistry {

    public static void register(Object subscriber) {
        // EventBus rejects a second registration of the same subscriber, so this check lets
        // callers register more than once.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(int code) {
        EventBus.getDefault().post(Integer.valueOf(code));
    }

    public static void postMessage(Message message, boolean offline) {
        // The message is posted before the report, so bus subscribers already have it when
        // reporting runs.
        EventBus.getDefault().post(message);
        MessageDispatchHelper.reportSeduceContent(message.getTargetId(), message.getContent(), offline);
    }
}
