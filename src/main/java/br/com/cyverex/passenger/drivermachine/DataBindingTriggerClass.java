/*
 * Empty class with no members or behavior of its own.
 */
package br.com.cyverex.passenger.drivermachine;

public class DataBindingTriggerClass {
}
