package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared no map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageNo extends Language {
    //挪威语
	@Override
	public Map<String, String> getLanguage() {
		no.put("cmd_tel", "TLF:");
		no.put("cmd_sms", "SMS:");
		no.put("cmd_change_zones", "Sonenavn:");
		no.put("cmd_change_rfidsms", "Gi nytt navn til RFID-brikker:");
		no.put("cmd_volumn", "Sirenevolum(0=lydløs,1=høy):");
		no.put("cmd_ringtime", "Sirenens ringetid(1-9min):");
		no.put("cmd_deleytime", "Inngangsforsinkelse(0-300sek):");
		no.put("cmd_exittime", "Utgangsforsinkelse(0-300sek):");
		no.put("cmd_password", "Passord for å deaktivere(4 siffer):");
		return no;
	}

}
