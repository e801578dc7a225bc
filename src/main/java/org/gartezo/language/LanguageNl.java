/*
 * Provides Dutch command labels: getLanguage puts nine entries under the keys LanguageUtil reads
 * into the static nl map and returns it.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageNl extends Language {
    //荷兰语
	@Override
	public Map<String, String> getLanguage() {
		nl.put("cmd_tel", "TEL:");
		nl.put("cmd_sms", "SMS:");
		nl.put("cmd_change_zones", "Zonenaam:");
		nl.put("cmd_change_rfidsms", "Tagnaam:");
		nl.put("cmd_volumn", "Sirenevolume(0=Mute,1=Hoog):");
		nl.put("cmd_ringtime", "Sireneduur(1-9min):");
		nl.put("cmd_deleytime", "Thuiskomst(0-300s):");
		nl.put("cmd_exittime", "Vertrek(0-300s):");
		nl.put("cmd_password", "Uitschakelwachtwoord(4 tekens):");
		return nl;
	}

}
