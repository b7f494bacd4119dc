package com.applovin.impl.sdk;

/**
 * The kinds of push message, each with listeners of its own.
 */
enum NotificationType
{
    /**
     * C2dmReceiveTask reports every push as this kind.
     */
    USER
}
