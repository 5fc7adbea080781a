package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado da conexao do aparelho, lido do ConnectivityManager. Uma instancia so para o app.
 */
public class ConnectivityObj {

	private static ConnectivityObj instance;

	private boolean conectado;

	/**
	 * Com atualizar, le de novo o estado da rede antes de devolver.
	 */
	public static synchronized ConnectivityObj getInstance(Context ctx, boolean atualizar) {
		if (instance == null) {
			instance = new ConnectivityObj();
			atualizar = true;
		}
		if (atualizar) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo rede = cm != null ? cm.getActiveNetworkInfo() : null;
			instance.conectado = rede != null && rede.isConnected();
		}
		return instance;
	}
}
