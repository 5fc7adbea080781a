/*
 * Shows the details of one past trip passed in the intent. It fetches the driver and trip data
 * from the server, then fills the screen with the addresses, times, distance, both ratings and the
 * photo, and draws start and end markers on a map. The map and the trip details arrive through two
 * separate asynchronous callbacks, and both call preencherMapa, so whichever arrives last draws
 * the markers. A checkbox lets the user mark the driver; after a change, onPause sends the trip
 * rating and the resulting favourite, blocked or cleared relationship to the server. Protected
 * hooks decide where the trip id comes from, the header text, and whether the map or the call
 * button is shown.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomMapFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * The reply handler in buscarDadosTaxista sets detalheTaxista, and preencherTela and
 * gravarMarcacao read it.
 */
public class MinhasAvaliacoesDetalheActivity extends BaseFragmentActivity {
    protected Button btnChamar,btnConversa;
    protected ImageView imgFoto,imgCheckbox;
    protected TextView txtSaida,txtChegada,txtNome,txtTelefone,txtBandeira,txtCodAutorizacao
            ,txtMensagem,txtLabelNota,txtPercorrido,txtTempo,txtLabelMensagem,txtNumOs
            ,txtNotaSobre,txtLabelSaida,txtCheckAvail,labelCodAutoricacao,txtNotaMotorista;
    private View divider;
    private LinearLayout layCounteudoMensagem;
    /**
     * Five heart icons that preencherMinhaAvaliacao fills from left to right; its loop also runs
     * exactly five times, matching this size.
     */
    private  ImageView[] imgAvalCoracao = new ImageView[5];
    protected GoogleMap mapController;
    protected CustomMapFragment mapViewFragment;
    private ListaAvaliacoesObj.AvaliacaoJson avaliacao;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from service callbacks and
     * from the map callback run on the UI thread.
     */
    private Handler handler;
    private DetalhesTaxistaService detalheTaxistaService;
    /**
     * Stays null until a details request succeeds, and only the response callback sets it.
     */
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;
    private MarcarTaxistaService marcarTaxistaService;
    private AvaliarTaxistaService avalService;
    /**
     * Set when the user taps the checkbox; onPause sends data only while this flag or
     * gravarAvaliacao is true.
     */
    private boolean marcacaoMudou = false;
    private boolean gravarAvaliacao = false;
    // This trip's own rating. A trip not rated yet (no numeric rating) keeps 2, so it is offered
    // to the user's drivers, not blocked.
    private int nota = 2;
    private TratarEnderecoService tratarEnderecoService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_avaliacoes_detalhes);
        
        // The handler must exist before setUpMapIfNeeded, because the map-ready callback posts to
        // it.
        handler = new Handler();
        setUpMapIfNeeded();

        // A missing trip closes the screen at once and no details are requested. The map callback
        // registered above draws only when detalheTaxista is set, so in this case it does nothing.
        if(getIntent().getSerializableExtra(Intent.EXTRA_INTENT)==null){
            finish();
        }else {
            // setExternalData must run before inicializarView, because the details request reads
            // the trip id through getSolicitacaoId.
            setExternalData(getIntent().getSerializableExtra(Intent.EXTRA_INTENT));
            configObj = FcmConfigObj.carregar(this);
            clienteObj = ClienteSetupObj.carregar(this);
            inicializarView();
        }
    }

    /**
     * Overridable hook. Here the extra must be a ListaAvaliacoesObj.AvaliacaoJson, or the cast
     * throws.
     */
    protected void setExternalData(Serializable serializable) {
        this.avaliacao = (ListaAvaliacoesObj.AvaliacaoJson) serializable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress indicator the details request left open before the screen goes to
        // the background.
        if(detalheTaxistaService != null)
            detalheTaxistaService.hideProgress();

        // Sends only after a change. gravarMarcacao clears both flags, so a later pause with no
        // new tap sends nothing again.
        if(marcacaoMudou || gravarAvaliacao) gravarMarcacao();
    }

    /**
     * Sends two requests one after the other: the trip rating with its note, then the driver
     * relationship taken from the checkbox and the trip rating. Both services are created once and
     * reused, with a null callback, so this screen does nothing with either reply.
     */
    private void gravarMarcacao() {
        // The flags are cleared first, so this send is not repeated by the next pause.
        marcacaoMudou = false;
        gravarAvaliacao = false;

        //service se necessário
        if(this.avalService == null){
            avalService = new AvaliarTaxistaService(this, null);
        }

        //chama o envio dos dados
        AvaliarTaxistaObj avaliar = new AvaliarTaxistaObj();
        avaliar.setUser_id(this.configObj.getToken());

        AvaliarTaxistaObj.DadosAvaliacao dados = new AvaliarTaxistaObj().new DadosAvaliacao();
        // The client comes from the stored ClienteSetupObj loaded in onCreate. The rating, note,
        // driver and trip come from this screen's trip details.
        dados.setAvaliacao(detalheTaxista.getAvaliacao());
        dados.setCliente_id(clienteObj.getClienteID());
        dados.setId(getSolicitacaoId());
        dados.setObservacao_avaliacao(Util.getSafeString(detalheTaxista.getObservacao_avaliacao()).trim());
        dados.setTaxista_id(detalheTaxista.getTaxista().getId());

        avaliar.setSolicitacao(dados);

        avalService.enviar(avaliar);

        //Atualiza o favoritar
        //se necessário cria o serviço
        if(this.marcarTaxistaService == null){
            this.marcarTaxistaService = new MarcarTaxistaService(this, null);
        }

        //chama o envio dos dados
        MarcarTaxistaObj marcar = new MarcarTaxistaObj();
        marcar.setUser_id(this.configObj.getToken());
        marcar.setTaxista_id(detalheTaxista.getTaxista().getId());
        marcar.setCliente_id(this.clienteObj.getClienteID());
        // A checked box with a rating below 2 blocks the driver, a checked box with 2 or more
        // marks the driver as favourite, and an unchecked box removes any mark. Example: a trip
        // rated 1 with the box checked sends BLOQUEADO, and the same trip rated 4 sends FAVORITO.
        // A trip whose rating did not parse keeps nota at 2 and so also sends FAVORITO.
        TipoRelacionamentoEnum relUsar;

        //se estiver marcado
        if((Boolean)this.imgCheckbox.getTag())
            if(nota < 2)
                relUsar= TipoRelacionamentoEnum.BLOQUEADO;
            else
                relUsar = TipoRelacionamentoEnum.FAVORITO;
        else
            relUsar = TipoRelacionamentoEnum.REMOVER_MARCACAO;

        marcar.setTipo_relacionamento(relUsar.getData());

        marcarTaxistaService.enviar(marcar);


    }




    /**
     * Hook for the header title; this class shows the trip-history string.
     */
    protected void mostrarHeader(TextView txtHeader) {
        txtHeader.setText(R.string.historicoCorridas);
    }

    /**
     * Binds the views and their listeners, starts the details request, then applies fonts. The
     * request is asynchronous and its reply is posted to the handler, so the views are filled only
     * after this method returns.
     */
    protected void inicializarView(){

        mostrarHeader((AppCompatTextView) findViewById(R.id.txtHeader));

        //dados do header
        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a fade instead of the default transition.
                finish();
                overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        //botão chamar
        btnChamar = findViewById(R.id.btnChamar);
        StyleUtil.drawThemeColoredButton(this, btnChamar);
        btnChamar.setTypeface(Util.getCustomFontBold(this));
        // Starts hidden; preencherTela shows it only when isMeusTaxistas is true.
        btnChamar.setVisibility(View.GONE);
        btnChamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Posts the work to the handler, so it runs after the current click handling ends.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EnderecoObj.getInstanceOrigem();

                        // detalheTaxista is null until the details reply arrives, so a tap before
                        // then shows the generic error instead of opening a request screen.
                        if(detalheTaxista != null){
                            // The stored request setup is loaded and cleared, so the new request
                            // starts empty and carries only the driver id.
                            NovaSolicitacaoSetupObj novaSolicitacao = NovaSolicitacaoSetupObj.carregar(MinhasAvaliacoesDetalheActivity.this);

                            //limpar campos
                            novaSolicitacao.limpar(MinhasAvaliacoesDetalheActivity.this);

                            //carregar nova activity
                            Intent intent;
                            // The client setting picks between the two request screens. Either one
                            // receives the driver id under EXTRA_INITIAL_INTENTS.
                            if(clienteObj.isUsarReskinSelecaoEnderecos()){
                                intent = new Intent(MinhasAvaliacoesDetalheActivity.this, SelecaoEnderecosActivity.class);
                            }else {
                                intent = new Intent(MinhasAvaliacoesDetalheActivity.this, ChamarTaxiActivity.class);
                            }

                            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, detalheTaxista.getTaxista().getId());
                            startActivity(intent);
                        }else{
                            Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this, R.string.erroinesperado);
                        }
                    }
                });
            }
        });

        //botão conversar
        btnConversa = findViewById(R.id.btnConversa);
        StyleUtil.drawThemeColoredButton(this, btnConversa);
        btnConversa.setTypeface(Util.getCustomFontBold(this));
        // Starts hidden; preencherTela shows it only when the trip has a conversation id.
        btnConversa.setVisibility(View.GONE);
        btnConversa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(detalheTaxista != null){
                    Intent intent = new Intent(MinhasAvaliacoesDetalheActivity.this, MensagensActivity.class);
                    // The trip id is passed under this literal key.
                    intent.putExtra("br.com.cyverex.passenger.drivermachine", getSolicitacaoId());
                    startActivity(intent);
                }
            }
        });

        //controles da tela
        txtSaida = findViewById(R.id.txtSaida);
        txtChegada = findViewById(R.id.txtChegada);

        txtNome = findViewById(R.id.txtNome);
        txtTelefone = findViewById(R.id.txtTelefone);
        txtBandeira = findViewById(R.id.txtBandeiraTaxista);

        txtPercorrido = findViewById(R.id.txtPercorrido);
        txtTempo = findViewById(R.id.txtTempo);
        txtMensagem = findViewById(R.id.txtMensagem);

        txtNotaSobre = findViewById(R.id.txtNotaSobre);
        txtCheckAvail = findViewById(R.id.txtCheckAval);
        txtLabelNota = findViewById(R.id.txtLabelNota);
        txtLabelMensagem = findViewById(R.id.txtLabelMensagem);
        txtNumOs = findViewById(R.id.txtOS);
        txtCodAutorizacao = findViewById(R.id.txtcodAutorizacao);
        labelCodAutoricacao = findViewById(R.id.txtLabelCodAutorizacao);
        divider = findViewById(R.id.divider);

        this.txtLabelSaida = findViewById(R.id.txtLabelSaida);
        layCounteudoMensagem = findViewById(R.id.conteudoMensagem);
        txtNotaMotorista = findViewById(R.id.txtNotaMotorista);

        imgFoto = findViewById(R.id.imgFoto);

        imgCheckbox = findViewById(R.id.imgCheckAval);

        // A tap marks the relationship as changed and hands the box to Util.atualizarCheckbox. The
        // server is updated only later, from onPause.
        imgCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marcacaoMudou = true;
                Util.atualizarCheckbox(MinhasAvaliacoesDetalheActivity.this, imgCheckbox);
            }
        });

        //busca os dados
        buscarDadosTaxista();


        //formata os campos
        Typeface fontTipo = Util.getCustomFontBold(this);
        // The style flags of the bold font are reused below with the medium font. Value fields get
        // the medium face in that style, while labels keep the medium font's default style.
        int tipo = fontTipo.getStyle();

        TextView lblOs = findViewById(R.id.txtLabelOS);
        TextView lblNota = findViewById(R.id.txtLabelAvaliacao);
        TextView lblPerc = findViewById(R.id.txtLabelPercorrido);
        TextView lblTempo = findViewById(R.id.txtLabelTempo);
        TextView lblAval = findViewById(R.id.txtLabelAval);

        TextView txtLabelDataSaida = findViewById(R.id.txtLabelDataSaida);

        TextView imgTipoEnderecoOrigem = findViewById(R.id.imgTipoEnderecoOrigem);
        TextView imgTipoEnderecoDestino = findViewById(R.id.imgTipoEndereco);

        Typeface customFontMedium = Util.getCustomFontMedium(this);

        txtSaida.setTypeface(customFontMedium, tipo);
        lblOs.setTypeface(customFontMedium);
        txtNumOs.setTypeface(customFontMedium, tipo);
        labelCodAutoricacao.setTypeface(customFontMedium);
        txtCodAutorizacao.setTypeface(customFontMedium, tipo);

        txtLabelSaida.setTypeface(customFontMedium);
        txtChegada.setTypeface(customFontMedium);

        txtNome.setTypeface(customFontMedium, tipo);
        txtTelefone.setTypeface(customFontMedium, tipo);
        txtBandeira.setTypeface(customFontMedium);

        lblNota.setTypeface(customFontMedium);
        lblPerc.setTypeface(customFontMedium);
        txtPercorrido.setTypeface(customFontMedium, tipo);
        lblTempo.setTypeface(customFontMedium);
        txtTempo.setTypeface(customFontMedium, tipo);
        lblAval.setTypeface(customFontMedium);
        txtCheckAvail.setTypeface(customFontMedium);

        txtLabelMensagem.setTypeface(customFontMedium);
        txtMensagem.setTypeface(customFontMedium);

        txtLabelNota.setTypeface(customFontMedium);
        txtNotaSobre.setTypeface(customFontMedium);

        txtLabelDataSaida.setTypeface(customFontMedium);

        // The address-type markers use the condensed heavy font instead of the medium one.
        imgTipoEnderecoOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        imgTipoEnderecoDestino.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
    }


    /**
     * Creates the service once, with a callback that handles both success and failure. Each call
     * then sends the client id, trip id and token.
     */
    private void buscarDadosTaxista() {
        //se necessário cria o serviço
        if(this.detalheTaxistaService == null){
            this.detalheTaxistaService = new DetalhesTaxistaService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reply can arrive after the user has left, so view updates are
                            // skipped on a finishing or destroyed activity.
                            if(isFinishing() || isDestroyed()) return;

                            boolean deuErro = true;
                            DetalhesTaxistaObj detalhesResp = null;
                            if(resposta != null)
                                detalhesResp = (DetalhesTaxistaObj) resposta;

                            // Success needs all three conditions: no error text, a reply object
                            // and its success flag. Anything else goes to the error branch.
                            if(Util.ehVazio(msgErro) && detalhesResp != null && detalhesResp.isSuccess()){
                                //pega o que ta na resposta
                                detalheTaxista = detalhesResp.getResponse();
                                preencherTela();
                                deuErro = false;
                            }

                            //mensagem de erro
                            if(deuErro){
                                // The default text is the connection error. When the server sent
                                // validation errors, the first one's message replaces it.
                                String erro = getResources().getString(R.string.internetNOK);
                                if(detalhesResp != null && detalhesResp.getValidationErrors() != null &&
                                        detalhesResp.getValidationErrors().length > 0)
                                    erro = detalhesResp.getValidationErrors()[0].getMessage();

                                // Dismissing the notice also finishes this screen, because there
                                // is nothing to show without details.
                                Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this, erro, new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        //fecha a activity
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        //chama o envio dos dados
        DetalhesTaxistaObj detalhesTaxista = new DetalhesTaxistaObj();
        detalhesTaxista.setCliente_id(clienteObj.getClienteID());
        detalhesTaxista.setId(getSolicitacaoId());
        detalhesTaxista.setUser_id(this.configObj.getToken());

        // Error display is switched off on the service; the callback above shows its own notice.
        this.detalheTaxistaService.setShowError(false);
        this.detalheTaxistaService.enviar(detalhesTaxista);
    }

    /**
     * Overridable source of the trip id used by the details and rating requests and the chat
     * screen. Here it is the id of the trip from the intent.
     */
    protected String getSolicitacaoId(){
        return avaliacao.getId();
    }



    /**
     * Runs on the UI thread from the details callback. Fills each section from detalheTaxista and
     * hides a section's views when its data is empty. Then it fills both ratings, the map or call
     * button, the chat button and the photo.
     */
    public void preencherTela(){
        //botão chamar
        String nome = detalheTaxista.getTaxista().getNome().split(" ")[0];
        // Only the first word of the driver's name goes into the button text; "Ana Souza" puts
        // "Ana" into the chamar string.
        String nameChamar= String.format(getResources().getString(R.string.chamar), nome);
        btnChamar.setText(nameChamar);

        //preencha o número da OS
        txtNumOs.setText(detalheTaxista.getId());

        //pega o endereço de partida
        String enderecoPartida = "";
        // Each part is added only when it is non-empty, and every part after the street gets a
        // leading comma. Example: "Rua A", "Apto 2" and "Centro" give "Rua A, Apto 2, Centro".
        enderecoPartida += !Util.ehVazio(detalheTaxista.getEndereco_partida()) ? detalheTaxista.getEndereco_partida() : "";
        enderecoPartida += !Util.ehVazio(detalheTaxista.getComplemento_partida()) ? ", " + detalheTaxista.getComplemento_partida() : "";
        enderecoPartida += !Util.ehVazio(detalheTaxista.getBairro_partida()) ? ", " + detalheTaxista.getBairro_partida() : "";

        // City and state come through nested objects that may be absent. The whole right side is
        // built before the +=, so an exception in any getter skips both city and state and leaves
        // the street part as it was.
        try {
            enderecoPartida += (!Util.ehVazio(detalheTaxista.getCidadePartida().getNome_cidade()) ? ", "+ detalheTaxista.getCidadePartida().getNome_cidade():"")
                    + (!Util.ehVazio(detalheTaxista.getCidadePartida().getUf().getSigla()) ? ", "+ detalheTaxista.getCidadePartida().getUf().getSigla():"");
        } catch (Exception ignore) {
        }


        //pega a informação da data de partida
        if(!Util.ehVazio(detalheTaxista.getChegada_local_partida())){
            String dataHoraFormatada = Util.formataDiaMesAnoHoraMinuto(detalheTaxista.getChegada_local_partida());
            txtSaida.setText(dataHoraFormatada);
        }else{
            // With no arrival time at the start point, the date row and its divider are removed
            // rather than left blank.
            this.findViewById(R.id.layDataSaida).setVisibility(View.GONE);
            this.findViewById(R.id.divider_data_saida).setVisibility(View.GONE);          
        }
        txtLabelSaida.setText(enderecoPartida);

        //endereco destino
        String enderecoDestino = "";
        enderecoDestino += !Util.ehVazio(detalheTaxista.getEndereco_destino()) ? detalheTaxista.getEndereco_destino() : "";
        enderecoDestino += !Util.ehVazio(detalheTaxista.getComplemento_destino()) ? ", " + detalheTaxista.getComplemento_destino() : "";
        enderecoDestino += !Util.ehVazio(detalheTaxista.getBairro_destino()) ? ", " + detalheTaxista.getBairro_destino() : "";
        try {
            enderecoDestino += (!Util.ehVazio(detalheTaxista.getCidadeDestino().getNome_cidade()) ? ", "+ detalheTaxista.getCidadeDestino().getNome_cidade():"")
                    + (!Util.ehVazio(detalheTaxista.getCidadeDestino().getUf().getSigla()) ? ", "+ detalheTaxista.getCidadeDestino().getUf().getSigla():"");
        } catch (Exception ignore) {
        }
        // The origin row is always shown. The destination row and its divider go away when every
        // destination part is empty.
        findViewById(R.id.layOrigem).setVisibility(View.VISIBLE);
        if(!Util.ehVazio(enderecoDestino)) {
            txtChegada.setText(enderecoDestino);
        }else{
            findViewById(R.id.layDestino).setVisibility(View.GONE);
            findViewById(R.id.divider_destino).setVisibility(View.GONE);
                }

        //dados do taxista
        txtNome.setText(detalheTaxista.getTaxista().getNome());
        // With a null phone the field keeps its layout text.
        if(detalheTaxista.getTaxista().getTelefone() != null) {
            txtTelefone.setText(detalheTaxista.getTaxista().getTelefone());
        }
        if(!Util.ehVazio(detalheTaxista.getNome_bandeira())) {
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(detalheTaxista.getNome_bandeira());
        }else{
            txtBandeira.setVisibility(View.GONE);
        }
        //código de autorização
        if(detalheTaxista.getNumero_autorizacao() == null) {//esconde a parte de código de autorização
            txtCodAutorizacao.setVisibility(View.GONE);
            labelCodAutoricacao.setVisibility(View.GONE);
            // A null authorization number hides the value, its label and the divider together.
            divider.setVisibility(View.GONE);
        }else {//apresenta o código de autorização
            txtCodAutorizacao.setVisibility(View.VISIBLE);
            labelCodAutoricacao.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            txtCodAutorizacao.setText(detalheTaxista.getNumero_autorizacao().toString());
        }

        //preenche a distancia percorrida
        try {
            // Below 1 km the unit label switches to metres, while the number still comes from
            // formatarKilometragem. A null distance ends in the catch, because unboxing for the
            // comparison throws, and the field is left empty.
            Double distancia = detalheTaxista.getDistancia_percorrida_km();

            String distanciaStr = Util.formatarKilometragem(distancia);

            if(distancia < 1){
                distanciaStr += " "+ getResources().getString(R.string.passageiro_m);
            }else{
                distanciaStr += " "+ getResources().getString(R.string.passageiro_km);
            }

            txtPercorrido.setText(distanciaStr);
        } catch (Exception e) {
            txtPercorrido.setText("");
        }

        //preencher tempo
        String tempo_total = Util.calcularTempoTotal(this, detalheTaxista.getInicio_corrida(), detalheTaxista.getFinal_corrida());

        // An empty total time hides the time label, its value and its divider.
        if(!Util.ehVazio(tempo_total))
            txtTempo.setText(tempo_total);    
        else{
            setVisibility(false,findViewById(R.id.divider_tempo), findViewById(R.id.txtLabelTempo), txtTempo);        
            }

        //preenche mensagem
        if(!Util.ehVazio(detalheTaxista.getTaxista().getMensagem())) {
            txtMensagem.setText(detalheTaxista.getTaxista().getMensagem());
        }else{
            layCounteudoMensagem.setVisibility(View.GONE);
        }

        //aprensenta a sua mensagem da viagem
        if(!Util.ehVazio(detalheTaxista.getObservacao_avaliacao())){
            txtNotaSobre.setText(detalheTaxista.getObservacao_avaliacao());
        }else{
            layCounteudoMensagem.setVisibility(View.GONE);
        }

        // The driver's average rating, which is separate from this trip's own rating filled next.
        preencherAvaliacao(detalheTaxista.getTaxista().getAvaliacao_media());

        //preenche a avaliacao
        preencherMinhaAvaliacao(detalheTaxista);

        //vê se apresenta mapa
        if(!isMeusTaxistas()){
            // In this class isMeusTaxistas is false, so the map is drawn and the call button stays
            // hidden.
            preencherMapa(detalheTaxista);
            btnChamar.setVisibility(View.GONE);
        }else{
            btnChamar.setVisibility(View.VISIBLE);
        }

        //vê se mostra o botão conversa
        if(Util.ehVazio(detalheTaxista.getConversa_id())){
            btnConversa.setVisibility(View.GONE);
        }else{
            btnConversa.setVisibility(View.VISIBLE);
        }

        //busca a foto do taxista
        buscarFoto(detalheTaxista);
    }


    /**
     * Draws a custom marker for each point that can be built, then moves the camera. It returns
     * without effect while either the details or the map is still missing.
     */
    private void preencherMapa(DetalhesTaxistaObj.DetalhesTaxistaJson detalhesTaxista) {
        //cria um marker customizado
        if(detalhesTaxista != null && mapController != null){
            BitmapDrawable drawablePartida = Util.generateMarker(this, R.layout.item_custom_marker_two);
            BitmapDrawable drawableChegada = Util.generateMarker(this, R.layout.item_custom_marker);

            Bitmap markerPartida = drawablePartida.getBitmap();
            Bitmap markerChegada = drawableChegada.getBitmap();
            BitmapDescriptor iconPartida = BitmapDescriptorFactory.fromBitmap(markerPartida);
            BitmapDescriptor iconChegada = BitmapDescriptorFactory.fromBitmap(markerChegada);

            //adiciona o mapa o ponto de partida
            GPSDataObj partida = null;
            // Each point is built inside its own try, so a missing or bad coordinate leaves that
            // point null without stopping the other. GPSDataObj takes longitude before latitude.
            try{
                partida = new GPSDataObj(detalhesTaxista.getLng_partida(), detalhesTaxista.getLat_partida());

                try{
                    MarkerOptions markerOptionPartida = new MarkerOptions().position(partida.getLatLng()).icon(iconPartida);
                    mapController.addMarker(markerOptionPartida);
                }catch (Exception ignore){}
            }catch (Exception e){}

            GPSDataObj destino = null;
            try{
                destino = new GPSDataObj(detalhesTaxista.getLng_destino(), detalhesTaxista.getLat_destino());
                try{
                    MarkerOptions markerOptionDestino = new MarkerOptions().position(destino.getLatLng()).icon(iconChegada);
                    mapController.addMarker(markerOptionDestino);
                }catch (Exception ignore){}
            }catch (Exception e){}


            // With both points the camera is fitted to both through aguardarMapa. With one point
            // it zooms to level 12 on that point, and with none the camera stays where it is.
            if(partida != null && destino != null){
                aguardarMapa(partida, destino, 0);
            }else{
                LatLng centro = null;
                if(partida == null && destino != null) centro = destino.getLatLng();
                if(destino == null && partida != null) centro = partida.getLatLng();

                //anima o zoom para os pontos
                if(centro != null){
                    CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(centro, 12);
                    mapController.animateCamera(camera);
                }
            }

        }
    }

    /**
     * Retries zoomSpan while it throws, each time after a longer delay. The delays are 0, then
     * 300, 330, 363 and 399 ms; the next would be 438, which is over the 400 limit, so there are
     * at most five attempts.
     */
    private void aguardarMapa(final GPSDataObj gps1, final GPSDataObj gps2, final long delay) {
        if(delay > 400) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    //anima o zoom para os pontos
                    GPSDataObj.zoomSpan(new LatLng[]{gps1.getLatLng(), gps2.getLatLng()}
                            , mapController, 70, 200, true, false);

                }catch (Exception e){
                    //aumenta o delay e tenta de novo
                    long novoDelay = (int) (delay == 0 ? 300 : (delay * 1.1));

                    aguardarMapa(gps1, gps2, novoDelay);
                }
            }
        }, delay);
    }


    /**
     * Binds the five hearts, parses this trip's rating into nota and fills that many hearts. For
     * example, "3" fills the first three and empties the last two. If the rating is not a number,
     * the catch leaves nota at its earlier value (2 at first) and leaves the hearts as the layout
     * draws them.
     */
    private void preencherMinhaAvaliacao(DetalhesTaxistaObj.DetalhesTaxistaJson detalhesTaxista) {
        try { //nota
            this.imgAvalCoracao[0] = findViewById(R.id.imgAvalCoracao1);
            this.imgAvalCoracao[1] = findViewById(R.id.imgAvalCoracao2);
            this.imgAvalCoracao[2] = findViewById(R.id.imgAvalCoracao3);
            this.imgAvalCoracao[3] = findViewById(R.id.imgAvalCoracao4);
            this.imgAvalCoracao[4] = findViewById(R.id.imgAvalCoracao5);

            nota = Integer.parseInt(detalhesTaxista.getAvaliacao());

            for(int i=0; i< 5;i++){
                if(i < nota){
                    this.imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
                }else{
                    this.imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
                }
            }

        } catch (Exception ignore) {
        }


        // The box starts checked only when the driver already has a relationship with a non-empty
        // id whose type is blocked or favourite.
        boolean favoritado = false;
        // vê o que mostra no check de favorito
        if(detalhesTaxista.getTaxista().getRelacionamentoCliente() != null
                && !Util.ehVazio(detalhesTaxista.getTaxista().getRelacionamentoCliente().getId())){
            favoritado = TipoRelacionamentoEnum.BLOQUEADO.
                    getData().equals(detalhesTaxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento())
                    || TipoRelacionamentoEnum.FAVORITO.
                    getData().equals(detalhesTaxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento());
        }

        // The tag holds the checkbox state as a Boolean. gravarMarcacao and mostrarCheckbox read
        // it by casting, so it must be set before either runs.
        imgCheckbox.setTag(favoritado);

        //atualiza o texto
        mostrarCheckbox(nota);
    }

    /**
     * Picks the checkbox text from the rating and the app type. Below 2 it offers to block the
     * driver, otherwise to add the driver, using the motorcycle, executive-car or default wording.
     */
    private void mostrarCheckbox(int nota) {
        Boolean motoTaxi = Util.isMotoTaxi(this);

        if(nota < 2) {

            int textoCheckbox = motoTaxi ? R.string.moto_bloquearTaxista : (Util.isTaxiExecutivo(this) ?
                    R.string.carro_bloquearTaxista : R.string.bloquearTaxista);

            txtCheckAvail.setText(textoCheckbox);
        }else{
            int textoCheckbox = motoTaxi ? R.string.moto_adicionarMeusTaxista :  Util.isTaxiExecutivo(this) ?
                    R.string.carro_adicionarMeusTaxista : R.string.adicionarMeusTaxista;
            txtCheckAvail.setText(textoCheckbox);
        }

        // Inverts the tag, then passes the box to Util.atualizarCheckbox, the same helper the tap
        // listener calls.
        imgCheckbox.setTag(!(Boolean) imgCheckbox.getTag());
        Util.atualizarCheckbox(this, imgCheckbox);
    }


    /**
     * Shows the driver's average after parsing it to a double, so "4.5" stays "4.5" and "5"
     * becomes "5.0". A null or non-numeric value makes the parse throw and hides the whole rating
     * block.
     */
    private void preencherAvaliacao(String avaliacao) {
        try {
            findViewById(R.id.layNotaMotorista).setVisibility(View.VISIBLE);
            double notaTaxista = Double.parseDouble(avaliacao);
            String numberAsString = Double.toString(notaTaxista);
            txtNotaMotorista.setText(numberAsString);
        } catch (Exception e) {
            findViewById(R.id.conteudoAvaliacao).setVisibility(View.GONE);
        }
    }


    /**
     * Uses the face photo URL when present, otherwise builds one from the photo id. When both are
     * empty the image keeps its layout drawable.
     */
    private void buscarFoto(final DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        String urlFotoRosto = detalheTaxista.getTaxista().getFoto_rosto_url();

        //verifica se tem uma url já montada
        if(Util.ehVazio(urlFotoRosto)){
            urlFotoRosto = Util.getFotoUrlPeloId(this, detalheTaxista.getTaxista().getFoto_rosto_id());
        }

        if(!Util.ehVazio(urlFotoRosto)){
            // Glide loads into a custom target that only sets the drawable once it is ready;
            // clearing the load does nothing.
            Glide.with(this).asDrawable().load(urlFotoRosto).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imgFoto.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

    }

    /**
     * Finds the map fragment and keeps the surrounding ScrollView from taking touch events while
     * the map is touched, so map gestures are not swallowed by scrolling. Then it requests the map
     * asynchronously.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mapController == null) {
            ScrollView scroll = findViewById(R.id.scroll);

            mapViewFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            mapViewFragment.setOnTouchListener(new CustomMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scroll.requestDisallowInterceptTouchEvent(true);
                }
            });

            // Once ready, it stores the map, sets the top padding to the navbar height plus 150
            // px, and draws the markers unless isMeusTaxistas. If the details have not arrived
            // yet, preencherMapa does nothing here and preencherTela draws the markers later.
            mapViewFragment.getMapAsync(mapController -> {
                this.mapController = mapController;
                handler.post(() -> this.mapController.setPadding(5, (int) (getResources().getDimension(R.dimen.navbar_size) + 150), 5, 0));

                if (!isMeusTaxistas()) preencherMapa(detalheTaxista);
            });
        }
    }

    /**
     * Shows each given view, or hides it with GONE so it takes no space.
     */
    private void setVisibility(boolean show, View... views) {
        for (View v : views) v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hook that decides between map and call button; this class always returns false.
     */
    protected boolean isMeusTaxistas(){
        return false;
    }
}
