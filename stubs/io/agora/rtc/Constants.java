// Stand-in for Agora RTC (io.agora.rtc): the constant the app passes (see RtcEngine).
package io.agora.rtc;

public class Constants {
    public static final int LOG_FILTER_OFF = 0;
}
