/*
 * Shows the details of the current ride: a data-bound DetalhesCorridaViewModel plus a list of the
 * ride's addresses. onCreateView builds the view, and onActivityCreated sets up the list and the
 * message controller. onResume refreshes and registers the fragment for pushed messages, and
 * onPause unregisters it, so updates arrive only while it is resumed. Each refresh closes the
 * activity once the ride status is no longer accepted, in progress or waiting. A cancellation
 * reported by the view model restarts the main passenger activity.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.databinding.DetalhesCorridaFragmentBinding;
import br.com.cyverex.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.servico.LogDesenhoMarcadorService;

public class DetalhesCorridaFragment extends Fragment implements DetalhesCorridaViewModel.OnCancelarCorridaCallback, IMessageReceiver {

    private DetalhesCorridaViewModel mViewModel;
    private DetalhesCorridaFragmentBinding binding;
    private MessageController messageController;
    SolicitacaoSetupObj solicitacaoSetupObj;

    public static DetalhesCorridaFragment newInstance() {
        return new DetalhesCorridaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.detalhes_corrida_fragment, container, false);
        // The view model is scoped to this fragment, and setting the lifecycle owner lets the
        // layout observe its LiveData.
        mViewModel = new ViewModelProvider(this).get(DetalhesCorridaViewModel.class);
        binding.setViewmodel(mViewModel);
        binding.setLifecycleOwner(this);
        mViewModel.setOnCancelarCorridaCallback(this);
        solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Iniciar a lista de endereços da corrida
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter has to be set here, before onResume, because updateData reads it back from
        // the list.
        binding.listEnderecos.setLayoutManager(mLayoutManager);
        mViewModel.updateData(getContext());
        DetalhesCorridaEnderecoAdapter adapter = new DetalhesCorridaEnderecoAdapter(getContext());
        binding.listEnderecos.setAdapter(adapter);

        messageController = MessageController.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();

        messageController.addClientReceiver(this);
    }

    private void updateData() {
        // Message callbacks may arrive on other threads, so the method re-posts itself to the UI
        // thread and touches the views and view model only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getActivity().runOnUiThread(this::updateData);
        } else {
            // Only these three statuses keep the screen open; any other status finishes the host
            // activity.
            if (!StatusSolicitacaoEnum.isAceito(getContext()) && !StatusSolicitacaoEnum.isEmAndamento(getContext()) && !StatusSolicitacaoEnum.isEmEspera(getContext())) {
                // Se não é mais um status para exibir Pare a atividade
                getActivity().finish();
            } else {
                binding.listEnderecos.getAdapter().notifyDataSetChanged();
                mViewModel.updateData(getContext());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        messageController.removeClientReceiver(this);
    }

    @Override
    public void onCancelarCorrida() {
        // Equivalente ao Restart
        Intent intent = new Intent(getContext(), MainPassageiroActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
        // CLEAR_TOP returns to an existing MainPassageiroActivity by closing the activities above
        // it in the task, and this activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
        getActivity().finish();
    }

    //////////////////////////////////////
    // Atualização automática via GCM
    public void onDetalhesCorridaUpdate(DetalhesCorridaClienteObj obj) {
        // The response must be non-null as well as successful; otherwise the message is dropped
        // without a refresh.
        if (obj.isSuccess() && obj.getResponse() != null) {
            updateData();
        } // else Algo errado no retorno do servidor
    }

    @Override
    public boolean notificationCallback(Object message) {
        // Ride detail messages are logged whether or not they succeeded, and they return true.
        // Push payloads only trigger a refresh and, like any other message, return false.
        if (message instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj) message;
            if (obj.isSuccess()) {
                onDetalhesCorridaUpdate(obj);
            } // else apenas ignorar a mensagem
            LogDesenhoMarcadorService.log(getContext(), obj.getResponse(), "DetalhesFragment");
            return true;
        } else if (message instanceof PushPayloadObj) {
            updateData();
        }
        return false;
    }
    ////////////////////////////////////////////////////
}
