/*
 * Help screen with two entries: a lost-objects flow and a "contact us" page that appears only when
 * the client has an about URL. Tapping lost objects runs a chain of steps. It fetches the
 * lost-object occurrences unless they are cached, then fetches the finished-rides history, and
 * then opens ObjetosPerdidosActivity with both. That screen's result sends back updated
 * occurrences and the daily-restriction flag. These are reused on the next tap, while the history
 * is cleared after every launch so it is fetched again. A progress dialog covers the requests and
 * is hidden when the screen opens or when an error is shown.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.cyverex.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class AjudaActivity extends BaseFragmentActivity {

    private ConstraintLayout clObjetosPerdidos;
    private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;
    /**
     * Set by the occurrences request or by ObjetosPerdidosActivity's result; when non-null, the
     * occurrences request is skipped.
     */
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
    private boolean restricaoDiariaAlcancada;
    private OcorrenciasObjetosPerdidosService objetosPerdidosService;
    private ProgressDialog pdCarregando;
    private ConstraintLayout clFaleConosco;
    private HistoricoCorridasFinalizadasService historicoService;
    /**
     * Reset to null in abrirTelaObjetosPerdidos, so every opening requests the history again.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ajuda);
        ManagerUtil.setStatusBarTransparente(this, false);

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        TextView txtModalTitle = findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.ajuda);
        View btnVoltar = findViewById(R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener(v -> onBackPressed());

        this.clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);
        this.clFaleConosco = findViewById(R.id.clFaleConosco);

        clObjetosPerdidos.setOnClickListener(v -> obterObjetosPerdidos());
        // The card and its spacing view are hidden together when there is no about URL, so no gap
        // is left behind.
        clFaleConosco.setVisibility(Util.ehVazio(clienteSetupObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(Util.ehVazio(clienteSetupObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
        clFaleConosco.setOnClickListener(v -> {
            Intent intent = new Intent(AjudaActivity.this, SobrePassageiroActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        });

        // Must be registered during onCreate, as the Activity Result API requires. Cached state is
        // updated only on RESULT_OK with data; otherwise the previous occurrences and flag stay.
        this.objetosPerdidosResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        this.objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[])
                                result.getData().getSerializableExtra("INTENT_RESULT");
                        this.restricaoDiariaAlcancada = result.getData().getBooleanExtra("RESTRICAO_ALCANCADA", false);
                    }
                });

        // The services must exist before the first tap, because both request steps call them
        // directly.
        inicializarServicos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * First step of the chain: cached occurrences move straight to the history step. Otherwise a
     * request starts unless one is already running, which keeps repeated taps from sending
     * duplicates.
     */
    private void obterObjetosPerdidos() {
        if (this.objetosPerdidos != null) {
            obterHistoricoCorridas();
        } else if (!this.objetosPerdidosService.isRunning()) {

            // enviar returning false means nothing was sent, so no dialog is shown and a
            // connectivity warning is given instead.
            boolean sucesso = this.objetosPerdidosService.enviar(new OcorrenciasObjetosPerdidosObj());
            if (sucesso) {
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
            }
        }
    }

    private void obterHistoricoCorridas() {
        if (this.historicoCorridas != null) {
            abrirTelaObjetosPerdidos();
        } else if (!this.historicoService.isRunning()) {

            // The request uses the client ID, the FCM token as user_id, and is limited to finished
            // rides.
            HistoricoCorridasFinalizadasObj dados = new HistoricoCorridasFinalizadasObj();
            dados.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
            dados.setUser_id(FcmConfigObj.carregar(this).getToken());
            dados.setApenasFinalizadas(true);

            boolean sucesso = this.historicoService.enviar(dados);
            if (sucesso) {
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
                // Hides any dialog left open by the occurrences step, which may have called this
                // method.
                ocultarProgressDialog();
            }
        }
    }

    private void abrirTelaObjetosPerdidos() {
        // Dismisses the dialog before leaving, covering both the cached path and the path that
        // finishes a request.
        ocultarProgressDialog();
        Intent intent = new Intent(AjudaActivity.this, ObjetosPerdidosActivity.class);
        if (this.objetosPerdidos != null) {
            intent.putExtra("INTENT_OCORRENCIAS", this.objetosPerdidos);
            intent.putExtra("RESTRICAO_ALCANCADA", this.restricaoDiariaAlcancada);
        }
        if (this.historicoCorridas != null) {
            intent.putExtra("INTENT_HISTORICO", this.historicoCorridas);
        }
        // Only the history is cleared here; the occurrences and the restriction flag stay cached
        // for the next tap.
        this.historicoCorridas = null;
        objetosPerdidosResultLauncher.launch(intent);
    }

    private void exibirProgressDialog() {
        // A new dialog is created only if none is showing, so chained requests share one dialog
        // instead of stacking them.
        if (pdCarregando == null || !pdCarregando.isShowing()) {
            pdCarregando = Util.getProgressDialog(this);
            pdCarregando.setMessage(getString(R.string.carregando));
            pdCarregando.setCancelable(false);
            pdCarregando.show();
        }
    }

    private void ocultarProgressDialog() {
        if (pdCarregando != null) {
            pdCarregando.dismiss();
            pdCarregando = null;
        }
    }

    private void inicializarServicos() {
        // On a usable response, it stores the occurrences and the flag and continues the chain: it
        // requests the history if it is not yet loaded, or otherwise opens the screen. An error,
        // null data or a null response shows erroInterno, or a generic message when that is empty,
        // and closes the dialog.
        this.objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback() {
            @Override
            public void callback(String erroInterno, Serializable dados) {

                boolean erroMostrar = false;

                if (Util.ehVazio(erroInterno) && dados != null) {
                    OcorrenciasObjetosPerdidosObj resposta = (OcorrenciasObjetosPerdidosObj) dados;
                    OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson objetos = resposta.getResponse();

                    if (objetos != null) {
                        AjudaActivity.this.objetosPerdidos = objetos.getObjetosPerdidos();
                        AjudaActivity.this.restricaoDiariaAlcancada = objetos.isRestricaoDiariaAlcancada();

                        if (AjudaActivity.this.historicoCorridas == null) {
                            obterHistoricoCorridas();
                        } else {
                            abrirTelaObjetosPerdidos();
                        }
                    } else {
                        erroMostrar = true;
                    }
                } else {
                    erroMostrar = true;
                }

                if (erroMostrar) {
                    ModalBottomSheet.show(AjudaActivity.this, getString(R.string.aviso),
                            Util.ehVazio(erroInterno) ? getString(R.string.erroinesperado) : erroInterno);
                    ocultarProgressDialog();
                }
            }
        });
        // Progress is shown by this activity's own dialog across both requests.
        this.objetosPerdidosService.setShowProgress(false);

        this.historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback() {
            @Override
            public void callback(String erroInterno, Serializable dados) {
                boolean erroMostrar = false;
                if (Util.ehVazio(erroInterno) && dados != null) {
                    HistoricoCorridasFinalizadasObj resposta = (HistoricoCorridasFinalizadasObj) dados;

                    // A response that arrives but reports no success is treated like an error.
                    if (resposta.isSuccess()) {
                        AjudaActivity.this.historicoCorridas = resposta.getResponse();
                        abrirTelaObjetosPerdidos();
                    } else {
                        erroMostrar = true;
                    }
                } else {
                    erroMostrar = true;
                }
                if (erroMostrar) {
                    ModalBottomSheet.show(AjudaActivity.this, getString(R.string.aviso),
                            Util.ehVazio(erroInterno) ? getString(R.string.erroinesperado) : erroInterno);
                    ocultarProgressDialog();
                }
            }
        });
        this.historicoService.setShowProgress(false);
        // Errors from this request are shown by the callback below.
        this.historicoService.setShowError(false);
    }
}
