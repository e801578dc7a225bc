/*
 * getLanguage puts nine Polish command labels, under the keys LanguageUtil reads, into the static
 * no map and returns that map.
 */
package org.gartezo.language;

import java.util.Map;

public class LanguagePo extends Language {
    //波兰语
	@Override
	public Map<String, String> getLanguage() {
		no.put("cmd_tel", "Numery telefonu:");
		no.put("cmd_sms", "Numery SMS:");
		no.put("cmd_change_zones", "Nazwy stref:");
		no.put("cmd_change_rfidsms", "Zmien nazwy RFID:");
		no.put("cmd_volumn", "Glosnosc syreny(0=Wyl,1=Wl):");
		no.put("cmd_ringtime", "Trwanie alarmu(1-9min):");
		no.put("cmd_deleytime", "Opoznienie wejscie(0-300sec):");
		no.put("cmd_exittime", "Opoznienie wyjscie(0-300sec):");
		no.put("cmd_password", "Haslo rozbrojenia(4 cyfry):");
		return no;
	}

}
