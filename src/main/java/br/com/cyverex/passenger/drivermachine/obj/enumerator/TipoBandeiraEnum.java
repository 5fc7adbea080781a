/*
 * Ties the three service kinds (motorcycle taxi, taxi and executive) to the codes M, T and E.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum TipoBandeiraEnum {

    MOTOTAXI("M"), TAXI("T"), EXECUTIVO("E");

    private String tipoBandeira;

    TipoBandeiraEnum(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    public String getData() {
        return tipoBandeira;
    }
}
