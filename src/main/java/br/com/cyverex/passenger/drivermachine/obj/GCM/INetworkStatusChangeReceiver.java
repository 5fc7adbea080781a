/*
 * Callback for connectivity changes; the state arrives as a boxed Boolean, so it can be null.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean connected);
}
