/*
 * Shows a ride request that is waiting for a driver to accept it: the status message, the ordered
 * address list, the payment method with an optional price estimate and icon, and the request
 * number, plus a cancel button. onViewCreated binds the views, loads the stored request, client
 * and payment setup, and then calls atualizarDados; the host can call atualizarDados again later
 * to refresh from storage. A null txtMensagemStatus marks the view as unbound, since onDestroyView
 * clears it, so refreshes before or after the view's life do nothing. The cancel button only
 * forwards to the callback the host hands over through setCallbacks. The payment icon is read from
 * a drawable cache keyed by the MD5 of its URL, or fetched with Glide and then cached.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ListaEnderecosAdapter;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Locale;

public class AguardandoAceiteBottomSheetFragment extends Fragment {
    /**
     * Captured in onViewCreated and reused by atualizarDados to reload the stored request.
     */
    private Context ctx;
    private SolicitacaoSetupObj solObj;
    /**
     * Created only when null, so the same adapter and its list survive view recreation and are
     * attached to each new RecyclerView.
     */
    private ListaEnderecosAdapter enderecosAdapter;
    private TextView txtMensagemStatus;
    private TextView txtNumeroOS;
    private TextView txtNomeMetodoPagamento;
    private ImageView imgMetodoPagamento;
    private ClienteSetupObj clienteObj;
    private FormaPagamentoSetupObj pagSetupObj;
    /**
     * Invoked by the cancel button; it is supplied by the host through setCallbacks.
     */
    private IBasicCallback cancelarCorridaCallback;
    private BitmapDrawableCache drawableCache;

    public AguardandoAceiteBottomSheetFragment() {}

    public static AguardandoAceiteBottomSheetFragment newInstance() {
        AguardandoAceiteBottomSheetFragment fragment = new AguardandoAceiteBottomSheetFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aguardando_aceite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.txtMensagemStatus = view.findViewById(R.id.txtMensagemStatus);
        this.txtNomeMetodoPagamento = view.findViewById(R.id.txtNomeMetodoPagamento);
        this.txtNumeroOS = view.findViewById(R.id.txtNumeroOS);
        RecyclerView rv = view.findViewById(R.id.recyclerEnderecos);
        this.imgMetodoPagamento = view.findViewById(R.id.imgMetodoPagamento);
        Button btnCancelarCorrida = view.findViewById(R.id.btnCancelarCorrida);

        ctx = getContext();

        rv.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        // Reusing an existing adapter lets exibirEnderecos compare against the addresses already
        // shown and skip a needless redraw.
        if (enderecosAdapter == null) {
            enderecosAdapter = new ListaEnderecosAdapter(ctx, new ArrayList<>());
        }
        rv.setAdapter(enderecosAdapter);

        // The client and payment setup are loaded only here, while solObj is reloaded on every
        // atualizarDados call.
        this.solObj = SolicitacaoSetupObj.carregar(ctx);
        this.clienteObj = ClienteSetupObj.carregar(ctx);
        this.pagSetupObj = FormaPagamentoSetupObj.carregar(ctx);
        drawableCache = BitmapDrawableCache.getInstance(ctx);

        // The fragment does not cancel anything itself; the host's callback decides what
        // cancelling means.
        btnCancelarCorrida.setOnClickListener(l -> cancelarCorridaCallback.callback());

        atualizarDados();
    }

    /**
     * Reloads the stored request and refreshes the views. Until onViewCreated binds the views it
     * does nothing, so callers may invoke it at any point in the lifecycle.
     */
    public void atualizarDados() {
        if (txtMensagemStatus == null) {
            return;
        }
        // Reloading picks up request changes saved elsewhere since the last refresh.
        solObj = SolicitacaoSetupObj.carregar(ctx);
        // When the request or its status is missing, the previous status text stays on screen.
        if (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
            txtMensagemStatus.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
        }
        exibirEnderecos();
        exibirFormaPagamento();

        this.txtNumeroOS.setText(String.format(getString(R.string.numeroOS), solObj.getSolicitacaoID()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        txtMensagemStatus = null;
    }

    public void setCallbacks(IBasicCallback cancelarCorridaCallback) {
        this.cancelarCorridaCallback = cancelarCorridaCallback;
    }

    private void exibirEstimativaChegada() {
    }

    /**
     * Builds the list as start address, then the stops in array order, then the destination if it
     * is not empty; a missing start is logged and left out rather than stopping the refresh.
     */
    private void exibirEnderecos() {
        boolean adicionar = false;
        ArrayList<String> enderecosList = new ArrayList<>();
        if (solObj.getEndereco_partida() != null) {
            enderecosList.add(solObj.getEndereco_partida().getDisplayNameResumido());
        } else {
            CrashUtil.logException(new Exception("Endereço de partida nulo"));
        }

        if (solObj.getSolicitacaoParadas() != null) {
            for (int i = 0; i < solObj.getSolicitacaoParadas().length; i++) {
                enderecosList.add(solObj.getSolicitacaoParadas()[i].getDisplayNameResumido());
            }
        }

        if (!EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
            enderecosList.add(solObj.getEndereco_desejado().getDisplayNameResumido());
        }

        // Replaces the adapter data only when something changed. For example, if the adapter holds
        // [A, B] and the new list is [A, C], index 1 differs and the list is swapped; a size
        // change or a null entry also forces a swap.
        if (enderecosAdapter.getItemCount() != enderecosList.size()) {
            adicionar = true;
        } else {
            ArrayList<String> enderecosAdapterList = enderecosAdapter.getEnderecosList();
            for (int i = 0; i < enderecosAdapterList.size(); i++) {
                String endereco = enderecosAdapterList.get(i);
                if (endereco == null || !endereco.equals(enderecosList.get(i))) {
                    adicionar = true;
                    break;
                }
            }
        }

        if (adicionar) {
            enderecosAdapter.setEnderecosList(enderecosList);
            enderecosAdapter.notifyDataSetChanged();
        }
    }

    private void exibirFormaPagamento () {
        // If there is no payment type or the fragment is detached, the whole block is skipped and
        // the views keep their previous state.
        if (pagSetupObj.getTipoPagamento() != null && getContext() != null) {

            String pagamentoString = pagSetupObj.getTipoPagamento().getNome();

            // An estimate is shown only when there is both a value and a destination; the value
            // must parse as a double.
            boolean possuiEstimativa = !Util.ehVazio(solObj.getEstimativa_valor()) && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado());
            if (possuiEstimativa) {
                // With currency "R$" and estimate "23.5", this appends " · R$ 23.50", or " · R$
                // 23,50" under a locale that uses a decimal comma.
                pagamentoString +=
                        String.format(Locale.getDefault(), " · %s %.2f", clienteObj.getSiglaMoeda(), Double.parseDouble(solObj.getEstimativa_valor()));
            }

            boolean usarSaldo = solObj.isUtilizarCarteiraCreditos();
            String textoExibir = usarSaldo ? TipoPagamentoObj.formatarPagamentoComSaldo(getContext(), pagamentoString) : pagamentoString;
            txtNomeMetodoPagamento.setText(textoExibir);

            // The wallet icon takes precedence over the payment type's own icon URL.
            if (usarSaldo) {
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_carteira));
            } else if (!Util.ehVazio(solObj.getTipoPagamentoUrl())) {
                // The MD5 of the URL serves as the cache key, so the same URL always maps to the
                // same cached drawable.
                final String md5Url = Util.md5(solObj.getTipoPagamentoUrl());
                BitmapDrawable drawable = drawableCache.getDrawable(md5Url);
                if (drawable != null) {
                    imgMetodoPagamento.setVisibility(View.VISIBLE);
                    imgMetodoPagamento.setImageDrawable(drawable);
                } else {
                    // Glide ties the load to this fragment's lifecycle. On success it shows the
                    // icon and caches it; on failure it hides the icon and drops any cache entry
                    // for that key.
                    Glide.with(this).asDrawable()
                            .load(Uri.parse(solObj.getTipoPagamentoUrl()))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    imgMetodoPagamento.setVisibility(View.VISIBLE);
                                    imgMetodoPagamento.setImageDrawable(drawable);
                                    drawableCache.salvarDrawable(md5Url, drawable);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    imgMetodoPagamento.setVisibility(View.GONE);
                                    drawableCache.apagarDrawable(md5Url);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            } else {
                // With no wallet and no icon URL, the icon is hidden so an earlier image does not
                // linger.
                imgMetodoPagamento.setVisibility(View.GONE);
            }
        }
    }
}
