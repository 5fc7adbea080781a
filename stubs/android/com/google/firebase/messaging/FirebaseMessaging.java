// Stand-in for Firebase Messaging's FirebaseMessaging (firebase-messaging, not on the class path here;
// the real one asks Google's servers for the token). The token is made here (a random UUID) and kept
// per install in SharedPreferences; a new one reaches the app's FirebaseMessagingService.onNewToken
// after the call returns, as with the library (here on the main thread).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final String TOKEN = "token";
	private final Context context;
	private final SharedPreferences prefs;

	private FirebaseMessaging(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
	}

	/**
	 * A aplicação do processo (a biblioteca a recebe do FirebaseApp, que aqui não é iniciado). Não é
	 * guardada entre chamadas: o estado todo está nas preferências.
	 */
	public static FirebaseMessaging getInstance() {
		try {
			return new FirebaseMessaging((Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Task<String> getToken() {
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			final String novo = UUID.randomUUID().toString();
			prefs.edit().putString(TOKEN, novo).apply();
			new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.entregarToken(context, novo));
			token = novo;
		}
		return Tasks.forResult(token);
	}

	public Task<Void> deleteToken() {
		prefs.edit().remove(TOKEN).apply();
		return Tasks.forResult(null);
	}
}
