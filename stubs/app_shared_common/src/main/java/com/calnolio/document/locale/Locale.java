// Stand-in: translates English texts; only English exists, so a text comes back with its
// %n$s places filled from the arguments.
package com.calnolio.document.locale;

import com.calnolio.base.collection.list.IList;

public final class Locale {
    private Locale() {
    }

    public static String translate_en(String english, LanguageTag language) {
        return english;
    }

    public static String translate_en(String english, LanguageTag language, IList<String> arguments) {
        return String.format(english, arguments.stream().toArray());
    }
}
