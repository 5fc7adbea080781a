/*
 * Holds the one-letter codes for a relationship mark and tests a raw value against them by its
 * first character.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import br.com.cyverex.passenger.drivermachine.util.Util;

public enum TipoRelacionamentoEnum {

	BLOQUEADO("B"),
	REMOVER_MARCACAO("N"),
	FAVORITO("F");
	
	private String tpRel;

	TipoRelacionamentoEnum(String pTpRel) {
		this.tpRel = pTpRel;
    }
	
	public String getData() {
        return tpRel;
    }
	
	/**
	 * Returns false when Util.ehVazio flags the value; otherwise only the first character,
	 * uppercased, is compared, so "f" and "fav" both count as favorite.
	 */
	public static boolean isFavorito(String pTippoRel) {
		if(Util.ehVazio(pTippoRel)) {
			return false;
		}
		return FAVORITO.getData().equals(pTippoRel.substring(0, 1).toUpperCase());
	}
	
	public static boolean isBloqueado(String pTippoRel) {
		if(Util.ehVazio(pTippoRel)) {
			return false;
		}
		return BLOQUEADO.getData().equals(pTippoRel.substring(0, 1).toUpperCase());
	}
	
}
