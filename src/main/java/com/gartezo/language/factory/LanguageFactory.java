package com.gartezo.language.factory;

import org.gartezo.language.Language;
import org.gartezo.language.LanguageCs;
import org.gartezo.language.LanguageDK;
import org.gartezo.language.LanguageDe;
import org.gartezo.language.LanguageEs;
import org.gartezo.language.LanguageFi;
import org.gartezo.language.LanguageFr;
import org.gartezo.language.LanguageHu;
import org.gartezo.language.LanguageIt;
import org.gartezo.language.LanguageNl;
import org.gartezo.language.LanguageNo;
import org.gartezo.language.LanguagePo;
import org.gartezo.language.LanguageRo;
import org.gartezo.language.LanguageRu;
import org.gartezo.language.LanguageSe;
import org.gartezo.language.LanguageSl;
import org.gartezo.language.LanguageUs;

public class LanguageFactory {

    /**
     * Maps a numeric language code to a new Language instance on every call. Only 0–10 and 16–20
     * are mapped; 11–15, negative values and anything above 20 fall through and return null, so
     * callers must handle null.
     */
    public static synchronized Language createLanguage(int language) {
        Language mLanguage = null;
        switch (language) {
            case 0:
                mLanguage = new LanguageUs();
                break;
            case 1:
                mLanguage = new LanguageFr();
                break;
            case 2:
                mLanguage = new LanguageRu();
                break;
            case 3:
                mLanguage = new LanguageDK();
                break;
            case 4:
                mLanguage = new LanguageNl();
                break;
            case 5:
                mLanguage = new LanguageIt();
                break;
            case 6:
                mLanguage = new LanguageSe();
                break;
            case 7:
                mLanguage = new LanguageDe();
                break;
            case 8:
                mLanguage = new LanguageEs();
                break;
            case 9:
                mLanguage = new LanguageFi();
                break;
            case 10:
                mLanguage = new LanguageNo();
                break;
            case 16:
                mLanguage = new LanguageCs();
                break;
            case 17:
                mLanguage = new LanguagePo();
                break;
            case 18:
                mLanguage = new LanguageHu();
                break;
            case 19:
                mLanguage = new LanguageSl();
                break;
            case 20:
                mLanguage = new LanguageRo();
                break;
        }
        return mLanguage;
    }

}
