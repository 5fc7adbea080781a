/*
 * Shows the passenger's ratings of drivers, fetched again from ListarAvaliacoesService each time
 * the screen resumes, with the stored client id and FCM token in the request. The service callback
 * is posted through a Handler to run on the main thread. There it replaces the contents of lista
 * and rebuilds the layout. A month-year header is added each time the first seven characters of a
 * rating's date differ from those of the previous shown row. Each row shows the driver's name and
 * five heart icons and carries its list index as a tag, so a tap can open the detail screen with
 * that item. A one-time layout check moves the header title to the right of the back button if the
 * two overlap.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj.AvaliacaoJson;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.ListarAvaliacoesService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MinhasAvaliacoesActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView txtHeader;
    private Button btnBackHeader;
    /**
     * Set after the first onGlobalLayout pass. The listener is never removed, so this flag alone
     * stops the header check from running on every later layout.
     */
    private boolean hitted = false;
    private RelativeLayout relativeLayout;
    private Handler handler;
    /**
     * Holds every item of the last successful response, including undated ones that get no row, so
     * the row tags stay equal to list indices.
     */
    private ArrayList<AvaliacaoJson> lista;
    private LayoutInflater mInflater;
    private ListarAvaliacoesService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_avaliacoes);
        // Created on the main thread; service callbacks post through it so they can touch views.
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // service is null only if no request has started yet; otherwise the latest request's
        // progress indicator is hidden when the screen leaves the foreground.
        if (service != null)
            service.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the detail screen refreshes the list.
        buscarAvaliacoes();
    }

    private void inicializarView() {
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.minhasavaliacoes);

        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinhasAvaliacoesActivity.this.finish();
                MinhasAvaliacoesActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        relativeLayout = findViewById(R.id.relativeLayout);
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void buscarAvaliacoes() {
        if (lista == null)
            lista = new ArrayList<>();
        // A new service is built per request and stored in the field, so onPause always hides the
        // most recent one.
        service = new ListarAvaliacoesService(this, new ICallback() {
            @Override
            public void callback(String errorMessage, Serializable result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean mostrarMensagemErro = true;
                        if (result != null) {
                            ListaAvaliacoesObj resposta = (ListaAvaliacoesObj) result;
                            if (resposta.isSuccess()) {
                                // Cleared before refilling so repeated resumes replace the rows
                                // instead of appending duplicates.
                                lista.clear();
                                mostrarMensagemErro = false;
                                for (AvaliacaoJson item : resposta.getResponse())
                                    lista.add(item);
                                preencherTela();
                            }
                        }

                        // On failure with an empty message nothing is shown and the previously
                        // drawn rows stay on screen.
                        if (mostrarMensagemErro && !Util.ehVazio(errorMessage)) {
                            Util.showMessageAviso(MinhasAvaliacoesActivity.this, errorMessage);
                        }
                    }
                });
            }
        });

        // The request carries the client id from ClienteSetupObj and the FCM token as user_id.
        FcmConfigObj fcmConfig = FcmConfigObj.carregar(this);
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(this);
        ListaAvaliacoesObj item = new ListaAvaliacoesObj();
        item.setCliente_id(clienteSetup.getClienteID());
        item.setUser_id(fcmConfig.getToken());
        service.enviar(item);
    }

    private void preencherTela() {
        TextView txtMensagem = findViewById(R.id.txtMensagem);
        ViewGroup layAvaliacoes = findViewById(R.id.layAvaliacoes);
        // Removing all children first makes each call a full rebuild, headers included.
        layAvaliacoes.removeAllViews();

        if (lista == null || lista.size() < 1)
            txtMensagem.setVisibility(View.VISIBLE);
        else {
            txtMensagem.setVisibility(View.GONE);
            // Starts empty so the first dated item always gets a header; two consecutive items
            // with equal seven-character prefixes share one header.
            String mesAnoAtual = "";
            int position = 0;
            for (AvaliacaoJson item : lista) {
                if (Util.ehVazio(item.getData_hora_avaliacao())) {
                    // a posição acompanha o índice na lista, mesmo para itens não exibidos
                    position++;
                    continue;
                }

                // Assumes every non-empty date string has at least seven characters.
                if (!mesAnoAtual.equals(item.getData_hora_avaliacao().substring(0, 7))) {
                    mesAnoAtual = item.getData_hora_avaliacao().substring(0, 7);
                    mostrarMesAno(mesAnoAtual, layAvaliacoes);
                }

                View v = alimentarView(item, mInflater.inflate(R.layout.minhas_avaliacoes_row, layAvaliacoes, false));
                // The tag is the item's index in lista, which clickListenerAvaliacao reads back to
                // pick the item.
                v.setTag(position);
                v.setOnClickListener(clickListenerAvaliacao);
                layAvaliacoes.addView(v);

                position++;
            }
        }
    }

    private void mostrarMesAno(String item, ViewGroup layAvaliacoes) {
        View v = mInflater.inflate(R.layout.mes_ano_row, layAvaliacoes, false);

        TextView txtLabelMesAno = v.findViewById(R.id.txtLabelMesAno);
        txtLabelMesAno.setTypeface(Util.getCustomFontNextHeavy(this));
        txtLabelMesAno.setText(Util.formataMesAno(item));

        layAvaliacoes.addView(v);
    }

    private View alimentarView(AvaliacaoJson item, View v) {
        TextView txtNome = v.findViewById(R.id.txtNomeTaxista);
        txtNome.setTypeface(Util.getCustomFontMedium(this));
        txtNome.setText(item.getTaxista().getNome());

        ImageView coracao1 = v.findViewById(R.id.imgCoracao1);
        ImageView coracao2 = v.findViewById(R.id.imgCoracao2);
        ImageView coracao3 = v.findViewById(R.id.imgCoracao3);
        ImageView coracao4 = v.findViewById(R.id.imgCoracao4);
        ImageView coracao5 = v.findViewById(R.id.imgCoracao5);
        ImageView[] coracoes = {coracao1, coracao2, coracao3, coracao4, coracao5};

        // Stays 0.0 when the rating text does not parse, which draws five empty hearts.
        double numeroDoubleAvaliacao = 0.0;
        try {
            numeroDoubleAvaliacao = Double.parseDouble(item.getAvaliacao());
        } catch (Exception e) {
            // Falhou na string
        }
        int numeroInteiroAvaliacao = (int) Math.floor(numeroDoubleAvaliacao);

        // Example with 3.5: the integer part is 3, so hearts 0 to 2 are full, heart 3 is half
        // because 3 - 3.5 < 0, and heart 4 is empty because 4 - 3.5 = 0.5. With 4.0, heart 4 gives
        // 4 - 4 = 0, which is not below zero, so it stays empty.
        for (int x = 0; x < 5; x++) {
            if (x < numeroInteiroAvaliacao) {
                coracoes[x].setImageResource(R.drawable.ic_favorite_full);
            } else {
                if (x - numeroDoubleAvaliacao < 0) // MEIO CORAÇÃO PINTADO (parte fracionária da média)
                {
                    coracoes[x].setImageResource(R.drawable.ic_favorite_half);
                } else {
                    coracoes[x].setImageResource(R.drawable.ic_favorite);
                }
            }
        }

        return v;
    }

    @Override
    public void onGlobalLayout() {
        if (hitted)
            return;
        // The title overlaps when its left edge lies left of the back button's right edge.
        int buttonRight = btnBackHeader.getLeft() + btnBackHeader.getWidth();
        int labelX = txtHeader.getLeft();
        if (labelX < buttonRight) {
            // New params replace any rules the layout gave the title: it is placed right of the
            // back button, centered vertically, with a 10-pixel left margin.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.RIGHT_OF, R.id.btnBackHeader);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.leftMargin = 10;
            txtHeader.setLayoutParams(rlp);
        }
        hitted = true;
    }

    /**
     * Shared by all rows; the tapped row's tag selects the item passed to the detail screen.
     */
    private View.OnClickListener clickListenerAvaliacao = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MinhasAvaliacoesActivity.this, MinhasAvaliacoesDetalheActivity.class);
            AvaliacaoJson item = lista.get((int) view.getTag());
            intent.putExtra(Intent.EXTRA_INTENT, item);
            startActivity(intent);
        }
    };
}
