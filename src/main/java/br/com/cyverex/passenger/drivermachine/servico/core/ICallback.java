package br.com.cyverex.passenger.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Answer of a service: the parsed object, or null and an error message.
 */
public interface ICallback extends BaseCallback {
    void callback(String mensagem, Serializable objeto);
}
