package br.com.cyverex.passenger.drivermachine.util;

/**
 * Marca se alguma tela do app esta em primeiro plano: as telas ligam no onResume e desligam no
 * onPause.
 */
public class CheckApp {

	private static boolean running;

	public static void setRunning(boolean isRunning) {
		running = isRunning;
	}

	public static boolean isRunning() {
		return running;
	}
}
