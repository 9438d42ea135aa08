/*
 * Declares one callback, getTheResult, through which an implementer receives a result string.
 */
package com.cydafen.onthego.util;

public interface PushNotificationBundle {

    public void  getTheResult(String result);
}
