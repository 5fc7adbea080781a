/*
 * Shows the passenger's favourite addresses so one can be picked or deleted. atualizarLista loads
 * the favourites from EnderecoUtil using the saved request's origin, turns each into a
 * DadosEnderecoObj, fills a reused adapter, and switches the empty-list text on or off. Tapping a
 * row passes its address to onEnderecoSelecionado. The trash action resolves the address, asks for
 * confirmation, deletes it, and then reloads the list. setCallbacks must run before the list is
 * built, because each row's select handler is chosen at build time.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class EnderecosFavoritosFragment extends Fragment {

    private RecyclerView recyclerFavoritos;
    private TextView txtNenhumFavorito;
    /**
     * Kept across calls to atualizarLista so the same adapter is reused.
     */
    private ListaGenericaAdapter adapter;
    private IBasicCallback onBackPressed;
    /**
     * Receives the address of the tapped row.
     */
    private ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado;

    public static EnderecosFavoritosFragment newInstance() {
        return new EnderecosFavoritosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enderecos_favoritos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnVoltar = view.findViewById(R.id.layVoltarModalBtn);
        // Back does nothing unless setCallbacks supplied a callback.
        btnVoltar.setOnClickListener(v -> {
            if( onBackPressed != null ){
                onBackPressed.callback();
            }
        });

        TextView txtModalTitle = view.findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.meusFavoritos);

        recyclerFavoritos = view.findViewById(R.id.recyclerFavoritos);
        txtNenhumFavorito = view.findViewById(R.id.txtNenhumFavorito);

        atualizarLista();
    }

    public void setCallbacks(IBasicCallback backPressed, ISimpleCallback<DadosEnderecoObj> aEnderecoSelecionado){
        this.onBackPressed = backPressed;
        this.onEnderecoSelecionado = aEnderecoSelecionado;
    }

    /**
     * Rebuilds the list from storage. It needs the views bound in onViewCreated and runs again
     * after each deletion.
     */
    public void atualizarLista(){
        Context context = getContext();
        if(context == null) return;

        // The adapter is created only on the first call and is attached to the current view's
        // list when needed. Later calls just empty its item list.
        if( adapter == null ) {
            adapter = new ListaGenericaAdapter(context, new ArrayList<>());
            recyclerFavoritos.setAdapter(adapter);
        } else {
            adapter.setItensList(new ArrayList<>());
            if( recyclerFavoritos.getAdapter() != adapter ) {
                recyclerFavoritos.setAdapter(adapter);
            }
        }

        NovaSolicitacaoSetupObj novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(context);
        // Favourites are requested using the coordinates of the saved request's origin.
        ListaEnderecosObj.EnderecoJson[] arrFavoritos = EnderecoUtil.getMeusEnderecosDesejados(context, novaSolicitacaoSetupObj.getEnderecoOrigem().getLatLng(), 0.0);

        if( Util.ehVazio(arrFavoritos) ){
            txtNenhumFavorito.setVisibility(View.VISIBLE);
        }else{
            txtNenhumFavorito.setVisibility(View.GONE);

            for(int i = 0; i < arrFavoritos.length; i++) {
                ListaEnderecosObj.EnderecoJson json = arrFavoritos[i];
                // Each stored entry becomes a DadosEnderecoObj marked as favourite, which supplies
                // the two text lines.
                DadosEnderecoObj endr = new DadosEnderecoObj();
                endr.setFavorito(true);
                endr.preencherFromEnderecoJson(json);

                // The row id is the entry's index in this load. Ids are reassigned on each reload,
                // since the list is rebuilt from index 0.
                int finalIndex = i;
                // A row with id, two text lines, the ic_favoritos and icon_lixeira drawables, two
                // colours, and a select handler plus a trash handler.
                adapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                        i,
                        endr.getPrimeiraLinha(),
                        endr.getSegundaLinha(),
                        R.drawable.ic_favoritos,
                        R.drawable.icon_lixeira,
                        ContextCompat.getColor(context, R.color.cinza_medio_escuro),
                        ContextCompat.getColor(context, R.color.gray3),
                        onEnderecoSelecionado != null ? view -> onEnderecoSelecionado.callback(endr) : null,
                        view -> EnderecoUtil.obterEnderecoPelosDados(context, endr, false, new ISimpleCallback<EnderecoObj>() {
                            @Override
                            public void callback(EnderecoObj obj) {
                                // The item's current position is looked up by id, since the list may have changed
                                int posExcluir = -1;
                                for(int f = 0; f < adapter.getItensList().size(); f++) {
                                    if( adapter.getItensList().get(f).getId() == finalIndex ){
                                        posExcluir = f;
                                        break;
                                    }
                                }

                                // If the address could not be resolved or the row is no longer in
                                // the list, the error is logged and the passenger sees the
                                // naoFoiPossivelFavoritar message.
                                if( obj == null || posExcluir < 0 ){
                                    CrashUtil.logException( new Exception("Erro ao obter endereço: " + endr.getEnderecoCompleto().getEndereco()) );
                                    ModalBottomSheet.show(context, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                                    return;
                                }

                                int finalPos = posExcluir;
                                // Confirmation modal: the excluir button starts the deletion, and
                                // the cancel button has no action.
                                ModalBottomSheet.show(context, getString(R.string.confirmarExcluirEnderecoFavorito), null, View.VISIBLE, View.VISIBLE, getString(R.string.excluir), () -> {
                                    EnderecoUtil.excluirEnderecoFavorito(context, obj, new ISimpleCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean excluido) {
                                            // Removes the row only when the deletion succeeded and
                                            // the position is still in range. It then reloads from
                                            // storage so the ids match the new indices.
                                            if( excluido && adapter != null && adapter.getItemCount() > finalPos ){
                                                adapter.getItensList().remove(finalPos);
                                                adapter.notifyItemRemoved(finalPos);
                                                atualizarLista();
                                            }
                                        }
                                    });
                                }, getString(R.string.cancelar), null);
                            }
                        })
                ));
            }
        }

        // A full refresh is needed because the items were replaced through getItensList without
        // per-item notifications.
        adapter.notifyDataSetChanged();
    }
}
