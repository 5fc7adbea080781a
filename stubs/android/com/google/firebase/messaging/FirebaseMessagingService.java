// Stand-in for Firebase Messaging's FirebaseMessagingService (firebase-messaging, not on the class path
// here; the real one needs Google's servers). A Service whose onMessageReceived/onNewToken the app
// overrides. Without FCM no push arrives; a token made by FirebaseMessaging.getToken() is handed, in
// this process, to the app's service declared with the action com.google.firebase.MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Cria o serviço do app sobre o contexto da aplicação, entrega o token e o encerra. */
	static void entregarToken(Context context, String token) {
		Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		List<ResolveInfo> servicos = context.getPackageManager().queryIntentServices(evento, 0);
		if (servicos.isEmpty())
			return;
		try {
			FirebaseMessagingService servico = (FirebaseMessagingService) Class.forName(servicos.get(0).serviceInfo.name)
					.getDeclaredConstructor().newInstance();
			servico.attachBaseContext(context.getApplicationContext());
			servico.onCreate();
			servico.onNewToken(token);
			servico.onDestroy();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
