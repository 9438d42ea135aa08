package com.cydafen.onthego.dto;

/**
 * A contact's name and one of its e-mail addresses, or a section heading of the list.
 */
public class ContactDto {

    private final String name;
    private final String email;
    private final boolean section;

    public ContactDto(String name, String email, boolean isSection) {
        this.name = name;
        this.email = email;
        this.section = isSection;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSection() {
        return section;
    }
}
