package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared de map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageDe extends Language {
    //德语
	@Override
	public Map<String, String> getLanguage() {
		de.put("cmd_tel", "TEL:");
		de.put("cmd_sms", "SMS:");
		de.put("cmd_change_zones", "Zonennamen:");
		de.put("cmd_change_rfidsms", "RFID-Tags umbenennen:");
		de.put("cmd_volumn", "Sirenenlautstärke(0=stumm,1=laut):");
		de.put("cmd_ringtime", "Sirenendauer(1-9min):");
		de.put("cmd_deleytime", "Eingangsverzögerung(0-300s):");
		de.put("cmd_exittime", "Ausgangsverzögerung(0-300s):");
		de.put("cmd_password", "Unscharf-Passwort(4 Ziffern):");
		return de;
	}

}
