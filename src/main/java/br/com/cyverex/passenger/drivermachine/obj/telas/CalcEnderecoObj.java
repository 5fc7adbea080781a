/*
 * Keeps two shared address objects, one for departure and one for destination, each created lazily
 * on first access. On creation each is marked not new through setNovo(false). Later calls return
 * the same object, so a change made by one caller is seen by every other.
 */
package br.com.cyverex.passenger.drivermachine.obj.telas;

public class CalcEnderecoObj extends EnderecoObj {

    private static final long serialVersionUID = -548565624872759807L;

    private static CalcEnderecoObj instanceSaida;   //partida
    private static CalcEnderecoObj instanceDestino; //destino

    private CalcEnderecoObj() {
    }

    public static CalcEnderecoObj getInstanceSaida() {
        if (instanceSaida == null) {
            instanceSaida = new CalcEnderecoObj();
            instanceSaida.setNovo(false);
        }

        return instanceSaida;
    }

    public static CalcEnderecoObj getInstanceDestino() {
        if (instanceDestino == null) {
            instanceDestino = new CalcEnderecoObj();
            instanceDestino.setNovo(false);
        }

        return instanceDestino;
    }
}
