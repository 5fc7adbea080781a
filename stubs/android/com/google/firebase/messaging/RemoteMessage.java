// Stand-in for Firebase Messaging's RemoteMessage (firebase-messaging, not on the class path here): a
// push message read from the extras it arrived with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	/** Os pares de texto da mensagem, sem as chaves reservadas ("from", "google.*", "gcm.*"...). */
	public Map<String, String> getData() {
		Map<String, String> dados = new HashMap<>();
		for (String chave : extras.keySet()) {
			Object valor = extras.get(chave);
			if (valor instanceof String && !chave.startsWith("google.") && !chave.startsWith("gcm.")
					&& !chave.equals("from") && !chave.equals("message_type") && !chave.equals("collapse_key"))
				dados.put(chave, (String) valor);
		}
		return dados;
	}
}
