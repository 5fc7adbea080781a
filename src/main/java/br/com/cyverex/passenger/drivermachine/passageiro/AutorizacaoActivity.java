/*
 * Shows the ride waiting for the passenger's e-ticket authorization and sends the answer. onCreate
 * asks AutorizacaoPendenteService for that ride, sending the FCM token and the client ID. exibir
 * turns the reply into the status and detail text, stores the ride in corrida and reveals the
 * buttons, whose clicks reach responder. responder builds an accept or reject request carrying
 * only the ride id, and the screen finishes after a successful reply.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AceitarFinalizacaoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.AceitarFinalizacaoService;
import br.com.cyverex.passenger.drivermachine.servico.AutorizacaoPendenteService;
import br.com.cyverex.passenger.drivermachine.servico.RejeitarFinalizacaoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Collections;

/**
 * Autorizacao do e-ticket: busca a corrida que espera o passageiro autorizar a cobranca
 * (push 29 ou fim da corrida paga com ticket) e envia o aceite ou a recusa da finalizacao.
 */
public class AutorizacaoActivity extends BaseFragmentActivity {

    /**
     * Set by exibir and null when the reply brought no ride; responder reads its id.
     */
    private DetalhesCorridaClienteObj.DetalhesCorridaJson corrida;
    private TextView txtMensagem;
    private TextView txtDetalhes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autorizacao);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.autorizacao_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtMensagem = findViewById(R.id.txtMensagem);
        txtDetalhes = findViewById(R.id.txtDetalhes);
        Button btnAutorizar = findViewById(R.id.btnAutorizar);
        StyleUtil.drawThemeColoredButton(this, btnAutorizar);
        btnAutorizar.setOnClickListener(v -> responder(true));
        findViewById(R.id.btnRecusar).setOnClickListener(v -> responder(false));

        AutorizacaoPendenteObj obj = new AutorizacaoPendenteObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        // The service's return value says whether the request went out; false puts a no-connection
        // message in place of the status text.
        if (!new AutorizacaoPendenteService(this, (msg, resposta) -> exibir(resposta)).enviar(obj)) {
            txtMensagem.setText(R.string.internetNOK);
        }
    }

    private void exibir(Serializable resposta) {
        // Anything other than a DetalhesCorridaClienteObj, including a null or error reply, counts
        // as no pending ride.
        corrida = resposta instanceof DetalhesCorridaClienteObj ? ((DetalhesCorridaClienteObj) resposta).getResponse() : null;
        if (corrida == null) {
            txtMensagem.setText(R.string.autorizacao_nenhuma);
            return;
        }
        txtMensagem.setText(R.string.autorizacao_pendente);
        // The details start with the order number and add the start address, the destination and
        // the estimated value in the client's currency, one per line, skipping empty ones; with an
        // empty destination, for example, three lines remain.
        StringBuilder detalhes = new StringBuilder(getString(R.string.numeroOS, corrida.getId()));
        String valor = Util.getCurrencyValue(corrida.getEstimativa_valor(), ClienteSetupObj.carregar(this).getSiglaMoeda(), false);
        for (String linha : new String[]{corrida.getEndereco_partida(), corrida.getEndereco_desejado(), valor}) {
            if (!Util.ehVazio(linha)) {
                detalhes.append('\n').append(linha);
            }
        }
        txtDetalhes.setText(detalhes);
        // The buttons are made visible only here, after corrida holds a ride, so responder has an
        // id to send.
        findViewById(R.id.layBotoes).setVisibility(View.VISIBLE);
    }

    /**
     * Aceite ou recusa da finalizacao; a corrida vai so com o id.
     */
    private void responder(boolean autorizar) {
        // Shared by both answers: only a successful DefaultObj shows the confirmation, whose
        // callback closes the screen; any other reply leaves the screen open.
        ICallback callback = (msg, resposta) -> {
            if (resposta instanceof DefaultObj && ((DefaultObj) resposta).isSuccess()) {
                Util.showMessageAviso(this, autorizar ? R.string.autorizacao_enviada : R.string.autorizacao_recusada, (m, o) -> finish());
            }
        };
        String userId = FcmConfigObj.carregar(this).getToken();
        // The solicitation is a single-entry map with key "id" and the ride's id as value.
        Object solicitacao = Collections.singletonMap("id", corrida.getId());
        boolean enviou;
        if (autorizar) {
            AceitarFinalizacaoObj obj = new AceitarFinalizacaoObj();
            obj.setUser_id(userId);
            obj.setSolicitacao(solicitacao);
            enviou = new AceitarFinalizacaoService(this, callback).enviar(obj);
        } else {
            RejeitarFinalizacaoObj obj = new RejeitarFinalizacaoObj();
            obj.setUser_id(userId);
            obj.setSolicitacao(solicitacao);
            enviou = new RejeitarFinalizacaoService(this, callback).enviar(obj);
        }
        // false from enviar means nothing was sent, so the user gets the no-connection notice
        // instead of waiting for a reply.
        if (!enviou) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }
}
