/*
 * Shows the passenger's favourite drivers in two sections: those whose status equals LIVRE's data,
 * and every other driver. On resume, when no result is held, buscarTaxistas sends the client id
 * and FCM token. Its callback is posted through a Handler, sorts the reply into the two lists and
 * calls preencherTela, which inflates one row per driver with a name and heart rating. Tapping a
 * row opens the details screen for the driver at that row's tag index. The back key opens the
 * settings screen instead of the default back action.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.FooterControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.ListarTaxistasFavoritosService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MeusTaxistasFavoritosActivity extends FooterControllerActivity {

    private TextView txtHeader;
    private LayoutInflater mInflater;
    private Handler handler;
    /**
     * Both null means no usable result yet. Empty lists mean a fetch is pending or has returned.
     * Filled lists hold the last successful reply.
     */
    private ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaDisponiveis, listaOcupados;
    /**
     * Kept so that onPause can hide its progress indicator; it stays null until the first fetch.
     */
    private ListarTaxistasFavoritosService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        // A Handler built with no arguments binds to the looper of the thread that creates it. The
        // service callback posts through it, so list and view changes run on that thread.
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.meus_taxistas);
    }

    @Override
    protected void doMainButtonPressed() {
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void doFavoritosPressed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
        if (service != null) {
            service.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);

        // Fetches only while both lists are null. buscarTaxistas sets them to empty lists at once,
        // and a failed request sets them back to null, so a later resume fetches again.
        if (listaDisponiveis == null && listaOcupados == null) {
            buscarTaxistas();
        }
    }

    @Override
    public void inicializarView() {
        super.inicializarView();

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        // The moto-taxi string wins first, then the executive-car string, and otherwise the
        // default title is used.
        txtHeader.setText(Util.isMotoTaxi(this) ? R.string.moto_meusTaxistas : (Util.isTaxiExecutivo(this) ? R.string.carro_meusTaxistas : R.string.meusTaxistas));

        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }

    private void buscarTaxistas() {
        // The lists become non-null before the request is sent, so a resume while the request is
        // pending does not start a second fetch.
        listaDisponiveis = new ArrayList<>();
        listaOcupados = new ArrayList<>();

        service = new ListarTaxistasFavoritosService(this, new ICallback() {
            @Override
            public void callback(final String errorMessage, final Serializable jsonResponse) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean erro = true;
                        if (jsonResponse != null) {
                            erro = false;

                            ListaTaxistasFavoritosObj responseObj = (ListaTaxistasFavoritosObj) jsonResponse;

                            // limpar os status anteriores
                            listaDisponiveis.clear();
                            listaOcupados.clear();

                            // A reply with isSuccess false counts as an error even though a
                            // response arrived, so both lists end up null.
                            if (responseObj.isSuccess()) {

                                for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson obj : responseObj.getResponse()) {
                                    // Only an exact match with LIVRE's data counts as available.
                                    // Any other status, not just OCUPADO, goes to listaOcupados.
                                    if (obj.getTaxista().getStatus_taxi().equals(StatusTaxiEnum.LIVRE.getData())) {
                                        listaDisponiveis.add(obj);
                                    } else {
                                        listaOcupados.add(obj);
                                    }
                                }

                                // The screen is redrawn only on success. On error the previous
                                // rows stay as they were.
                                preencherTela();
                            } else {
                                erro = true;
                            }
                        }

                        // Resetting both lists to null lets the next onResume retry the fetch.
                        if (erro) {
                            listaDisponiveis = null;
                            listaOcupados = null;
                        }

                        // A failure with an empty errorMessage shows no warning at all.
                        if (erro && !Util.ehVazio(errorMessage)) {
                            Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, errorMessage);
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(this);
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(this);

        ListaTaxistasFavoritosObj requestObj = new ListaTaxistasFavoritosObj();
        requestObj.setCliente_id(clienteSetup.getClienteID());
        // The FCM token is sent as user_id alongside the client id.
        requestObj.setUser_id(fcmConfig.getToken());

        service.enviar(requestObj);
    }

    /**
     * One listener serves every row in a section. The row's Integer tag is the driver's index in
     * the matching list.
     */
    private View.OnClickListener clickListenerAvaliacaoDisponivel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDetalhesActivity(v, listaDisponiveis);
        }
    };

    private View.OnClickListener clickListenerAvaliacaoOcupado = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDetalhesActivity(v, listaOcupados);
        }
    };

    /**
     * Rebuilds both sections from scratch, removing the old rows first so that repeated calls do
     * not duplicate them. It is called only after a successful reply, so both lists are non-null
     * here.
     */
    private void preencherTela() {
        TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));

        ViewGroup layTaxistasDisponiveis = (ViewGroup) findViewById(R.id.layTaxistasDisponiveis);
        ViewGroup layTaxistasOcupados = (ViewGroup) findViewById(R.id.layTaxistasOcupados);

        TextView txtLabelDisponiveis = (TextView) findViewById(R.id.txtLabelTaxistasDisponiveis);
        TextView txtLabelOcupados = (TextView) findViewById(R.id.txtLabelTaxistasOcupados);

        layTaxistasDisponiveis.removeAllViews();
        layTaxistasOcupados.removeAllViews();

        // When both lists are empty, only the message is shown and the method returns before
        // building any rows.
        if ((listaDisponiveis == null || listaDisponiveis.size() < 1) &&
                (listaOcupados == null || listaOcupados.size() < 1)) {
            txtMensagem.setVisibility(View.VISIBLE);

            layTaxistasDisponiveis.setVisibility(View.GONE);
            layTaxistasOcupados.setVisibility(View.GONE);

            txtLabelDisponiveis.setVisibility(View.GONE);
            txtLabelOcupados.setVisibility(View.GONE);

            return;
        } else {
            txtMensagem.setVisibility(View.GONE);
        }


        if (listaDisponiveis.size() < 1) {
            layTaxistasDisponiveis.setVisibility(View.GONE);

            txtLabelDisponiveis.setVisibility(View.GONE);
        } else {
            txtLabelDisponiveis.setTypeface(Util.getCustomFontNextHeavy(this));
            txtLabelDisponiveis.setText(StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(),this));

            int posicao = 0;
            for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson obj : listaDisponiveis) {
                View layout = mInflater.inflate(R.layout.meus_taxistas_row, layTaxistasDisponiveis, false);

                // The tags run 0, 1, 2 and so on, in list order, and match the index
                // showDetalhesActivity reads back.
                layout.setTag(posicao++);
                layout.setOnClickListener(clickListenerAvaliacaoDisponivel);

                layout = alimentarView(obj, layout);

                View divider = layout.findViewById(R.id.divider);

                // The divider is hidden on the last row. For three drivers, rows 0 and 1 show a
                // divider and row 2 does not.
                if (listaDisponiveis.indexOf(obj) == (listaDisponiveis.size() - 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                layTaxistasDisponiveis.addView(layout);
            }
        }

        if (listaOcupados.size() < 1) {
            layTaxistasOcupados.setVisibility(View.GONE);

            txtLabelOcupados.setVisibility(View.GONE);
        } else {
            txtLabelOcupados.setTypeface(Util.getCustomFontNextHeavy(this));

            txtLabelOcupados.setTypeface(Util.getCustomFontNextHeavy(this));
            txtLabelOcupados.setText(StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(),this));

            int posicao = 0;
            // Same row building as the available section, with tags indexing into listaOcupados.
            for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson obj : listaOcupados) {
                View layout = mInflater.inflate(R.layout.meus_taxistas_row, layTaxistasOcupados, false);

                layout.setTag(posicao++);
                layout.setOnClickListener(clickListenerAvaliacaoOcupado);

                layout = alimentarView(obj, layout);

                View divider = layout.findViewById(R.id.divider);

                if (listaOcupados.indexOf(obj) == (listaOcupados.size() - 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                layTaxistasOcupados.addView(layout);
            }
        }
    }

    private void showDetalhesActivity(View view, ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> lista) {
        Intent intent;
        // The tag is unboxed to an int and checked against the list size before get, so an index
        // past the end shows an unexpected-error warning instead.
        if (lista != null && lista.size() > (int)view.getTag()) {
            intent = new Intent(MeusTaxistasFavoritosActivity.this, MeusTaxistasFavoritosDetalhesActivity.class);
            // The selected driver object travels to the details screen as the EXTRA_INTENT extra.
            intent.putExtra(Intent.EXTRA_INTENT, lista.get((int)view.getTag()));

            startActivity(intent);
        } else {
            Util.showMessageAviso(this, R.string.erroinesperado);
        }
    }

    private View alimentarView(ListaTaxistasFavoritosObj.TaxistaFavoritoJson obj, View view) {
        TextView txtNomeTaxista = (TextView) view.findViewById(R.id.txtNomeTaxista);
        txtNomeTaxista.setTypeface(Util.getCustomFontMedium(this));
        txtNomeTaxista.setText(obj.getTaxista().getNome());

        ImageView[] coracoes = new ImageView[5];

        coracoes[0] = view.findViewById(R.id.imgCoracao1);
        coracoes[1] = view.findViewById(R.id.imgCoracao2);
        coracoes[2] = view.findViewById(R.id.imgCoracao3);
        coracoes[3] = view.findViewById(R.id.imgCoracao4);
        coracoes[4] = view.findViewById(R.id.imgCoracao5);

        // -1 marks a missing or unparsable rating. Any parse exception leaves it at -1, and then
        // all five hearts are hidden.
        double mediaAvaliacao = -1;

        try {
            mediaAvaliacao = Double.parseDouble(obj.getTaxista().getAvaliacao_media());
        } catch (Exception ignored) {
        }

        if (mediaAvaliacao == -1) {
            for (int c = 0; c < 5; c++) {
                coracoes[c].setVisibility(View.GONE);
            }
        } else {
            // For a rating of 3.5, floor gives 3, so hearts 0 to 2 are full. Heart 3 gives 3 minus
            // 3.5, which is below 0, so it is half. Heart 4 gives 0.5, so it is empty. For 4.0,
            // heart 4 gives 0, which is not below 0, so it is empty.
            int menorInteiro = (int) Math.floor(mediaAvaliacao);

            for (int c = 0; c < 5; c++) {
                if (c < menorInteiro) {
                    // imagens completas
                    coracoes[c].setImageResource(R.drawable.ic_favorite_full);
                } else {
                    if ((c - mediaAvaliacao) < 0.0) {
                        coracoes[c].setImageResource(R.drawable.ic_favorite_half);
                    } else {
                        coracoes[c].setImageResource(R.drawable.ic_favorite);
                    }
                }
            }
        }

        return view;
    }

    // The back key also brings the settings screen to the front
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking starts on the first down event so that onKeyUp sees isTracking. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A cancelled back press falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        Intent intent = new Intent(this, ConfiguracaoActivity.class);
        // CLEAR_TOP finishes any activities above an existing settings screen instead of stacking
        // a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
