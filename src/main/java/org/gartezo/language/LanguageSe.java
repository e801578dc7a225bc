package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared se map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageSe extends Language {
    //瑞典语
	@Override
	public Map<String, String> getLanguage() {
		se.put("cmd_tel", "TEL:");
		se.put("cmd_sms", "SMS:");
		se.put("cmd_change_zones", "Zonnamn:");
		se.put("cmd_change_rfidsms", "Byt namn på RFID-taggar:");
		se.put("cmd_volumn", "Sirenvolym(0=tyst,1=hög):");
		se.put("cmd_ringtime", "Sirentid(1-9min):");
		se.put("cmd_deleytime", "Inpasseringsfördröjning(0-300sek):");
		se.put("cmd_exittime", "Utpasseringsfördröjning(0-300sek):");
		se.put("cmd_password", "Lösenord för avlarmning(4 siffror):");
		return se;
	}

}
