/*
 * Provides Danish command labels: getLanguage puts nine entries under the keys LanguageUtil reads
 * into the static dk map and returns it.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageDK extends Language {
    //丹麦语
	@Override
	public Map<String, String> getLanguage() {
		dk.put("cmd_tel", "TLF:");
		dk.put("cmd_sms", "SMS:");
		dk.put("cmd_change_zones", "Zonenavn:");
		dk.put("cmd_change_rfidsms", "Omdøb RFID-tags:");
		dk.put("cmd_volumn", "Sirenens lydstyrke(0=stum,1=høj):");
		dk.put("cmd_ringtime", "Sirenens ringetid(1-9min):");
		dk.put("cmd_deleytime", "Forsink. for indgang(0-300sek):");
		dk.put("cmd_exittime", "Forsink. for udgang(0-300sek):");
		dk.put("cmd_password", "Deaktiver adgangskode(4 cifre):");
		return dk;
	}

}
