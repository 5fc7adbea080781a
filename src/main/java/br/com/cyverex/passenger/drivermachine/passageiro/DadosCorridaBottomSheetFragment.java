package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.cyverex.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

/**
 * Shows the current ride's status, time to arrival, driver, vehicle and unread messages. Data
 * comes from the SolicitacaoSetupObj loaded in onCreate and from the static
 * DetalhesCorridaClienteObj response.
 */
public class DadosCorridaBottomSheetFragment extends Fragment {

    private SolicitacaoSetupObj solicitacaoSetupObj;
    private BitmapDrawableCache drawableCache;
    private BottomSheetDialog dialogLigacaoIntegracao;

    //layout
    private ConstraintLayout clTempo;
    private ConstraintLayout clAvaliacaoMotorista;
    private ConstraintLayout clVerDetalhes;
    private ConstraintLayout clMensagens;
    private ConstraintLayout clComponentesMensagens;
    private ImageView imgFotoMotorista;
    private TextView txtAvaliacao;
    private TextView txtPlaca;
    private TextView txtModeloCor;
    private TextView txtNomeCondutor;
    private TextView txtDigiteSuaMensagem;
    private TextView txtMsgTitulo;
    private TextView txtMsgDescricao;
    private TextView txtTempo;
    private ImageButton btnLigar;
    private View viewMensagensBtn;
    private TextView txtMensagensButton;

    //serviço
    private LigarViaIntegracaoService ligarViaIntegracaoService;

    /**
     * No arguments are passed. All state is read from the stored setup when the fragment is
     * created.
     */
    public static DadosCorridaBottomSheetFragment newInstance() {
        return new DadosCorridaBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This is loaded before any view exists, because atualizarDados and configurarStatus read
        // it without checking for null.
        this.solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalhes_corrida, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //referências das views
        clTempo = view.findViewById(R.id.clTempo);
        clAvaliacaoMotorista = view.findViewById(R.id.clAvaliacaoMotorista);
        clVerDetalhes = view.findViewById(R.id.clVerDetalhes);
        clMensagens = view.findViewById(R.id.clMensagens);
        clComponentesMensagens = view.findViewById(R.id.clComponentesMensagens);
        imgFotoMotorista = view.findViewById(R.id.imgFotoMotorista);
        txtAvaliacao = view.findViewById(R.id.txtAvaliacao);
        txtPlaca = view.findViewById(R.id.txtPlaca);
        txtModeloCor = view.findViewById(R.id.txtModeloCor);
        txtNomeCondutor = view.findViewById(R.id.txtNomeCondutor);
        txtMensagensButton = view.findViewById(R.id.txtMensagensButton);
        txtDigiteSuaMensagem = view.findViewById(R.id.txtDigiteSuaMensagem);
        txtMsgTitulo = view.findViewById(R.id.txtMsgTitulo);
        txtMsgDescricao = view.findViewById(R.id.txtMsgDescricao);
        txtTempo = view.findViewById(R.id.txtTempo);
        btnLigar = view.findViewById(R.id.btnLigar);
        viewMensagensBtn = view.findViewById(R.id.viewMensagensBtn);

        //Objeto para fotos e cache
        drawableCache = BitmapDrawableCache.getInstance( getContext() );

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //remove o listener na primeira chamada do layout
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This must run after every view reference above is bound, since it writes to those views.
        atualizarDados();
    }

