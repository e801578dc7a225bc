/*
 * getLanguage puts nine Hungarian labels into the static cs map, which LanguageCs and LanguageSl
 * also fill. The last of these to run sets the values.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguageHu extends Language {
    //匈牙利语
	@Override
	public Map<String, String> getLanguage() {
		cs.put("cmd_tel", "Telefonszámok:");
		cs.put("cmd_sms", "SMS-számok:");
		cs.put("cmd_change_zones", "Zóna nevek:");
		cs.put("cmd_change_rfidsms", "RFID tag nevek megváltoztatása");
		cs.put("cmd_volumn", "Hangerő(0=néma,1=nagy):");
		cs.put("cmd_ringtime", "Időtartama(1-9perc):");
		cs.put("cmd_deleytime", "Belépési idő(0-300mp):");
		cs.put("cmd_exittime", "Kilépési idő(0-300mp):");
		cs.put("cmd_password", "Hatástalanítási jelszó(4 számjegy):");
		return cs;
	}

}
