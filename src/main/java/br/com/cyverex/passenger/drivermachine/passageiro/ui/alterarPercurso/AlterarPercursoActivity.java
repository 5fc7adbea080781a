/*
 * Lets the passenger change the route of a ride. The origin, the stops and the destination are
 * loaded from SolicitacaoSetupObj into an ordered list shown in a RecyclerView, where entries can
 * be reordered by dragging. Adding or editing an address opens BuscarEnderecoActivity;
 * onActivityResult tells the two apart by request code and updates the list with adapter
 * notifications. Saving asks for confirmation and sends the list as an AlterarTrajetoObj. On
 * success it refreshes the ride details through the polling service before closing; a failure
 * brings the main passenger screen to the front instead.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.OnStartDragListener;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.cyverex.passenger.drivermachine.databinding.AlterarPercursoActivityBinding;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.cyverex.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AlterarTrajetoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.cyverex.passenger.drivermachine.servico.AlterarTrajetoService;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.LinkedList;

public class AlterarPercursoActivity extends BaseFragmentActivity implements AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler, AlterarPercursoViewModel.OnClickAlterarPercursoHandler,  OnStartDragListener {
    /**
     * Request codes that onActivityResult uses to tell a new address from an edited one.
     */
    public static int ADICIONAR_ENDERECO_REQUEST_CODE = 1508;
    public static int ALTERAR_ENDERECO_REQUEST_CODE = 2508;
    /**
     * Ordered route: index 0 is the origin, the last entry is treated as the destination on save,
     * and every entry in between is a stop.
     */
    private LinkedList<SolicitacaoEnderecoObj> enderecos;
    private SolicitacaoSetupObj solObj;
    /**
     * Created in onCreate; onStartDrag uses it to begin a drag.
     */
    private ItemTouchHelper touchHelper;
    private AlterarPercursoActivityBinding binding = null;

    /**
     * Created on the first save and reused afterwards, so its callback is set only once.
     */
    private AlterarTrajetoService alterarTrajetoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.alterar_percurso_activity);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.alterar_percurso_header);

        ((Button) findViewById(R.id.btnBackHeader)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sends nothing, so route changes made on this screen are not saved.
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        AlterarPercursoViewModel viewModel = new ViewModelProvider(this).get(AlterarPercursoViewModel.class);
        viewModel.setOnClickAlterarPercursoHandler(this);

        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(this);

        // The current ride's setup is loaded here, and the route list is built from it.
        this.solObj = SolicitacaoSetupObj.carregar(AlterarPercursoActivity.this);

        enderecos = new LinkedList<>();
        // The origin gets the flag false. Each stop gets true unless its status is S in any case.
        // The destination gets true.
        enderecos.add(new SolicitacaoEnderecoObj(solObj.getEndereco_partida(), false));

        if(solObj.getSolicitacaoParadas() != null) {
            for (SolicitacaoParadaObj pont : solObj.getSolicitacaoParadas()) {
                enderecos.add(new SolicitacaoEnderecoObj(pont.getEnderecoParadaObj(), !"S".equalsIgnoreCase(pont.getStatus_parada())));
            }
        }

        // A missing or invalid destination adds nothing, so the last stop ends up last, or the
        // origin when there are no stops.
        if(solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()) {
            enderecos.add(new SolicitacaoEnderecoObj(solObj.getEndereco_desejado(), true));
        }

        AlterarPercursoEnderecoAdapter adapter = new AlterarPercursoEnderecoAdapter(this, enderecos, this, this);

        //Setup da lista de endereços
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        binding.listEnderecos.setLayoutManager(linearLayoutManager);
        binding.listEnderecos.setAdapter(adapter);

        //Setup do arrastar endereço
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        // Swipe and long-press drag are off, so a drag starts only when onStartDrag is called.
        callback.setAllowSwipe(false);
        callback.setAllowLongPressDrag(false);
        callback.setOnTouchCallback(adapter);

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(binding.listEnderecos);
    }

    @Override
    public void onClickEndereco(EnderecoObj endereco) {
        Intent i = new Intent(this, BuscarEnderecoActivity.class);
        // The tapped address is passed along, and the result is read back under the same extra
        // key.
        i.putExtra("EXTRA_ENDERECO_SERIALIZED", endereco);
        i.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);
        startActivityForResult(i, ALTERAR_ENDERECO_REQUEST_CODE);
    }

    @Override
    public void onClickAcaoEndereco(EnderecoObj endereco, int acao, int position) {
        // 1: adicionar endereço, -1: remover endereço
        if(acao == ACTION_ADD) {
            Intent i = new Intent(this, BuscarEnderecoActivity.class);
            i.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);
            // Unlike editing, no address is sent, and the result arrives with
            // ADICIONAR_ENDERECO_REQUEST_CODE.
            startActivityForResult(i, ADICIONAR_ENDERECO_REQUEST_CODE);
        } else if(acao == ACTION_DELETE) {
            // Positions outside the list are ignored.
            if(position < 0 || position >= enderecos.size()){
                return;
            }

            enderecos.remove(position);

            if(binding.listEnderecos.getAdapter() != null) {
                // The rows after the removed one each move up a place, so each of them is rebound.
                binding.listEnderecos.getAdapter().notifyItemRemoved(position);
                for(int i = position; i < enderecos.size(); i++) {
                    binding.listEnderecos.getAdapter().notifyItemChanged(i);
                }
                binding.listEnderecos.getAdapter().notifyItemRangeChanged(position, enderecos.size() - position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(this.enderecos == null) {
            CrashUtil.logException(new Exception("Tentando alterar percurso sem endereços válidos"));
            finish();
        }

        if(intent == null) {
            //Entrou aqui, deve ter voltado diretamente para a lista.
            return;
        }

        // Only RESULT_OK counts; a cancelled result or any other request code changes nothing.
        if(requestCode == ADICIONAR_ENDERECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(!intent.hasExtra("EXTRA_ENDERECO_SERIALIZED")) {
                //Voltou nulo, não faz nada
                return;
            }

            EnderecoObj e = (EnderecoObj) intent.getSerializableExtra("EXTRA_ENDERECO_SERIALIZED");
            // The new address goes after the current last entry, so it becomes the destination on
            // save. Origin, stop and destination plus X are sent as stops [stop, destination] with
            // destination X.
            this.enderecos.addLast(new SolicitacaoEnderecoObj(e, true));

            if(binding.listEnderecos.getAdapter() != null) {
                binding.listEnderecos.getAdapter().notifyItemInserted(this.enderecos.size()-1);
                // The former last row is rebound because it is no longer last. With 4 entries, the
                // new one is at index 3 and index 2 is refreshed.
                binding.listEnderecos.getAdapter().notifyItemChanged(this.enderecos.size()-2);
            }
        } else if(requestCode == ALTERAR_ENDERECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(!intent.hasExtra("EXTRA_ENDERECO_SERIALIZED")) {
                //Voltou nulo, não faz nada
                return;
            }

            EnderecoObj e = (EnderecoObj) intent.getSerializableExtra("EXTRA_ENDERECO_SERIALIZED");

            for(int i = 0; i < enderecos.size(); i++) {
                // Rows are matched by internal id, and the first match is replaced in place, so it
                // keeps its route position. If nothing matches, the list stays as it is.
                if (enderecos.get(i).getInternal_id() == e.getInternal_id()) {
                    enderecos.remove(i);
                    enderecos.add(i, new SolicitacaoEnderecoObj(e, true));

                    if(binding.listEnderecos.getAdapter() != null) {
                        binding.listEnderecos.getAdapter().notifyItemChanged(i);
                    }

                    return;
                }
            }
        }
    }

    @Override
    public void onClickSalvar() {
        // A successful DefaultObj leads to a refresh of the ride details. Otherwise the server's
        // error text, when not empty, replaces the service message, which is shown before the main
        // screen is brought to the front.
        if (alterarTrajetoService == null) {
            alterarTrajetoService = new AlterarTrajetoService(this, (message, result) -> {
                if(result instanceof DefaultObj) {
                    if (((DefaultObj) result).isSuccess()) {
                        voltarAtualizandoDetalhesCorrida();
                        return;
                    }
                    if(!Util.ehVazio(((DefaultObj) result).getErrorMessage())){
                        message = ((DefaultObj) result).getErrorMessage();
                    }
                }
                Util.showMessageAviso(this, message, (msg, res) -> recontextualizarApp());
            });
        }
        // Error display by the service is turned off here; the callback above shows its own
        // message.
        alterarTrajetoService.setShowError(false);

        Util.showMessageAviso(this, getString(R.string.alterar_percurso_aviso_popup), true, (message, result) -> {
            // The request is built only inside the popup callback, from the list as it stands at
            // that moment.
            AlterarTrajetoObj alterarTrajetoObj = new AlterarTrajetoObj();
            alterarTrajetoObj.setSolicitacaoId(solObj.getSolicitacaoID());
            alterarTrajetoObj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
            alterarTrajetoObj.setUser_id(FcmConfigObj.carregar(this).getToken());
            EnderecoObj[] enderecoParadas = null;

            // Stops are the entries between the first and the last. With 5 entries, indexes 1 to 3
            // are sent; with 2 the array is empty; with 1 it stays null and the origin is sent as
            // the destination.
            if(enderecos.size() >= 2) {
                enderecoParadas = new EnderecoObj[enderecos.size()-2];
                for (int i = 0; i < enderecoParadas.length; i++) {
                    enderecoParadas[i] = enderecos.get(i + 1);
                }
            }

            alterarTrajetoObj.setEnderecoParadas(enderecoParadas);
            alterarTrajetoObj.setEnderecoDesejado(enderecos.getLast());
            alterarTrajetoService.enviar(alterarTrajetoObj);
        }, null);
    }

    private void voltarAtualizandoDetalhesCorrida() {
        // If no polling service is returned, nothing happens and the screen stays open.
        ServiceExecutor pollingService = FactoryPollingService.getInstance().getService(this);

        if(pollingService != null) {
            pollingService.executeWithCallback((message, result) -> {
                if (result instanceof DetalhesCorridaClienteObj) {
                    DetalhesCorridaClienteObj detalhesCorridaClienteObj = (DetalhesCorridaClienteObj) result;
                    // Only a successful reply that carries a response closes the screen. Any other
                    // result is logged, and the main screen is brought forward.
                    if (detalhesCorridaClienteObj.isSuccess() && detalhesCorridaClienteObj.getResponse() != null) {
                        finish();
                        return;
                    }
                    if(!Util.ehVazio(detalhesCorridaClienteObj.getErrorMessage())){
                        message = detalhesCorridaClienteObj.getErrorMessage();
                    }
                }

                CrashUtil.log(message);
                CrashUtil.logException(new Exception("Erro ao obter detalhes da corrida após alteração de trajeto"));

                recontextualizarApp();
            });
        }
    }

    public void recontextualizarApp() {
        MessageController.getInstance(AlterarPercursoActivity.this).bringMainPassageiroActivityToFront();
    }

    /**
     * Start drag touch event.
     * @param vh The holder of the view to drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder vh) {
        // A drag requested before onCreate has built the helper is ignored.
        if (this.touchHelper != null) {
            this.touchHelper.startDrag(vh);
        }
    }
}
