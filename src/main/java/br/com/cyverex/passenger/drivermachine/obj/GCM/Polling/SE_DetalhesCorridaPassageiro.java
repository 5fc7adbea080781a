/*
 * Polling step that sends a ride-details request built from the stored token, client id and
 * request id, and hands every response to MessageController. A successful reply with a body
 * updates the static polling_interval, which getTimeWaitingNextPolling turns into milliseconds.
 * Failed or mistyped replies are only logged. A one-shot callback set through executeWithCallback
 * fires after the response is handled and is then cleared.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;

public class SE_DetalhesCorridaPassageiro extends ServiceExecutor {
    public static final int DEFAULT_POLLING_INTERVAL_SECONDS = 10;
    /**
     * Static, so it is shared by every executor instance. It stays null until the first successful
     * response, and until then the default interval applies.
     */
    public static Integer polling_interval = null;

    private DetalhesCorridaClienteService service;

    public SE_DetalhesCorridaPassageiro(Context context) {super(context);}


    @Override
    public void execute() {

        // Rebuilt on each call from the config, client and request objects that the base
        // constructor loaded when this executor was created.
        DetalhesCorridaClienteObj request = new DetalhesCorridaClienteObj(confObj.getToken(), clienteSetupObj.getClienteID(), solObj.getSolicitacaoID());

        // The service and its callback are created on the first execute only, and later calls on
        // this executor reuse them.
        if(service == null){
            service = new DetalhesCorridaClienteService(context, new ICallback() {
                @Override
                public void callback(String mensagem, Serializable response) {

                    MessageController.getInstance(context).notificationFromPollingArrived(response);

                    if(response instanceof  DetalhesCorridaClienteObj){
                        DetalhesCorridaClienteObj tResponse = (DetalhesCorridaClienteObj) response;
                        if(tResponse.isSuccess() && tResponse.getResponse() != null)
                            polling_interval = tResponse.getResponse().getTempo_atualizacao();
                        else{
                            CrashUtil.log("Objeto isSuccess: " + tResponse.isSuccess());
                            CrashUtil.log("Objeto response != null: " + (tResponse.getResponse() != null));
                            CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta com erro"));
                        }
                    }else{

                        if(response == null)
                            CrashUtil.log("Objeto nulo");

                        CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta nulo ou inconsistente com o tipo definido"));
                    }

                    // Cleared after firing so that later responses from the same service do not
                    // reach the one-shot caller again.
                    if(singleCallCallback != null){
                        singleCallCallback.callback(mensagem, response);
                        singleCallCallback = null;
                    }
                }
            });
        }

        service.enviar(request);

    }

    @Override
    public int getTimeWaitingNextPolling() {
        // Example: tempo_atualizacao 5 gives 5 * 1000 = 5000 ms, and before any success the result
        // is 10 * 1000 = 10000 ms.
        return (polling_interval != null ?  polling_interval : DEFAULT_POLLING_INTERVAL_SECONDS) * 1000;
    }
}
