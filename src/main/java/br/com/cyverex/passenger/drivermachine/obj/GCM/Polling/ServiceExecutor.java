/*
 * Base class for polling steps. The constructor loads the stored FCM config, request, taxi and
 * client setups once, and subclasses use them in execute. getTimeWaitingNextPolling tells the
 * caller how long to sleep between calls. executeWithCallback stores a one-shot callback before it
 * runs execute, and the subclass must invoke and clear that callback.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.TaxiSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

public abstract class ServiceExecutor{

	protected Context context;
    protected FcmConfigObj confObj;
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiSetupObj;
    protected ClienteSetupObj clienteSetupObj;

    protected ICallback singleCallCallback;

	public ServiceExecutor(Context context){
	    this.context = context;
	    this.confObj = FcmConfigObj.carregar(context);
	    this.solObj = SolicitacaoSetupObj.carregar(context);
        this.taxiSetupObj = TaxiSetupObj.carregar(context);
        this.clienteSetupObj = ClienteSetupObj.carregar(context);
    }

	public abstract void execute();

	public void executeWithCallback(ICallback callback){
	    this.singleCallCallback = callback;
	    execute();
    }

    public abstract int getTimeWaitingNextPolling();

}
