/*
 * Shows the web page at Util.getURL followed by the termos path in a WebView, sending the App-Key
 * header. The screen has a header title and a back button that closes it with a fade.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class TermosActivity extends BaseFragmentActivity {

    /**
     * Appended directly to Util.getURL, with no separator added between them.
     */
    private static final String URL_TERMOS_USO = "termos";
    private TextView txtHeader;
    private Button btnBackHeader;
    private WebView wvtermos;
    private Map<String, String> headerMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            getIntent().getBooleanExtra("br.com.cyverex.passenger.drivermachine", false);
        }

        setContentView(R.layout.termos);

        inicializarView();
    }

    private void inicializarView() {
        headerMap = new HashMap<>();
        // The header map sends App-Key with the value from Util.getAppKey, whitespace trimmed.
        headerMap.put("App-Key", Util.getAppKey(this).trim());

        wvtermos = findViewById(R.id.wvtermos);
        // JavaScript is turned on before loadUrl, so the page's scripts run on the first load.
        wvtermos.getSettings().setJavaScriptEnabled(true);
        wvtermos.loadUrl(Util.getURL(TermosActivity.this) + URL_TERMOS_USO, headerMap);

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.termos);

        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing and then calling overridePendingTransition replaces the default close
                // animation with a fade.
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }
}
