/*
 * Carries a distance and time estimate in raw form next to its display text, plus a separate error
 * message.
 */
package br.com.cyverex.passenger.drivermachine.obj.estimativa;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class PrevisaoObj implements Serializable {

    private static final long serialVersionUID = 3596151456809057218L;
    private String distancia;
    private String tempo;
    private String erro;
    private Double distance;
    private Integer time;

    public PrevisaoObj() {
    }

    /**
     * Each raw setter also rebuilds its formatted string through Util, and the formatted fields
     * have no setters of their own, so their text always comes from the last raw value set.
     */
    public void setRawTempo(Context ctx, Integer time) {
        this.time = time;
        this.tempo = Util.formataTempo(ctx, String.valueOf(time));
    }

    public void setRawDistancia(Double distance){
        this.distance = distance;
        this.distancia = Util.getDistanciaFormatada(distance);
    }

    public Double getRawDistancia() { return distance; }
    public Integer getRawTempo() { return time; }

    public String getDistancia() {
        return distancia;
    }

    public String getTempo() {
        return tempo;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }
}
