package br.com.cyverex.passenger.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import br.com.cyverex.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

/**
 * Avisa a tela que o registrou (BaseFragmentActivity) quando a conexao muda. A tela mostra ou
 * esconde a faixa "sem internet".
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // O contexto recebido e o de quem registrou, as vezes embrulhado
        Object tela = context;
        while (!(tela instanceof INetworkStatusChangeReceiver) && tela instanceof ContextWrapper) {
            tela = ((ContextWrapper) tela).getBaseContext();
        }
        // Sem a tela no contexto, avisa a que esta em primeiro plano
        if (!(tela instanceof INetworkStatusChangeReceiver) && context.getApplicationContext() instanceof CustomApplication) {
            tela = ((CustomApplication) context.getApplicationContext()).getActiveActivity();
        }
        if (tela instanceof INetworkStatusChangeReceiver) {
            ((INetworkStatusChangeReceiver) tela).networkStatusChangeCallback(ManagerUtil.isDeviceOnline(context));
        }
    }
}
