/*
 * Marker subtype of IMessageReceiver for chat notifications; adds no methods.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {

}
