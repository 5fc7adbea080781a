package br.com.cyverex.passenger.drivermachine.util.DateSlider.labeler;

/**
 * Rotulos do campo de minutos do DateSlider: os minutos andam de MINUTEINTERVAL em MINUTEINTERVAL.
 */
public class TimeLabeler {

	public static final int MINUTEINTERVAL = 5;
}
