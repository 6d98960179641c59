// Stand-in for the IM SDK: the kind of push channel a push notification came through.
package io.rong.push;

public enum PushType {
    /**
     * Only RONG here, unlike the SDK's vendor channels.
     */
    RONG("RONG");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
