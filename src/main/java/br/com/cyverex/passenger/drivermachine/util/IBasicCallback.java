/*
 * Callback that carries no values, used where only completion matters.
 */
package br.com.cyverex.passenger.drivermachine.util;

import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;

public interface IBasicCallback extends BaseCallback {
    void callback();
}