    /**
     * This runs on every call to atualizarDados. setOnClickListener replaces the previous
     * listener, so repeated calls do not stack click handlers.
     */
    public void configurarStatus(String mensagemTitulo, String mensagemDescricao, int tempoMinutos){

        //ajustando as mensagens
        if(!Util.ehVazio(mensagemTitulo)) {
            txtMsgTitulo.setVisibility(View.VISIBLE);
            txtMsgTitulo.setText(mensagemTitulo);
        } else {
            // An empty title collapses the view, so it takes no space.
            txtMsgTitulo.setVisibility(View.GONE);
        }
        if(!Util.ehVazio(mensagemDescricao)) {
            txtMsgDescricao.setVisibility(View.VISIBLE);
            txtMsgDescricao.setText(mensagemDescricao);
        }
        else
            txtMsgDescricao.setVisibility(View.GONE);

        //ajustar o tempo restante
        if(solicitacaoSetupObj.getRegistroCorrida() == null
                || !RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro())){
            clTempo.setVisibility(View.VISIBLE);
            txtTempo.setText(String.valueOf(tempoMinutos));

            //ajustar o TextAlignment = View.TEXT_ALIGNMENT_TEXT_START;
            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        } else {//Se ja chegou no local ocultar o tempo restante, a chegada da corrida ja foi registrada
            clTempo.setVisibility(View.GONE);

            //ajustar o TextAlignment = View.TEXT_ALIGNMENT_CENTER;
            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        //configuração dos botões
        //abrir mensagens
        viewMensagensBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MensagensActivity.class);
                getContext().startActivity(intent);
            }
        });
        //ligar para o taxista
        btnLigar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A call goes either through the integration service, with no phone number used,
                // or straight to the driver's phone number.
                if(solicitacaoSetupObj.isLigacaoViaIntegracao()){
                    if(ligarViaIntegracaoService == null){
                        ligarViaIntegracaoService = new LigarViaIntegracaoService(getContext(), new ICallback() {
                            @Override
                            public void callback(String mensagem, Serializable serializable) {
                                // The reply can arrive after the fragment has been detached, and
                                // nothing may be shown without a context.
                                if( getContext() == null )
                                    return;

                                DefaultObj defaultObj = null;
                                if(serializable != null)
                                    defaultObj = (DefaultObj) serializable;

                                //se não retornou um DefaultObj e success = true, será exibido mensagem de erro
                                if( !(defaultObj != null && defaultObj.isSuccess()) ){

                                    //fechar o popup em andamento
                                    if(dialogLigacaoIntegracao != null){
                                        dialogLigacaoIntegracao.dismiss();
                                    }

                                    ModalBottomSheet.show(getContext(), getContext().getString(R.string.aviso),
                                            (Util.ehVazio(mensagem) ?
                                                    getContext().getString(R.string.erroAoLigarIntegracao) : mensagem) );
                                }
                            }
                        });
                    }

                    // One service instance is created and reused, and a tap while a request is
                    // still running is ignored, so only one call request is pending at a time.
                    if(ligarViaIntegracaoService.isRunning() || getContext() == null) {
                        return;
                    }

                    LigarViaIntegracaoObj obj = new LigarViaIntegracaoObj();
                    obj.setSolicitacaoId( solicitacaoSetupObj.getSolicitacaoID() );

                    ligarViaIntegracaoService.enviar(obj);
                    // The dialog is kept so that a failed reply can close it before showing the
                    // error.
                    dialogLigacaoIntegracao = ModalBottomSheet.show(getContext(),
                            Util.getStringSubstituida(getContext(), R.string.voceReceberaLigacaoTaxista),
                            Util.getStringSubstituida(getContext(), R.string.conectandoComTaxista),
                            null, View.INVISIBLE, View.VISIBLE, null, null, getContext().getString(R.string.ok),
                            null, true, null);
                    // The integration path ends here, so the direct phone call below never also
                    // runs.
                    return;

                } else {
                    //verificar se tem o numero do telefone do taxista
                    if (solicitacaoSetupObj.getTaxista().getTelefone() == null) {
                        return;
                    }

                    String telefone = solicitacaoSetupObj.getTaxista().getTelefone();
                    // The number is stripped to alphanumerics both for validation and for the tel:
                    // URI. An invalid number or a detached fragment makes the tap do nothing.
                    if (getContext() == null || !Util.validarTelefone(Util.apenasAlfanumericos(telefone)))
                        return;

                    String uri = "tel:" + Util.apenasAlfanumericos(telefone);
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and
                    // does not place the call.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    getContext().startActivity(intent);
                }
            }
        });
        //abrir detalhes da corrida
        clVerDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only once the request has been accepted, so earlier taps do
                // nothing.
                if(StatusSolicitacaoEnum.isSolicitacaoAceita(getContext())) {
                    Intent intent = new Intent(getContext(), DetalhesCorridaActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void atualizarDados(){
        // Callers may refresh after the fragment has been detached, and the string and drawable
        // lookups below need a context.
        if(getContext() == null)
            return;

        //titulo, descrição e tempo para chegada
        String mensagemTitulo = "";
        String mensagemDescricao = "";
        int tempoParaChegada = 0;
        if( DetalhesCorridaClienteObj.getStaticResponse() != null &&
                !Util.ehVazio(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) ){
            // Seconds are divided by 60 and truncated to whole minutes, so "250" gives 4 and "179"
            // gives 2. The estimate must parse as a number, or NumberFormatException leaves this
            // method.
            tempoParaChegada = (int) (Double.parseDouble( DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) / 60);
        }

        //verificar se a solicitação esta com um status válido para receber um feedback ao usuário
        if( solicitacaoSetupObj.getSolicitacao() != null &&  solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao() != null ){

            //Se estiver aceito, devemos verificar o registro para identificar se chegou no local.
            //Se tiver tempo definido deve exibir o tempo restante
            if(StatusSolicitacaoEnum.isAceito(getContext()) && solicitacaoSetupObj.getRegistroCorrida() != null){

                if( RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro())){
                    mensagemTitulo = Util.getStringSubstituida(getContext(), R.string.titulo_status_chegou_local);
                    mensagemDescricao = Util.getStringSubstituida(getContext(), R.string.encontre_o_motorista);
                }
                //se o tempo para chegada for de até 3 minutos, considerar que LOGO CHEGA
                else if(tempoParaChegada <= 3){
                    mensagemTitulo = ManagerUtil.capitalize(Util.getStringSubstituida(getContext(), R.string.motoristaChegando));
                    mensagemDescricao = Util.getStringSubstituida(getContext(), R.string.aguarde_local_embarque);
                }
                else
                    mensagemTitulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();

            } else {
                //demais status: usa a mensagem do próprio status
                mensagemTitulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
            }
            configurarStatus(mensagemTitulo, mensagemDescricao, tempoParaChegada);

            //dados do taxista
            if(solicitacaoSetupObj.getTaxista() != null){

                //dados do taxista
                txtNomeCondutor.setText(solicitacaoSetupObj.getTaxista().getNome());
                txtPlaca.setText(solicitacaoSetupObj.getTaxista().getVeiculo().getPlaca());

                // The model and colour are joined and upper-cased, e.g. "Sedan" and "Prata" give
                // "SEDAN - PRATA". With no colour, only the model is shown.
                String cc = solicitacaoSetupObj.getTaxista().getVeiculo().getModelo();
                if(solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor() != null)
                    cc += " - " + solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor();
                txtModeloCor.setText(cc.toUpperCase());

                //foto do taxista
                if( !Util.ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url()) ){
                    preencherFoto();
                } else {
                    imgFotoMotorista.setImageDrawable( AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo) );
                }

                //campos visíveis
                if(solicitacaoSetupObj.getTaxista().getAvaliacao_media() != null){
                    clAvaliacaoMotorista.setVisibility(View.VISIBLE);
                    txtAvaliacao.setText( Double.toString( solicitacaoSetupObj.getTaxista().getAvaliacao_media() ) );
                } else {
                    // INVISIBLE keeps the rating's space in the layout, so the other fields do not
                    // move when there is no rating.
                    clAvaliacaoMotorista.setVisibility(View.INVISIBLE);
                }
            }

            atualizarMensagens();

        } else {
            //Não deveria entrar aqui: solicitação ou status nulo
            CrashUtil.logException(new Exception("Status da solicitação nulo"));
        }
    }

    public void atualizarMensagens(){
        if(getContext() == null)
            return;

        // This is public and may be called from outside on its own, so the setup is loaded again
        // if it is missing.
        if(solicitacaoSetupObj == null){
            solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
        }

        // With unread messages the block turns coloured and shows the count, e.g. 3 unread gives
        // "<novasMensagens> (3)", and the typing hint is hidden.
        if(solicitacaoSetupObj.getNaoLidas() > 0){
            clMensagens.setBackground( AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_colored) );
            clComponentesMensagens.setVisibility(View.VISIBLE);

            txtMensagensButton.setText(String.format("%1$s (%2$d)",
                    getContext().getString(R.string.novasMensagens), solicitacaoSetupObj.getNaoLidas()));
            txtDigiteSuaMensagem.setVisibility(View.GONE);

        } else {
            clMensagens.setBackground( AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_cinza) );
            clComponentesMensagens.setVisibility(View.GONE);
            txtDigiteSuaMensagem.setVisibility(View.VISIBLE);
        }
    }

    private void preencherFoto() {
        if( getContext() == null )
            return;

        if( Util.ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url()) ){
            imgFotoMotorista.setImageDrawable( AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo) );
            return;
        }

        String fotoUrl = solicitacaoSetupObj.getTaxista().getFoto_rosto_url();
        // The cache is keyed by the MD5 of the URL, so the same photo URL is downloaded only once
        // and later reads come from the cache.
        final String md5FotoUrl = Util.md5(fotoUrl);
        BitmapDrawable drawableEmCache = drawableCache.getDrawable(md5FotoUrl);

        if(drawableEmCache != null){
            imgFotoMotorista.setImageDrawable(drawableEmCache);
        } else {
            Glide.with(getContext()).asDrawable().load(Uri.parse(fotoUrl)).into(
                    new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            imgFotoMotorista.setImageDrawable(resource);
                            // Only successful loads are cached. A failure leaves the cache
                            // untouched, so a later refresh tries the download again.
                            drawableCache.salvarDrawable(md5FotoUrl, resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed download falls back to the default user icon, the same one
                            // used when there is no URL.
                            super.onLoadFailed(errorDrawable);
                            //o fragment pode ter sido desanexado durante o carregamento
                            if(getContext() != null){
                                imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
                            }
                        }
                    }
            );
        }
    }
}
