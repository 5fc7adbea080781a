/*
 * Shows the page whose address is configured in ClienteSetupObj, in a WebView with a progress bar,
 * sending an App-Key header on the first load. Links are handled by scheme, whether in the
 * configured address or clicked in the page. mailto and tel go to the mail and dialer apps,
 * whatsapp goes to any app that handles it, and every other link loads in the same WebView. When
 * the configured address is empty, mailto or tel, the activity finishes right after setup instead
 * of showing a page.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SobrePassageiroActivity extends BaseFragmentActivity {

    private AppCompatTextView txtHeader;
    private Button btnBackHeader;
    private WebView wvSobre;
    private ProgressBar pbLoadingUrl;
    /**
     * Extra HTTP headers for the initial load: only App-Key, set from Util.getAppKey with
     * surrounding whitespace trimmed.
     */
    private Map<String, String> headerMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            getIntent().getBooleanExtra("br.com.cyverex.passenger.drivermachine", false);
        }

        setContentView(R.layout.sobre_passageiro);

        inicializarView();
    }

    private void inicializarView() {
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.faleConosco);

        headerMap = new HashMap<>();
        headerMap.put("App-Key", Util.getAppKey(this).trim());

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        pbLoadingUrl = findViewById(R.id.pbLoadingUrl);
        wvSobre = findViewById(R.id.wvSobre);
        wvSobre.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar shows on each page start, including links followed inside the
                // view.
                pbLoadingUrl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                // The bar is hidden when the new page first becomes visible or when loading
                // finishes, whichever comes first; the visibility check makes the second call a
                // no-op.
                if(pbLoadingUrl.getVisibility() == View.VISIBLE){
                    pbLoadingUrl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(pbLoadingUrl.getVisibility() == View.VISIBLE){
                    pbLoadingUrl.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with a mailto URI opens a mail composer; ACTION_DIAL opens the
                    // dialer with the number filled in, without placing a call.
                    abrirIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    abrirIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("whatsapp://")) {
                    // Loading stops before the hand-off, so the WebView does not try to show a
                    // scheme it cannot load; a missing app produces a short toast.
                    webView.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(SobrePassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Returning true below means the WebView does not navigate on its own, so
                    // ordinary links are loaded explicitly here.
                    webView.loadUrl(url);
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                Uri url = request.getUrl();
                if (url.toString().startsWith("mailto:")) {
                    abrirIntent(new Intent(Intent.ACTION_SENDTO, url));
                } else if (url.toString().startsWith("tel:")) {
                    abrirIntent(new Intent(Intent.ACTION_DIAL, url));
                } else if (url.toString().startsWith("whatsapp://")) {
                    webView.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(SobrePassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    webView.loadUrl(url.toString());
                }

                return true;
            }
        });
        // JavaScript is enabled; pinch zoom works without on-screen controls, and overview mode
        // fits a wide page to the screen width on load.
        wvSobre.getSettings().setJavaScriptEnabled(true);
        wvSobre.getSettings().setBuiltInZoomControls(true);
        wvSobre.getSettings().setDisplayZoomControls(false);
        wvSobre.getSettings().setLoadWithOverviewMode(true);

        if (!Util.ehVazio(clienteSetupObj.getUrlSobre())) {
            Uri uri = Uri.parse(clienteSetupObj.getUrlSobre());
            // A configured mail or phone address skips the page: the matching app is launched and
            // the activity closes, even when no app handled the intent.
            if (uri.toString().startsWith("mailto:")) {
                abrirIntent(new Intent(Intent.ACTION_SENDTO, uri));
                finish();
            } else if (uri.toString().startsWith("tel:")) {
                abrirIntent(new Intent(Intent.ACTION_DIAL, uri));
                finish();
            } else {
                // Only this first load sends headerMap.
                wvSobre.loadUrl(clienteSetupObj.getUrlSobre(), headerMap);
            }
        } else {
            finish();
        }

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

    /**
     * Starts the intent and shows a short toast when no installed app can handle it, instead of
     * letting ActivityNotFoundException escape.
     */
    private void abrirIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

}
