/*
 * Routes incoming custom IM messages to listeners registered per domain, running every callback on
 * the main thread. The six domains are fixed in the constructor. getInstance gives a lazily
 * created shared instance, and dispatch is called from RongImHelper's receive listener.
 */
package com.landevik.video.im;

import android.text.TextUtils;

import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.webcontext.ThreadUtils;

import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"AliDeprecation", "WeakerAccess"})
public class CustomMessageDispatcher {

    private static volatile CustomMessageDispatcher instance;
    // Keys are set only in the constructor, so the set of domains never grows. The lists are
    // copy-on-write, so a listener added or removed during a dispatch loop does not disturb that
    // loop's iteration.
    private Map<String, List<Listener>> listeners = new HashMap<>();

    public CustomMessageDispatcher() {
        listeners.put("MATCH", new CopyOnWriteArrayList<>());
        listeners.put("GIFT", new CopyOnWriteArrayList<>());
        listeners.put("anchor", new CopyOnWriteArrayList<>());
        listeners.put("VIDEO_CHAT", new CopyOnWriteArrayList<>());
        listeners.put("CHAT_IN_VIDEO", new CopyOnWriteArrayList<>());
        listeners.put("ORDER", new CopyOnWriteArrayList<>());
    }

    public static CustomMessageDispatcher getInstance() {
        // Double-checked locking. The field is volatile, so a thread that sees it non-null also
        // sees the fully built map.
        if (instance == null) {
            synchronized (CustomMessageDispatcher.class) {
                if (instance == null) {
                    instance = new CustomMessageDispatcher();
                }
            }
        }
        return instance;
    }

    void dispatch(MessageContent content, boolean isOffline) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        if (content instanceof BaseCustomMessage) {
            BaseCustomMessage baseCustomMessage = (BaseCustomMessage) content;
            // The offline flag is written onto the message object, which all listeners share,
            // before any of them runs.
            baseCustomMessage.isOffline = isOffline;
            String domain = baseCustomMessage.mDomain;
            if (TextUtils.isEmpty(domain)) {
                return;
            }
            // Empty domains, domains outside the fixed six, and domains with no listeners are
            // dropped.
            List<Listener> list = listeners.get(domain);
            if (list == null || list.isEmpty()) {
                return;
            }
            for (Listener listener : list) {
                ThreadUtils.postMain(() -> listener.onMessage(domain, baseCustomMessage));
            }
        }
    }

    public void addListener(String domain, Listener listener) {
        // An unknown domain is ignored silently, and a listener already in the list is not added
        // twice.
        if (!listeners.containsKey(domain)) {
            return;
        }
        List<Listener> list = listeners.get(domain);
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeListener(String domain, Listener listener) {
        if (!listeners.containsKey(domain)) {
            return;
        }
        List<Listener> list = listeners.get(domain);
        if (list.contains(listener)) {
            list.remove(listener);
        }
    }

    public interface Listener {
        void onMessage(String domain, BaseCustomMessage content);
    }
}
