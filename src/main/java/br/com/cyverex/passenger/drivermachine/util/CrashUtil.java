package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.util.Log;

/**
 * Registro de erros e de chaves para diagnostico. Nao ha servico de crash: tudo vai para o Log.
 */
public class CrashUtil {

	private static final String TAG = "CrashUtil";

	public static void initCrashlytics(Context ctx) {
		Log.i(TAG, "Registro de erros ativo em " + ctx.getPackageName());
	}

	public static void log(String mensagem) {
		Log.d(TAG, String.valueOf(mensagem));
	}

	public static void logException(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void setString(String chave, String valor) {
		Log.d(TAG, chave + " = " + valor);
	}
}
