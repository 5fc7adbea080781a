/*
 * Lists the lost-item reports already filed and lets the passenger file one for a finished ride.
 * onCreate reads the reports and candidate rides from intent extras and builds the service, whose
 * success callback appends the new report. atualizarTela then recomputes which rides still lack a
 * report, rebuilds the list and the selector, and resets the activity result, so the caller gets
 * the current reports and limit flag when the screen closes.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObjetoPerdidoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.cyverex.passenger.drivermachine.servico.CadastrarObjetoPerdidoService;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objetos perdidos: os avisos ja feitos (INTENT_OCORRENCIAS) e um aviso novo para uma corrida
 * finalizada, a do extra SOLICITACAO_ID ou uma do historico (INTENT_HISTORICO). Uma corrida aceita
 * um aviso so; com RESTRICAO_ALCANCADA nenhum aviso novo e aceito hoje. Os avisos atualizados
 * voltam em INTENT_RESULT, para quem abriu nao buscar de novo.
 */
public class ObjetosPerdidosActivity extends BaseFragmentActivity {

    /**
     * Holds the reports received plus those added after each successful send; it feeds both the
     * list and the result.
     */
    private final List<OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido> ocorrencias = new ArrayList<>();
    // id da corrida -> texto no seletor
    private final Map<String, String> corridas = new LinkedHashMap<>();
    /**
     * Ride ids with no report yet, in the order of corridas. It is index-aligned with the spinner
     * entries, and enviar relies on that.
     */
    private final List<String> corridasLivres = new ArrayList<>();
    /**
     * Read once from the intent; while true, the new-report form stays hidden whatever rides are
     * free.
     */
    private boolean restricaoAlcancada;
    private LinearLayout layOcorrencias;
    private Spinner spnCorridas;
    private EditText edtDescricao;
    private CadastrarObjetoPerdidoService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.objetos_perdidos);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.objetos_perdidos_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        layOcorrencias = findViewById(R.id.layOcorrencias);
        spnCorridas = findViewById(R.id.spnCorridas);
        edtDescricao = findViewById(R.id.edtDescricao);
        Button btnEnviar = findViewById(R.id.btnEnviar);
        StyleUtil.drawThemeColoredButton(this, btnEnviar);
        btnEnviar.setOnClickListener(v -> enviar());

        Intent intent = getIntent();
        Serializable recebidas = intent.getSerializableExtra("INTENT_OCORRENCIAS");
        if (recebidas != null) {
            // The extra must hold an array of reports; its entries are copied into the list.
            ocorrencias.addAll(Arrays.asList((OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) recebidas));
        }
        restricaoAlcancada = intent.getBooleanExtra("RESTRICAO_ALCANCADA", false);

        // Aberta de uma corrida, so ela; da ajuda, as corridas finalizadas do historico
        String solicitacaoId = intent.getStringExtra("SOLICITACAO_ID");
        if (solicitacaoId != null) {
            // This entry has just the ride number; the richer history text replaces it below if
            // the same ride appears there.
            corridas.put(solicitacaoId, getString(R.string.numeroOS, solicitacaoId));
        }
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historico =
                (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[]) intent.getSerializableExtra("INTENT_HISTORICO");
        if (historico != null) {
            for (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida : historico) {
                // With a given ride, history entries for other rides are skipped; without one,
                // every ride in the history is offered.
                if (solicitacaoId == null || solicitacaoId.equals(corrida.getId())) {
                    corridas.put(corrida.getId(), getString(R.string.numeroOS, corrida.getId()) + " - "
                            + Util.getDataFormatada(corrida.getData_hora_solicitacao()) + "\n" + Util.getSafeString(corrida.getEndereco_partida()));
                }
            }
        }

        // Failed replies leave the screen unchanged and keep the typed description.
        service = new CadastrarObjetoPerdidoService(this, (msg, resposta) -> {
            if (resposta instanceof ObjetoPerdidoObj && ((ObjetoPerdidoObj) resposta).isSuccess() && ((ObjetoPerdidoObj) resposta).getResponse() != null) {
                ocorrencias.add(((ObjetoPerdidoObj) resposta).getResponse());
                edtDescricao.setText("");
                atualizarTela();
                Util.showMessageAviso(this, Util.getStringSubstituida(this, R.string.objetos_perdidos_enviado));
            }
        });
        atualizarTela();
    }

    private void atualizarTela() {
        int dp = (int) getResources().getDisplayMetrics().density;
        layOcorrencias.removeAllViews();
        corridasLivres.clear();
        // Recomputed from scratch on each redraw: start from all rides and drop each one that
        // already has a report. Example: rides A and B with a report for A leave only B in the
        // selector.
        corridasLivres.addAll(corridas.keySet());
        for (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido ocorrencia : ocorrencias) {
            // remove(Object) removes by value; a report for a ride not offered here changes
            // nothing.
            corridasLivres.remove(ocorrencia.getSolicitacaoId());
            TextView txt = new TextView(this);
            txt.setText(getString(R.string.numeroOS, ocorrencia.getSolicitacaoId()) + " - " + Util.getSafeString(ocorrencia.getStatus())
                    + "\n" + Util.getSafeString(ocorrencia.getDescricao()) + "\n" + Util.getDataFormatada(ocorrencia.getData_hora()));
            txt.setPadding(0, 8 * dp, 0, 8 * dp);
            layOcorrencias.addView(txt);
        }
        findViewById(R.id.txtLabelAvisos).setVisibility(ocorrencias.isEmpty() ? View.GONE : View.VISIBLE);

        List<String> textos = new ArrayList<>();
        for (String id : corridasLivres) {
            textos.add(corridas.get(id));
        }
        spnCorridas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, textos));

        // The form shows only when the limit flag is off and at least one ride is free. Otherwise
        // the warning explains which case applies, and the limit text takes priority.
        boolean podeAvisar = !restricaoAlcancada && !corridasLivres.isEmpty();
        findViewById(R.id.layNovoAviso).setVisibility(podeAvisar ? View.VISIBLE : View.GONE);
        TextView txtAviso = findViewById(R.id.txtAviso);
        txtAviso.setVisibility(podeAvisar ? View.GONE : View.VISIBLE);
        txtAviso.setText(restricaoAlcancada ? R.string.objetos_perdidos_limite : R.string.objetos_perdidos_sem_corridas);

        // The result is reset on every redraw, so it carries the latest reports and the limit
        // flag.
        setResult(RESULT_OK, new Intent()
                .putExtra("INTENT_RESULT", ocorrencias.toArray(new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[0]))
                .putExtra("RESTRICAO_ALCANCADA", restricaoAlcancada));
    }

    private void enviar() {
        String descricao = Util.getSafeString(edtDescricao.getText()).trim();
        if (descricao.isEmpty()) {
            edtDescricao.setError(getString(R.string.campo_nao_pode_ser_vazio));
            return;
        }
        Util.hideKeyboard(edtDescricao);
        ObjetoPerdidoObj obj = new ObjetoPerdidoObj();
        // The spinner position indexes corridasLivres directly, because the spinner's texts were
        // built from that list in the same order.
        obj.setSolicitacao_id(corridasLivres.get(spnCorridas.getSelectedItemPosition()));
        obj.setDescricao(descricao);
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }
}
