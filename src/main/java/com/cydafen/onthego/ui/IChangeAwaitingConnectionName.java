/*
 * One callback, changeAwaitingName, that passes a new title string on.
 */
package com.cydafen.onthego.ui;

public interface IChangeAwaitingConnectionName {
  void changeAwaitingName(String title);
}
