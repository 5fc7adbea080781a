package br.com.cyverex.passenger.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Like ICallback, plus a flag that is true when the server could not be reached.
 */
public interface ICallback2 extends BaseCallback {
    void callback(String mensagem, Serializable objeto, boolean erroInternet);
}
