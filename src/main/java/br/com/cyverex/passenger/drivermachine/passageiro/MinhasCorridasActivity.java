/*
 * Shows the passenger's finished rides page by page in a RecyclerView. Page 1 is requested on
 * resume while the list is empty. Each later page is requested when the list is scrolled to the
 * bottom and comes to rest, unless a request is in flight, the last page came back empty, or the
 * retry button is showing. Each successful response increments the page number, appends its rides
 * to lista and hands the list to the adapter. A failure shows the retry button instead. Tapping a
 * cancelled ride opens a dialog whose text is sent to ContestarCobrancaService, an unattended ride
 * only shows a toast, and any other ride opens its detail screen.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.FooterControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.ContestarCobrancaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.HistoricoAdapter;
import br.com.cyverex.passenger.drivermachine.servico.ContestarCobrancaService;
import br.com.cyverex.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.cyverex.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MinhasCorridasActivity extends FooterControllerActivity implements HistoricoAdapter.OnItemClickListener {

    /**
     * Positive direction for canScrollVertically, meaning downward; false means the list is at its
     * bottom.
     */
    private static final int FIM_SCROLL = 1;
    private HistoricoCorridasFinalizadasService service;
    private ArrayList<CorridaFinalizadaJson> lista;
    private Handler handler;
    private HistoricoAdapter mAdapter;
    private ProgressBar pbCarregandoCorridas;
    /**
     * Page sent with the next request; starts at 1 and is incremented only after a successful
     * response, so a failed page is requested again.
     */
    private int pagina = 1;
    /**
     * Set when a successful page has zero rides; from then on carregarMaisCorridas sends no more
     * requests.
     */
    private boolean listaRetornouZeroCorridas;
    /**
     * True from sending a request until its callback runs, so scroll events in between do not
     * start overlapping requests.
     */
    private boolean carregandoCorridas;
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private AppCompatButton btnTentarNovamente;
    private ExcluirEnderecoService excluirMeuEnderecoService;
    private TratarEnderecoService tratarEnderecoService;
    private TextView txtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        // The handler is created here together with the layout; the request callbacks post through
        // it.
        handler = new Handler();
        setContentView(R.layout.minhas_corridas);
    }
    @Override
    protected void doMainButtonPressed() {
        Intent i = new Intent(this, MainPassageiroActivity.class);
        // CLEAR_TOP brings an existing MainPassageiroActivity to the front and finishes the
        // activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void doHistoricoPressed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setRunning(true) in onResume.
        CheckApp.setRunning(false);
        if (service != null)
            service.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        // Fetches only while nothing is loaded, so returning from the detail screen keeps the
        // loaded pages. The config objects are loaded afterwards; contestarSolicitacao needs
        // clienteObj from here.
        if (lista == null || lista.size() < 1) {
            buscarCorridas();
        }
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
    }

    @Override
    public void inicializarView() {
        super.inicializarView();
        RecyclerView mrecyclerView = findViewById(R.id.recyclerViewHistorico);
        mrecyclerView.setHasFixedSize(true);
        // Starts empty; rides reach it only through addItems in the request callback.
        mAdapter = new HistoricoAdapter(this, new ArrayList<CorridaFinalizadaJson>());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mrecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnItemClickListener(this);
        mrecyclerView.setAdapter(mAdapter);
        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when the list cannot scroll further down, has stopped moving,
                // and the retry button is hidden. While that button shows, the user must press it
                // to retry.
                if (!recyclerView.canScrollVertically(FIM_SCROLL)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (btnTentarNovamente.getVisibility() != View.VISIBLE) {
                            carregarMaisCorridas();
                        }
                    }
                }
            }
        });

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.historicoCorridas);

        txtMensagem = findViewById(R.id.txtMensagem);

        Button btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinhasCorridasActivity.this.finish();
                MinhasCorridasActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        pbCarregandoCorridas = findViewById(R.id.pbCarregandoCorridas);

        btnTentarNovamente = findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself first, so scrolling can trigger loads again;
                // carregarMaisCorridas still applies its own guards.
                btnTentarNovamente.setVisibility(View.GONE);
                carregarMaisCorridas();
            }
        });
    }

    private void buscarCorridas() {
        if (lista == null)
            lista = new ArrayList<>();

        // Later pages use the inline progress bar, while page 1 relies on the service's own
        // progress display enabled below.
        if (pagina > 1)
            pbCarregandoCorridas.setVisibility(View.VISIBLE);
        else
            pbCarregandoCorridas.setVisibility(View.GONE);

        service = new HistoricoCorridasFinalizadasService(this, new ICallback() {
            @Override
            public void callback(String errorMessage, Serializable result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset on every callback, success or failure, so a new request can start.
                        pbCarregandoCorridas.setVisibility(View.GONE);
                        carregandoCorridas = false;
                        boolean mostrarMensagemErro = true;
                        if (result != null) {
                            HistoricoCorridasFinalizadasObj resposta = (HistoricoCorridasFinalizadasObj) result;
                            if (resposta.isSuccess()) {
                                mostrarMensagemErro = false;
                                // Example: if page 3 returns no rides, the flag becomes true and
                                // pagina becomes 4, and no further page is requested.
                                listaRetornouZeroCorridas = resposta.getResponse().length == 0;
                                pagina++;
                                String mesAnoAtual = "";
                                for (CorridaFinalizadaJson item : resposta.getResponse()) {
                                    lista.add(item);
                                    if (!Util.ehVazio(item.getData_hora_solicitacao()) && !mesAnoAtual.equals(item.getData_hora_solicitacao().substring(0, 7))) {
                                        mesAnoAtual = item.getData_hora_solicitacao().substring(0, 7);
                                    }
                                }
                                // lista is never null here; it is empty only when every page so
                                // far came back empty, and then the empty-history message is
                                // shown.
                                if (lista == null || lista.size() < 1) {
                                    txtMensagem.setVisibility(View.VISIBLE);
                                } else {
                                    // The adapter receives the whole accumulated lista, not only
                                    // this page's rides.
                                    mAdapter.addItems(lista);
                                }
                            }
                        }
                        // Failure makes the retry button visible, which also blocks
                        // scroll-triggered loading until it is pressed.
                        if (mostrarMensagemErro) {
                            btnTentarNovamente.setVisibility(View.VISIBLE);
                            if (!Util.ehVazio(errorMessage)) {
                                Util.showMessageAviso(MinhasCorridasActivity.this, errorMessage);
                            }
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(this);
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(this);
        HistoricoCorridasFinalizadasObj item = new HistoricoCorridasFinalizadasObj();
        item.setCliente_id(clienteSetup.getClienteID());
        item.setUser_id(fcmConfig.getToken());
        item.setPagina(pagina);

        if (pagina == 1)
            service.setShowProgress(true);

        // Set before sending so the scroll listener ignores the bottom of the list while this
        // request runs.
        carregandoCorridas = true;
        service.enviar(item);
    }

    private void carregarMaisCorridas() {
        // Both guards are needed: one stops after an empty page, the other prevents a second
        // request while one is pending.
        if (!listaRetornouZeroCorridas && !carregandoCorridas)
            buscarCorridas();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the first back press and tracking it lets onKeyUp decide; repeated key events
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Closes only when the tracked back press ends without being canceled, using the same fade
        // as the header button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item from the adapter means there is nothing to open, so the tap is ignored.
        CorridaFinalizadaJson item = mAdapter.getItem(position);
        if (item == null)
            return;
        // Assumes the status is non-null. Cancelled rides open the contest dialog with an empty
        // starting reason, unattended rides only show a toast, and both return before the detail
        // screen.
        if (item.getStatus_solicitacao().equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
            exibirMotivoDialog(item.getId(), "");
            return;
        } else if (item.getStatus_solicitacao().equals(StatusSolicitacaoEnum.NAO_ATENDIDO.getData())) {
            Util.showToast(this, R.string.solicitacao_nao_atendida, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(this, MinhasCorridasDetalhesActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, item);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * Builds a custom dialog from txm_dialog with a text field; motivoInicial prefills it when
     * non-empty, with the cursor placed at its end.
     */
    private void exibirMotivoDialog(String solicitacao_id, String motivoInicial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.txm_dialog, null);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        TextView title = dialogView.findViewById(R.id.title);
        title.setTypeface(Util.getCustomFontNextHeavy(this));
        title.setText(R.string.contestar_dialog_title);

        TextView message = dialogView.findViewById(R.id.message);
        message.setText(R.string.contestar_dialog_subtitle);
        message.setVisibility(View.VISIBLE);

        final EditText input = dialogView.findViewById(R.id.editText);
        input.setVisibility(View.VISIBLE);
        input.setTypeface(Util.getCustomFontSourceSansProBold(this));
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint("");

        if (!Util.ehVazio(motivoInicial)) {
            input.setText(motivoInicial);
            input.setSelection(motivoInicial.length());
        }

        dialogView.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

        // Both dialog buttons run their action after this short animation time instead of at once.
        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        final Button okButton = dialogView.findViewById(R.id.btnOK);
        okButton.setTypeface(Util.getCustomFontBold(this));
        // Stays disabled until the field has text. A reason of only spaces enables it, but after
        // trimming no request is sent and the dialog just closes.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String motivo = input.getText().toString().trim();
                        if (motivo.length() > 0) {
                            contestarSolicitacao(solicitacao_id, motivo);
                        }
                        alertDialog.dismiss();
                    }
                }, duration);
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(this));
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                    }
                }, duration);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Posted so the keyboard is requested after the dialog has finished showing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ManagerUtil.showSoftKeyboard(MinhasCorridasActivity.this, input);
                    }
                });
            }
        });
        alertDialog.show();
    }

    public void contestarSolicitacao(String solicitacaoID, String text) {
        // The outcome is reported in order: a success text, else the server's message, else a
        // generic failure text.
        ContestarCobrancaService service = new ContestarCobrancaService(this, new ICallback() {
            @Override
            public void callback(String errorMessage, Serializable result) {
                boolean mostrarMensagemErro = true;
                if (result != null) {
                    DefaultObj resposta = (DefaultObj) result;
                    if (resposta.isSuccess()) {
                        mostrarMensagemErro = false;
                        Util.showMessageAviso(MinhasCorridasActivity.this, R.string.contestar_acao_sucesso);
                    }
                }
                if (mostrarMensagemErro) {
                    if (!Util.ehVazio(errorMessage)) {
                        Util.showMessageAviso(MinhasCorridasActivity.this, errorMessage);
                    } else {
                        Util.showMessageAviso(MinhasCorridasActivity.this, R.string.contestar_acao_falha);
                    }
                }
            }
        });

        ContestarCobrancaObj item = new ContestarCobrancaObj();
        item.setSolicitacao_id(solicitacaoID);
        // Uses clienteObj loaded in onResume, so the screen must have resumed before a contest is
        // sent.
        item.setCliente_id(clienteObj.getClienteID());
        item.setMotivo(text);

        // The service's own error display is turned off because the callback above already reports
        // every failure.
        service.setShowError(false);
        service.enviar(item);
    }
}
