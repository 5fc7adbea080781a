/*
 * Edits a note loaded from the stored evaluation setup. The header back button saves the text,
 * trimmed of surrounding whitespace, and closes the screen. A global layout listener sizes the
 * content container once to the display width and to the display height minus the nav bar height
 * and 10 more pixels.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;

public class AnotacoesActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private EditText edtAnotacoes;
    private AvaliacaoSetupObj avaliacaoObj;
    private RelativeLayout relativeLayout;
    private View imgNavBar;
    /**
     * Set after the first resize. The listener stays registered, so later layout passes return
     * early on this flag.
     */
    private boolean hitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anotacoes);

        avaliacaoObj = AvaliacaoSetupObj.carregar(this);

        inicializaView();
        edtAnotacoes.setText(avaliacaoObj.getAnotacao());
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

    private void inicializaView() {
        edtAnotacoes = findViewById(R.id.edtAnotacoes);
        Button btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avaliacaoObj.setAnotacao(edtAnotacoes.getText().toString().trim());
                avaliacaoObj.salvar(AnotacoesActivity.this);
                finish();
            }
        });

        imgNavBar = findViewById(R.id.imgNavbar);

        Button btnContinueHeader = findViewById(R.id.btnContinueHeader);
        btnContinueHeader.setVisibility(View.GONE);

        relativeLayout = findViewById(R.id.relativeLayout);
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Resize the content only once, on the first layout pass
        if (hitted) {
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();
        // The nav bar height is read during the layout pass. Example: a display 1920 tall with a
        // nav bar 150 tall gives a container 1920 - 150 - 10 = 1760 pixels tall.
        int navbarHeight = imgNavBar.getHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(), displayHeight - navbarHeight - 10);
        relativeLayout.setLayoutParams(params);

        hitted = true;
    }
}
