/*
 * Enumerates the states of the main button and maps each one to the string resource for its
 * caption. Only the ENTRAR caption varies, depending on the vehicle kind that Util reports for the
 * Context.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.Util;

public enum StatusMainButtonEnum {

    CHAMAR(1),
    CANCELAR(2),
    CONCLUIR(3),
    ENTRAR(4),
    INFO(5),
    MAPA(6),
    CONFIRMAR(7),
    CORRIDA(8),
    AVALIAR(9),
    AVANCAR(10),
    CALCULAR(11);

    /**
     * Numeric key that getText switches on. Each of the 11 constants has its own case, so a new
     * constant also needs a new case, or getText returns 0 for it.
     */
    private int status;

    StatusMainButtonEnum(int status) {
        this.status = status;
    }

    public int getText(Context context){

        // Stays 0 only when no case matches, which none of the declared constants reach.
        int resId = 0;

        switch (status){
            case 1:
                resId = R.string.mainbuttonChamar;
                break;
            case 2:
                resId = R.string.mainbuttonCancelar;
                break;
            case 3:
                resId = R.string.mainbuttonConcluir;
                break;
            case 4:
                // Moto-taxi is tested before executive, so a Context that passes both checks gets
                // the moto caption. A Context that passes neither gets the generic one.
                if(Util.isMotoTaxi(context)){
                    resId = R.string.mainbuttonEntrarMoto;
                }else if(Util.isTaxiExecutivo(context)){
                    resId = R.string.mainbuttonEntrarCarro;
                }else{
                    resId = R.string.mainbuttonEntrar;
                }

                break;
            case 5:
                resId = R.string.mainbuttonInfo;
                break;
            case 6:
                resId = R.string.mainbuttonMapa;
                break;
            case 7:
                resId = R.string.mainbuttonConfirmar;
                break;
            case 8:
                resId = R.string.mainbuttonCorrida;
                break;
            case 9:
                resId = R.string.mainbuttonAvaliar;
                break;
            case 10:
                resId = R.string.mainbuttonAvancar;
                break;
            case 11:
                resId = R.string.mainbuttonCalcular;
                break;
        }

        return resId;
    }
}
