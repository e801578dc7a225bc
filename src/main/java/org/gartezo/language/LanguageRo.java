/*
 * getLanguage puts this class's nine command labels, under the keys LanguageUtil reads, into the
 * static us map and returns that map.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageRo extends Language {
    //罗马尼亚语
	@Override
	public Map<String, String> getLanguage() {
		us.put("cmd_tel", "Phone numbers:");
		us.put("cmd_sms", "SMS Numere:");
		us.put("cmd_change_zones", "nume de zona:");
		us.put("cmd_change_rfidsms", "Redenumire categorie:");
		us.put("cmd_volumn", "Sirena de volum(0=Mut,1=High):");
		us.put("cmd_ringtime", "Sirena timp(1-9min):");
		us.put("cmd_deleytime", "Intrare întârziere(0-300sec):");
		us.put("cmd_exittime", "Ieșire întârziere(0-300sec):");
		us.put("cmd_password", "Dezarma parola(4 cifre):");
		return us;
	}

}
