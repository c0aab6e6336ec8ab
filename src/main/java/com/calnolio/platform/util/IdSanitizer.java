/*
 * Strips every character from an id that is not a Unicode letter, an ASCII digit 0 to 9 or a
 * space; for example, "Ab-1 é!" becomes "Ab1 é".
 */
package com.calnolio.platform.util;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.regex.Pattern;

@EnhancedBySuperJava
public final class IdSanitizer {

  public static String sanitize(String id) {
    return disallowedCharacters.matcher(id).replaceAll("");
  }

  private static final Pattern disallowedCharacters = Pattern.compile("[^\\p{L}0-9 ]");

}
