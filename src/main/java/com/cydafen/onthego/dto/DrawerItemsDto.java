/*
 * Pairs a public int icon id and title with no accessors or checks.
 */
package com.cydafen.onthego.dto;

public class DrawerItemsDto {

    public int iconId;
    public String title;
}
