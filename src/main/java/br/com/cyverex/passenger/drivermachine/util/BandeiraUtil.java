package br.com.cyverex.passenger.drivermachine.util;

/**
 * Bandeiras de voucher aceitas no pagamento por voucher. A posicao na lista de nomes e a mesma do
 * id, como o spinner da tela de pagamento espera.
 */
public class BandeiraUtil {

	private static final String[] NOMES = {"Alelo", "Sodexo", "Ticket", "VR", "Outra"};
	private static final String[] IDS = {"1", "2", "3", "4", "5"};

	public static String[] getStringArrayBandeiras() {
		return NOMES.clone();
	}

	public static String getBandeiraId(int posicao) {
		return posicao >= 0 && posicao < IDS.length ? IDS[posicao] : null;
	}
}
