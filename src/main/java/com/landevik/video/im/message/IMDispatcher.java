/*
 * Callback set with one method per content kind: the IM library's own text, image and voice
 * contents, the app's gift and match bodies, call outcomes passed as a single string each, and
 * seduce media passed as URLs. matchUser and matchBaby take the same MatchMessage type, so which
 * method is called is the only thing that tells the two apart.
 */
package com.landevik.video.im.message;

import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** Receives one message content by kind (see MessageDispatchHelper.dispatchContent); each kind is optional. */
public interface IMDispatcher {

    default void textMsg(TextMessage message) {
    }

    default void imageMsg(ImageMessage message) {
    }

    default void voiceMsg(VoiceMessage message) {
    }

    default void giftIm(GiftMessage message) {
    }

    default void matchUser(MatchMessage message) {
    }

    default void matchBaby(MatchMessage message) {
    }

    default void videoTimeout(String text) {
    }

    default void videoBusy(String text) {
    }

    default void videoReject(String text) {
    }

    default void videoCancel(String text) {
    }

    /**
     * The call length comes as text here, unlike the long that IMVideoStatusMessage holds.
     */
    default void videoEnd(String duration) {
    }

    default void seduceVideo(String coverUrl) {
    }

    default void seduceCall() {
    }

    default void seduceImage(String url) {
    }

    default void seduceVoice(String url, int duration) {
    }
}
