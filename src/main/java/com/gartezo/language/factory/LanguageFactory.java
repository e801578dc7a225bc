/*
 * Maps an integer language code from Const to a new instance of the matching Language subclass,
 * with one case per supported language. Each call builds a fresh object and nothing is cached. A
 * code that matches no case returns null, so callers must handle a null result.
 */
package com.gartezo.language.factory;

import com.telrotor.Const.Const;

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
     * Synchronized on the LanguageFactory class, so concurrent callers run one at a time, although
     * no shared state is touched inside. Example: passing Const.FR_LANGUAGE returns a new
     * LanguageFr, while an unlisted value returns null.
     */
    public static synchronized Language createLanguage(int language) {
        // Starts as null, so any code with no matching case falls through the switch and is
        // returned as null.
        Language mLanguage = null;
        switch (language) {
            // Case labels must be compile-time constant ints, so every Const value used here is a
            // constant, and two equal values would not compile.
            case Const.US_LANGUAGE:
                mLanguage = new LanguageUs();
                break;
            case Const.FR_LANGUAGE:
                mLanguage = new LanguageFr();
                break;
            case Const.RU_LANGUAGE:
                mLanguage = new LanguageRu();
                break;
            case Const.DK_LANGUAGE:
                mLanguage = new LanguageDK();
                break;
            case Const.NL_LANGUAGE:
                mLanguage = new LanguageNl();
                break;
            case Const.IT_LANGUAGE:
                mLanguage = new LanguageIt();
                break;
            case Const.SE_LANGUAGE:
                mLanguage = new LanguageSe();
                break;
            case Const.DE_LANGUAGE:
                mLanguage = new LanguageDe();
                break;
            case Const.ES_LANGUAGE:
                mLanguage = new LanguageEs();
                break;
            case Const.FI_LANGUAGE:
                mLanguage = new LanguageFi();
                break;
            case Const.NO_LANGUAGE:
                mLanguage = new LanguageNo();
                break;
            case Const.CS_LANGUAGE:
                mLanguage = new LanguageCs();
                break;
            case Const.PO_LANGUAGE:
                mLanguage = new LanguagePo();
                break;
            case Const.HU_LANGUAGE:
                mLanguage = new LanguageHu();
                break;
            case Const.SL_LANGUAGE:
                mLanguage = new LanguageSl();
                break;
            case Const.RO_LANGUAGE:
                mLanguage = new LanguageRo();
                break;
        }
        return mLanguage;
    }

}
