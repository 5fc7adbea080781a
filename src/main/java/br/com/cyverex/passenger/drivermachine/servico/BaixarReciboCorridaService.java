/*
 * Downloads a PDF receipt for one ride request through DownloadService, sending the request id
 * together with the cliente id loaded from the stored client setup. setSolicitacaoId must be
 * called first, since both the parameters and the file name read that field.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.DownloadService;

import java.util.HashMap;
import java.util.Map;

public class BaixarReciboCorridaService extends DownloadService {

    private static final String CLIENTE_ID = "cliente_id";
    private static final String URL_EXPORTAR_RECIBO = "solicitacao/exportarRecibo";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String PREFIXO = "recibo_os";
    private static final String FORMATO = ".pdf";

    private String solicitacaoId;

    public BaixarReciboCorridaService(Context ctx) {
        super(ctx, URL_EXPORTAR_RECIBO);
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();

        addParam(paramList, SOLICITACAO_ID, this.solicitacaoId);
        // cliente_id comes from the persisted ClienteSetupObj, not from a caller-supplied object.
        addParam(paramList, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());

        return paramList;
    }

    @Override
    public String getFileName() {
        // The saved name is built by plain concatenation, e.g. id 123 gives recibo_os123.pdf; an
        // id that was never set yields recibo_osnull.pdf.
        return PREFIXO + this.solicitacaoId + FORMATO;
    }
}
