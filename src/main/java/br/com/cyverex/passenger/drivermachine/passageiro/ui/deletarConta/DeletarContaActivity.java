/*
 * Account-deletion screen: binds DeletarContaViewModel to the layout, titles the header, shows a
 * back button and registers itself as the view model's success callback. On success it opens the
 * confirmation screen and finishes, so back does not return here.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.databinding.ActivityDeletarContaBinding;

public class DeletarContaActivity extends BaseFragmentActivity implements DeletarContaViewModel.OnSuccessCallback {
    private DeletarContaViewModel mViewModel;
    private ActivityDeletarContaBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta);

        // The provider scopes the view model to this activity, so it outlives configuration
        // changes. Registering the callback in each onCreate points it at the current activity.
        mViewModel = new ViewModelProvider(this).get(DeletarContaViewModel.class);
        mBinding.setViewmodel(mViewModel);

        // Without a lifecycle owner, bound LiveData such as the acceptance flag would not update
        // the views.
        mBinding.setLifecycleOwner(this);

        mViewModel.setOnSuccessCallback(this);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.deletar_conta);

        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this, DeletarContaRespostaActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
