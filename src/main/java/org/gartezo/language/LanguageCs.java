/*
 * Provides Czech command labels: getLanguage puts nine entries under the keys LanguageUtil reads
 * into the static cs map and returns it.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageCs extends Language {
    //捷克语
	@Override
	public Map<String, String> getLanguage() {
		cs.put("cmd_tel", "Telefonní čísla:");
		cs.put("cmd_sms", "Čísla SMS:");
		cs.put("cmd_change_zones", "Jména zón:");
		cs.put("cmd_change_rfidsms", "Jména Tag:");
		cs.put("cmd_volumn", "Hlasitost(0=žádné,1=hlasité):");
		cs.put("cmd_ringtime", "Čas zvonění(1-9min):");
		cs.put("cmd_deleytime", "Zadejte čas zpoždění(0-300sec):");
		cs.put("cmd_exittime", "Konec zpoždění(0-300sec):");
		cs.put("cmd_password", "Deaktivační heslo(4 číslice):");
		return cs;
	}

}
