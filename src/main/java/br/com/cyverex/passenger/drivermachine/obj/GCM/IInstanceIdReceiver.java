/*
 * Marker subtype of IMessageReceiver for instance-ID callbacks; inherits notificationCallback
 * only.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

public interface IInstanceIdReceiver extends IMessageReceiver {

}
