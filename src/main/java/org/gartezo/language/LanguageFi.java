package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared fi map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageFi extends Language {
    //芬兰语
	@Override
	public Map<String, String> getLanguage() {
		fi.put("cmd_tel", "PUH:");
		fi.put("cmd_sms", "SMS:");
		fi.put("cmd_change_zones", "Vyöhykkeiden nimet:");
		fi.put("cmd_change_rfidsms", "Nimeä RFID-tunnisteet:");
		fi.put("cmd_volumn", "Sireenin äänenvoimakkuus(0=mykistys,1=kova):");
		fi.put("cmd_ringtime", "Sireenin soittoaika(1-9min):");
		fi.put("cmd_deleytime", "Sisääntuloviive(0-300s):");
		fi.put("cmd_exittime", "Poistumisviive(0-300s):");
		fi.put("cmd_password", "Hälytyksen poiston salasana(4 numeroa):");
		return fi;
	}

}
