/*
 * One callback, sendLocationToJavaScript, that takes the current location as a string.
 */
package com.cydafen.onthego.ui;

public interface ISetLocation {
  void sendLocationToJavaScript(String currentLocation);
}
