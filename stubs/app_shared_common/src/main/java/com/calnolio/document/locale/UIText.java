// Stand-in: marks a text shown to users, in the language given.
package com.calnolio.document.locale;

public @interface UIText {
    Language value();

    enum Language {
        EN
    }
}
