/*
 * Confirmation screen after the deletion request: binds its view model, titles the header and
 * hides the back button. The view model's acknowledgement click arrives at onClick, which behaves
 * like the system back.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBinding;

public class DeletarContaRespostaActivity extends BaseFragmentActivity implements DeletarContaRespostaViewModel.OnClickCallback {
    private DeletarContaRespostaViewModel mViewModel;
    private ActivityDeletarContaRespostaBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta_resposta);

        mViewModel = new ViewModelProvider(this).get(DeletarContaRespostaViewModel.class);
        mBinding.setViewmodel(mViewModel);

        mBinding.setLifecycleOwner(this);

        // Despite the setter's name, this registers the activity as the click callback that
        // onClick answers.
        mViewModel.setOnSuccessCallback(this);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.deletar_conta);
        // With the header back button hidden, the acknowledgement button and the system back are
        // the ways out.
        findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
    }

    @Override
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
