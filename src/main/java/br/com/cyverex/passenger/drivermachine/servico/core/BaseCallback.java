package br.com.cyverex.passenger.drivermachine.servico.core;

/**
 * Marker for every callback a service accepts. The service checks the concrete type (ICallback,
 * ICallback2) to know how to answer.
 */
public interface BaseCallback {
}
