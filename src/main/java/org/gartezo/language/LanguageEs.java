package org.gartezo.language;

import java.util.Map;

/**
 * Fills the shared es map with nine cmd_* labels. Calling it again overwrites the same keys.
 */
public class LanguageEs extends Language {
    //西班牙语
	@Override
	public Map<String, String> getLanguage() {
		es.put("cmd_tel", "TEL:");
		es.put("cmd_sms", "SMS:");
		es.put("cmd_change_zones", "Nombres de zonas:");
		es.put("cmd_change_rfidsms", "Renombrar etiquetas RFID:");
		es.put("cmd_volumn", "Volumen de sirena(0=silencio,1=alto):");
		es.put("cmd_ringtime", "Duración de sirena(1-9min):");
		es.put("cmd_deleytime", "Retardo de entrada(0-300seg):");
		es.put("cmd_exittime", "Retardo de salida(0-300seg):");
		es.put("cmd_password", "Contraseña de desarmado(4 dígitos):");
		return es;
	}

}
