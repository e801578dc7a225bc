package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared it map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageIt extends Language {
    //意大利语
	@Override
	public Map<String, String> getLanguage() {
		it.put("cmd_tel", "TEL:");
		it.put("cmd_sms", "SMS:");
		it.put("cmd_change_zones", "Nomi zone:");
		it.put("cmd_change_rfidsms", "Rinomina tag RFID:");
		it.put("cmd_volumn", "Volume sirena(0=muto,1=alto):");
		it.put("cmd_ringtime", "Durata sirena(1-9min):");
		it.put("cmd_deleytime", "Ritardo ingresso(0-300sec):");
		it.put("cmd_exittime", "Ritardo uscita(0-300sec):");
		it.put("cmd_password", "Password disinserimento(4 cifre):");
		return it;
	}

}
