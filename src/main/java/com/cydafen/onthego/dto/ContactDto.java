package com.cydafen.onthego.dto;

/**
 * One contact of the e-mail picker: name, e-mail address and whether it is selected.
 */
public class ContactDto {
    private String name;
    private String email;
    private boolean selected;

    public ContactDto(String name, String email, boolean selected) {
        this.name = name;
        this.email = email;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Contacts read from the database are all plain rows, never section headers.
     */
    public boolean isSection() {
        return false;
    }
}
