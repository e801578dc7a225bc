package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared us map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageUs extends Language {
    //英语
	@Override
	public Map<String, String> getLanguage() {
		us.put("cmd_tel", "TEL:");
		us.put("cmd_sms", "SMS:");
		us.put("cmd_change_zones", "Zone names:");
		us.put("cmd_change_rfidsms", "Rename RFID tags:");
		us.put("cmd_volumn", "Siren volume(0=mute,1=loud):");
		us.put("cmd_ringtime", "Siren ring time(1-9min):");
		us.put("cmd_deleytime", "Entry delay(0-300sec):");
		us.put("cmd_exittime", "Exit delay(0-300sec):");
		us.put("cmd_password", "Disarm password(4 digits):");
		return us;
	}

}
