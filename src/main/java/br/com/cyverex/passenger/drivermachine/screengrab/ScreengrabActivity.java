package br.com.cyverex.passenger.drivermachine.screengrab;

import android.os.Bundle;
import android.view.View;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;

/**
 * Tela para as capturas da loja (ChooseActivity com INTENT_ABRIR_SCREENGRAB): a abertura do app,
 * parada, sem rede nem carregamento.
 */
public class ScreengrabActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        findViewById(R.id.pbCarregando).setVisibility(View.GONE);
    }
}
