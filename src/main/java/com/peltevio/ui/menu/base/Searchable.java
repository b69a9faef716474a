/*
 * Contract for drawer entries that filter themselves against search text and report whether they
 * matched.
 */
package com.peltevio.ui.menu.base;

public interface Searchable {
    boolean matchesWithSearchInput(String input);
}
