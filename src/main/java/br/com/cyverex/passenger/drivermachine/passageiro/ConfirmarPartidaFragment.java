/*
 * Shows the pickup address found under the map pin, with a loading or "unavailable" text in its
 * place, and the pickup reference point read from the stored NovaSolicitacaoSetupObj. The host
 * pushes addresses in through atualizarView, which may run before the view exists; the state is
 * kept in fields and applied in onViewCreated. The host wires edit, reference and confirm actions
 * through setCallbacks. Confirming hands back the current address, or null while it is marked
 * unavailable. dismiss removes the panel through the parent fragment manager.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

/**
 * Painel de confirmação do local de partida, sobre o mapa da tela de categorias: mostra o endereço
 * sob o pino, o ponto de referência, e deixa editar a partida ou confirmá-la.
 */
public class ConfirmarPartidaFragment extends Fragment {

    /**
     * Arguments key holding the initial address.
     */
    private static final String ENDERECO = "ENDERECO";

    private EnderecoObj enderecoAtualObj;
    // O endereço sob o pino não foi encontrado: confirmar entrega null
    private boolean enderecoIndisponivel;

    /**
     * These stay null until setCallbacks is called, and each click checks for that, so taps made
     * earlier do nothing.
     */
    private IBasicCallback onEditarPartida, onPontoReferencia;
    private ISimpleCallback<EnderecoObj> onConfirmar;

    private TextView txtEnderecoPartida, txtPontoReferencia;
    private Button btnConfirmarPartida;

    /**
     * Only the address goes into the arguments, so it survives recreation. The callbacks live in
     * fields, so a recreated fragment has none until setCallbacks runs again.
     */
    public static ConfirmarPartidaFragment newInstance(EnderecoObj endereco) {
        ConfirmarPartidaFragment fragment = new ConfirmarPartidaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ENDERECO, endereco);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enderecoAtualObj = (EnderecoObj) getArguments().getSerializable(ENDERECO);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirmar_partida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtEnderecoPartida = view.findViewById(R.id.txtEnderecoPartida);
        txtPontoReferencia = view.findViewById(R.id.txtPontoReferencia);
        btnConfirmarPartida = view.findViewById(R.id.btnConfirmarPartida);
        StyleUtil.corrigirContrasteTextoButton(requireContext(), btnConfirmarPartida);

        view.findViewById(R.id.btnEditarPartida).setOnClickListener(v -> {
            if (onEditarPartida != null) onEditarPartida.callback();
        });
        txtPontoReferencia.setOnClickListener(v -> {
            if (onPontoReferencia != null) onPontoReferencia.callback();
        });
        btnConfirmarPartida.setOnClickListener(v -> {
            // When marked unavailable this hands over null, even though enderecoAtualObj still
            // holds the previous address.
            if (onConfirmar != null) onConfirmar.callback(enderecoIndisponivel ? null : enderecoAtualObj);
        });

        // Applies any address or unavailable state that arrived through atualizarView before the
        // view existed.
        atualizarView(enderecoAtualObj, enderecoIndisponivel);
        atualizarPontoReferencia();
    }

    public void setCallbacks(IBasicCallback editarPartida, IBasicCallback pontoReferencia, ISimpleCallback<EnderecoObj> confirmar) {
        this.onEditarPartida = editarPartida;
        this.onPontoReferencia = pontoReferencia;
        this.onConfirmar = confirmar;
    }

    /**
     * O último endereço encontrado sob o pino.
     */
    public EnderecoObj getEnderecoAtualObj() {
        return enderecoAtualObj;
    }

    /**
     * Calling with a found address also clears the unavailable flag.
     */
    public void atualizarView(EnderecoObj endereco) {
        atualizarView(endereco, false);
    }

    /**
     * Com indisponivel, o texto avisa que não há endereço e o endereço anterior fica guardado; a
     * confirmação entrega null até chegar um endereço.
     */
    public void atualizarView(EnderecoObj endereco, boolean indisponivel) {
        // A null address keeps the previous one. So atualizarView(null, true) shows "unavailable"
        // and makes confirm give null, while a later atualizarView(newAddress) restores both the
        // text and the confirm value.
        if (endereco != null) enderecoAtualObj = endereco;
        enderecoIndisponivel = indisponivel;
        // Before onViewCreated only the state is stored.
        if (txtEnderecoPartida == null) return;
        // An address whose street text is empty counts as still loading.
        if (indisponivel || enderecoAtualObj == null || Util.ehVazio(enderecoAtualObj.getEndereco())) {
            txtEnderecoPartida.setText(indisponivel ? R.string.enderecoindisponivel : R.string.carregando);
        } else {
            txtEnderecoPartida.setText(enderecoAtualObj.recuperarMelhorEnderecoCompleto());
        }
    }

    public void atualizarPontoReferencia() {
        // The reference is reread from storage on each call, so the host has to call this again
        // after changing it.
        if (txtPontoReferencia == null || getContext() == null) return;
        String referencia = NovaSolicitacaoSetupObj.carregar(getContext()).getReferenciaPartida();
        if (Util.ehVazio(referencia)) {
            txtPontoReferencia.setText(Util.getStringSubstituida(getContext(), R.string.adicione_ponto_referencia));
        } else {
            txtPontoReferencia.setText(getString(R.string.ponto_referencia_x, referencia));
        }
    }

    public void habilitarBotaoConfirmar(boolean habilitar) {
        if (btnConfirmarPartida != null) btnConfirmarPartida.setEnabled(habilitar);
    }

    /**
     * Tira o painel da tela; quem chama esquece esta instância.
     */
    public void dismiss() {
        // Skips the removal when the fragment is not attached or the manager is gone.
        // commitNowAllowingStateLoss removes the panel at once, even after the host has saved its
        // state, and in that case the removal is not part of the saved state.
        if (isAdded() && !getParentFragmentManager().isDestroyed()) {
            getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }
}
