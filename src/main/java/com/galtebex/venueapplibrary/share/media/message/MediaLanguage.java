package com.galtebex.venueapplibrary.share.media.message;

/**
 * A language the shared app offers: three-letter code, name in the language, English name.
 */
public class MediaLanguage {
    private final String code;
    private final String nameInLanguage;
    private final String englishName;

    public MediaLanguage(String code, String nameInLanguage, String englishName) {
        this.code = code;
        this.nameInLanguage = nameInLanguage;
        this.englishName = englishName;
    }
}
