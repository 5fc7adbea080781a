package br.com.cyverex.passenger.drivermachine.obj.sms;

import java.io.Serializable;

/**
 * Resposta do microsservico de SMS, no envio e na verificacao do codigo. Na verificacao, data
 * traz o token (txm_sms_token) que o login e o cadastro enviam depois.
 */
public class SmsResponseObj implements Serializable {

    private static final long serialVersionUID = 4457921178011305722L;

    private boolean success;
    private String msg;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
