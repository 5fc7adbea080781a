/*
 * Numbers the kinds of message sender from 1 to 6 and turns a numeric string into a short
 * bracketed tag.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import br.com.cyverex.passenger.drivermachine.util.Util;

public enum TipoMensagemEnum {

    GESTOR_GERAL(1),
    CLIENTE(2),
    TAXISTA(3),
    GESTOR_REVENDA(4),
    GESTOR_BANDEIRA(5),
    GESTOR_EMPRESA(6);

    /**
     * Numeric id that getID returns and that getStringFromID compares against.
     */
    private int tipo;

    TipoMensagemEnum(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Input that Util.ehNumeroValido rejects gives an empty string. A number that matches none of
     * the first five kinds falls through to "(GE)": "6" and "9" both give "(GE)", while "3" gives
     * "(T)".
     */
    public static String getStringFromID(String stringID) {
        if(!Util.ehNumeroValido(stringID)){
            return "";
        }
        int tipo = Integer.valueOf(stringID).intValue();
        if(tipo == GESTOR_GERAL.getID()) return "(GG)";
        if(tipo == CLIENTE.getID()) return "(C)";
        if(tipo == TAXISTA.getID()) return "(T)";
        if(tipo == GESTOR_REVENDA.getID()) return "(GR)";
        if(tipo == GESTOR_BANDEIRA.getID()) return "(GB)";
        return "(GE)";
    }


    public int getID() {
        return tipo;
    }
}
