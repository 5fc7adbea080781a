/*
 * Callback contract: implementers receive an untyped notification object and return a boolean.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

public interface IMessageReceiver {
    boolean notificationCallback(Object notification);
}
