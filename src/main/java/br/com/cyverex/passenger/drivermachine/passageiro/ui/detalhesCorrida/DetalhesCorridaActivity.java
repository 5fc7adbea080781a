/*
 * Hosts the ride details screen. On first creation it adds a new DetalhesCorridaFragment into the
 * container. After recreation it looks up the fragment the fragment manager restored there,
 * instead of adding a second one. The header gets the details title and a back button that closes
 * the screen with a fade.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.os.Bundle;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;

public class DetalhesCorridaActivity extends BaseFragmentActivity {

    DetalhesCorridaFragment detalhesCorridaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_corrida_activity);
        if (savedInstanceState == null) {
            detalhesCorridaFragment = DetalhesCorridaFragment.newInstance();
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate goes on to set up the header.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, detalhesCorridaFragment)
                    .commitNow();
        } else {
            try {
                // If the cast fails, the exception is logged and the field stays null instead of
                // crashing the screen.
                detalhesCorridaFragment = (DetalhesCorridaFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhes);
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        });

    }

}
