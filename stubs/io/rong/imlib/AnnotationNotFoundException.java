// Stand-in for the IM SDK: thrown by RongIMClient.registerMessageType for a content class
// without a @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
