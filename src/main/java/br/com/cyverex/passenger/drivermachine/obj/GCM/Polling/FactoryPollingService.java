/*
 * Lazily creates one shared factory whose getService builds a new SE_DetalhesCorridaPassageiro
 * executor on every call, so no executor is shared between callers.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {
	private static FactoryPollingService instance;
	
	public static FactoryPollingService getInstance(){
		if(instance == null)
			instance = new FactoryPollingService();
		
		return instance;
	}
	
	public ServiceExecutor getService(Context context){
        return getServicePassageiro(context);
    }

    private ServiceExecutor getServicePassageiro(Context context) {
        return new SE_DetalhesCorridaPassageiro(context);
    }
	
	private FactoryPollingService(){}
}
