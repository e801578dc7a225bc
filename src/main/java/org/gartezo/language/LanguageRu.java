package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared ru map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageRu extends Language {
    //俄语
	@Override
	public Map<String, String> getLanguage() {
		ru.put("cmd_tel", "ТЕЛ:");
		ru.put("cmd_sms", "SMS:");
		ru.put("cmd_change_zones", "Названия зон:");
		ru.put("cmd_change_rfidsms", "Названия RFID-меток:");
		ru.put("cmd_volumn", "Громкость сирены(0=выкл,1=громко):");
		ru.put("cmd_ringtime", "Время звучания сирены(1-9мин):");
		ru.put("cmd_deleytime", "Задержка на вход(0-300сек):");
		ru.put("cmd_exittime", "Задержка на выход(0-300сек):");
		ru.put("cmd_password", "Пароль снятия с охраны(4 цифры):");
		return ru;
	}

}
