/*
 * Callback that delivers two values of independent types in one call.
 */
package br.com.cyverex.passenger.drivermachine.util;

import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;

public interface IDoubleCallback<T1, T2> extends BaseCallback {
    void callback(T1 first, T2 second);
}
