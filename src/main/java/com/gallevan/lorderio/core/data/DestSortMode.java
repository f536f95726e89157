/*
 * Choices for how DestList.sort orders destinations; each text equals the constant's name.
 */
package com.gallevan.lorderio.core.data;

public enum DestSortMode {

    NO_SORT                 ("NO_SORT"),
    DEST_NAME               ("DEST_NAME");

    private final String text;

    private DestSortMode(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
