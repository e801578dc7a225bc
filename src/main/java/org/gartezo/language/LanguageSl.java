/*
 * getLanguage puts nine Slovak labels into the static cs map, which LanguageCs and LanguageHu also
 * fill. The last of these to run sets the values.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageSl extends Language {
    //斯洛伐克语
	@Override
	public Map<String, String> getLanguage() {
		cs.put("cmd_tel", "Telefónne čísla:");
		cs.put("cmd_sms", "SMS čísla:");
		cs.put("cmd_change_zones", "Zóny mená:");
		cs.put("cmd_change_rfidsms", "Premenovať tagy:");
		cs.put("cmd_volumn", "Siréna objem (0=Vypnúť,1=Vysoká):");
		cs.put("cmd_ringtime", "Siréna tón čas(1-9min):");
		cs.put("cmd_deleytime", "Vstup oneskoreniaí(0-300sec):");
		cs.put("cmd_exittime", "Ukončiť oneskorenia(0-300sec):");
		cs.put("cmd_password", "Deaktiváciu heslo(4 číslice):");
		return cs;
	}

}
