package com.landevik.video.pay;

/**
 * Base class for payment channels.
 */
public abstract class BasePayChannel implements PayChannel {

}
