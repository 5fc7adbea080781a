/*
 * Verifies a phone number by SMS in two steps: requestVerification asks the server to send a code,
 * and verify submits the code the user typed. Both calls build a request object from the phone
 * number, the bandeira configuration id and the app id. They serialize it with Gson and post it
 * through one CoreCommRest instance to the base from Util.getURLSMS plus a fixed path. The
 * ICallback3 lives on smsService; getCallback3 and setCallback3 only pass through to it.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.sms.SendRequestObj;
import br.com.cyverex.passenger.drivermachine.obj.sms.VerifyRequestObj;
import br.com.cyverex.passenger.drivermachine.servico.core.AppSigHelper;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommRest;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback3;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SolicitacaoValidacaoTelefoneService
{
    public static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;
    public static final String URL_SEND_REQUEST = "sms/verification/send";
    public static final String URL_VERIFY_REQUEST = "sms/verification/verify";

    private String bandeira;
    private String phoneNumber;
    private String appId;
    private final Context ctx;

    CoreCommRest smsService;
    AppSigHelper appSigHelper;

    /**
     * bandeira and appId are computed once here, so later changes to the stored setup or the
     * signatures do not reach this instance.
     */
    public SolicitacaoValidacaoTelefoneService(Context ctx, String phoneNumber)
    {
        this.ctx = ctx;

        this.phoneNumber = phoneNumber;
        this.bandeira = getBandeira();
        // getAppId uses its own local AppSigHelper. The appSigHelper field is assigned only on the
        // next line, after getAppId has run.
        this.appId = getAppId();
        appSigHelper = new AppSigHelper(ctx);
        // DEFAULT_TIMEOUT_IN_SECONDS is only the timeout given to this constructor; each request
        // passes its own timeoutSegundos to doPost.
        smsService = new CoreCommRest(ctx, null, null, DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public ICallback3 getCallback3()
    {
        return smsService.getCallback3();
    }

    public void setCallback3(ICallback3 callback3)
    {
        smsService.setCallback3(callback3);
    }

    private String getBandeira()
    {
        return ClienteSetupObj.carregar(this.ctx).getBandeiraConfiguracaoId();
    }

    private String getAppId()
    {
        AppSigHelper appSigHelper = new AppSigHelper(this.ctx);
        ArrayList<String> appSignaturesList = appSigHelper.getAppSignatures();

        // The first signature is used. When the helper returns null or an empty list, the app id
        // falls back to an empty string.
        if (appSignaturesList != null && appSignaturesList.size() > 0)
        {
            return appSignaturesList.get(0);
        }

        return "";
    }

    public String getJsonString(Object obj)
    {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return  json;
    }

    public void requestVerification(int timeoutSegundos)
    {
        // The order here is phone, appId, bandeira, then an empty fourth value. VerifyRequestObj
        // takes bandeira before appId, so keep each call matched to its own constructor.
        SendRequestObj sendObj = new SendRequestObj(this.phoneNumber, this.appId, this.bandeira, "");
        smsService.doPost(Util.getURLSMS(this.ctx) + URL_SEND_REQUEST, getJsonString(sendObj), null, timeoutSegundos);
    }

    public void verify(String verificationCode, int timeoutSegundos)
    {
        // The typed code is passed unchanged as the last argument.
        VerifyRequestObj verifyObj = new VerifyRequestObj(this.phoneNumber, this.bandeira, this.appId, verificationCode);
        smsService.doPost(Util.getURLSMS(this.ctx) + URL_VERIFY_REQUEST, getJsonString(verifyObj), null, timeoutSegundos);
    }
}
