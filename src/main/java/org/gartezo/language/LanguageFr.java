/*
 * Provides French command labels: getLanguage puts nine entries under the keys LanguageUtil reads
 * into the static fr map and returns it.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageFr extends Language {
    //法语
	@Override
	public Map<String, String> getLanguage() {
		fr.put("cmd_tel", "TEL:");
		fr.put("cmd_sms", "SMS:");
		fr.put("cmd_change_zones", "Noms des zones:");
		fr.put("cmd_change_rfidsms", "Renommer les badges RFID:");
		fr.put("cmd_volumn", "Volume de la sirène(0=muet,1=fort):");
		fr.put("cmd_ringtime", "Durée de la sirène(1-9min):");
		fr.put("cmd_deleytime", "Délai d'entrée(0-300sec):");
		fr.put("cmd_exittime", "Délai de sortie(0-300sec):");
		fr.put("cmd_password", "Code de désarmement(4 chiffres):");
		return fr;
	}

}
