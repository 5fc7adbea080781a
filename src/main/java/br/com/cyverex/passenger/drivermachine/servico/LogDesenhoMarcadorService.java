/*
 * Writes one text line about how the driver marker was drawn to the ride log through LogCorrida,
 * without any network call. Example: "Desenho do marcador (mapa): Id: 10 Status: null Taxista_id:
 * 7 LatLng condutor: (-23.5, -46.6)".
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;

/**
 * Registra no log da corrida os dados com que o marcador do motorista foi desenhado.
 */
public class LogDesenhoMarcadorService {

    public static void log(Context ctx, DetalhesCorridaClienteObj.DetalhesCorridaJson corrida, String origem) {
        // Without a context nothing is logged at all.
        if (ctx == null)
            return;
        String msg = "Desenho do marcador (" + origem + "): ";
        if (corrida == null) {
            msg += "sem dados da corrida";
        } else {
            // A missing status or driver object prints as "null" instead of throwing.
            msg += "Id: " + corrida.getId()
                    + " Status: " + (corrida.getStatusSolicitacao() != null ? corrida.getStatusSolicitacao().getStatus() : null)
                    + " Taxista_id: " + (corrida.getTaxista() != null ? corrida.getTaxista().getId() : null)
                    + " LatLng condutor: (" + corrida.getLat_taxi() + ", " + corrida.getLng_taxi() + ")";
        }
        LogCorrida.getInstance().registrarMensagem(ctx, msg);
    }
}
