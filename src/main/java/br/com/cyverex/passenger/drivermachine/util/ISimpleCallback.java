/*
 * Callback that delivers a single value of type T.
 */
package br.com.cyverex.passenger.drivermachine.util;

import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;

public interface ISimpleCallback<T> extends BaseCallback {
    void callback(T value);
}
