package br.com.cyverex.passenger.drivermachine.util;

/**
 * Contas na esfera usadas pelo PolylineUtil. Angulos em radianos; hav(x) = sen²(x/2).
 */
public class MathUtil {

	public static double clamp(double x, double min, double max) {
		return x < min ? min : (x > max ? max : x);
	}

	/**
	 * Traz n para o intervalo [min, max), somando ou tirando voltas inteiras.
	 */
	public static double wrap(double n, double min, double max) {
		if (n >= min && n < max) {
			return n;
		}
		double tamanho = max - min;
		return (((n - min) % tamanho) + tamanho) % tamanho + min;
	}

	/**
	 * y de Mercator para a latitude.
	 */
	public static double mercator(double lat) {
		return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
	}

	public static double inverseMercator(double y) {
		return 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
	}

	public static double hav(double x) {
		double sen = Math.sin(x * 0.5);
		return sen * sen;
	}

	/**
	 * sen(x) a partir de hav(x), para x em [0, PI].
	 */
	public static double sinFromHav(double h) {
		return 2 * Math.sqrt(h * (1 - h));
	}

	/**
	 * hav(x) a partir de sen(x), para x em [-PI/2, PI/2].
	 */
	public static double havFromSin(double x) {
		double x2 = x * x;
		return x2 / (1 + Math.sqrt(1 - x2)) * 0.5;
	}

	/**
	 * sen(a + b) a partir de hav(a) e hav(b).
	 */
	public static double sinSumFromHav(double x, double y) {
		double a = Math.sqrt(x * (1 - x));
		double b = Math.sqrt(y * (1 - y));
		return 2 * (a + b - 2 * (a * y + b * x));
	}

	/**
	 * hav da distancia entre dois pontos, dadas as latitudes e a diferenca de longitude.
	 */
	public static double havDistance(double lat1, double lat2, double dLng) {
		return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
	}
}
