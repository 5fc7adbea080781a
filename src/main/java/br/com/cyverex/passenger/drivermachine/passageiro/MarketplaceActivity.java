/*
 * Shows a marketplace web page in a WebView. The page's URL comes from the saved client setup and
 * is sent with an App-Key header, and the screen closes at once if that URL is empty. While a page
 * loads, a progress bar and an animated loading text cover the hidden WebView. A runnable on the
 * main looper cycles the dots until the page finishes or the activity is destroyed. Links are
 * routed by scheme: market, mailto, tel, whatsapp and other non-http schemes go to apps through
 * intents, tapped http links open in a Custom Tab, and the rest load in place.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class MarketplaceActivity extends  BaseFragmentActivity {

    private WebView wvMarketplace;
    private Map<String, String> headerMap;
    private ProgressBar pbLoadingUrl;
    private ConstraintLayout clInicio;
    /**
     * Set by the loading runnable when it runs and cleared in onPageFinished; checked before each
     * post so a second copy of the self-reposting runnable is not started while one is already
     * cycling.
     */
    private boolean atualizandoCarregando;
    private TextView txtCarregando;
    /**
     * Current dot suffix of the loading text; atualizarTextoCarregando cycles it through one, two
     * and three dots.
     */
    private String reticencias = ".";
    /**
     * Base for rebuilding a Play Store web URL from a market: link when no app handles that
     * scheme; the host and query of the market URI are appended to it.
     */
    private static final String URL_PLAY_STORE = "http://play.google.com/store/apps/";

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by any touch on the WebView and cleared after a Custom Tab is launched, so the URL
     * handler can tell links the user tapped from navigations the page makes by itself.
     */
    private boolean usuarioInteragiu = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketplace);
        inicializarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StyleUtil.configurarEstiloTabBar(false, this);
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks ends the self-reposting loop, which would otherwise keep
        // updating txtCarregando after the activity is gone.
        handler.removeCallbacks(updateTextRunnable);
        super.onDestroy();
    }

    private void inicializarView() {

        pbLoadingUrl = findViewById(R.id.pbLoadingUrl);

        StyleUtil.configurarEstiloTabBar(false, this);

        txtCarregando = findViewById(R.id.txtCarregando);
        txtCarregando.setVisibility(View.VISIBLE);

        clInicio = findViewById(R.id.clInicio);
        clInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        //ROTINA PARA CARREGAR O WEBVIEW
        wvMarketplace = findViewById(R.id.wvMarketplace);
        // Kept invisible until onPageFinished, so the user sees the progress bar and loading text
        // instead of a partly drawn page.
        wvMarketplace.setVisibility(View.INVISIBLE);

        wvMarketplace.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        usuarioInteragiu = true;
                        return false; // Retorna false para permitir o processamento adicional do evento
                    }

                }
        );

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load restarts the dot animation and hides the WebView again.
                if (!atualizandoCarregando) handler.post(updateTextRunnable);

                pbLoadingUrl.setVisibility(View.VISIBLE);
                txtCarregando.setVisibility(View.VISIBLE);
                wvMarketplace.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                atualizandoCarregando = false;
                handler.removeCallbacks(updateTextRunnable);
                // The swap only happens while the progress bar is shown, so repeated finish
                // callbacks for one load change nothing.
                if (pbLoadingUrl.getVisibility() == View.VISIBLE) {
                    pbLoadingUrl.setVisibility(View.GONE);
                    txtCarregando.setVisibility(View.GONE);
                    wvMarketplace.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ( Uri.parse(url).getScheme().equals("market") ){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        Activity host = (Activity) view.getContext();
                        host.startActivity(intent);
                        return true;
                    }catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);
                        view.loadUrl(URL_PLAY_STORE + uri.getHost() + "?" + uri.getQuery());
                        return false;
                    }
                }

                // The mailto link opens a compose app through ACTION_SENDTO and is consumed
                // whether or not such an app exists; a toast appears when none does.
                if(url.startsWith("mailto:")){
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                if(url.startsWith("tel:")){
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    if(url.startsWith("whatsapp://")) {
                        // The load is stopped first so the WebView does not try to open the
                        // whatsapp scheme itself. If no app handles it, the toast shows and
                        // the link is consumed here.
                        view.stopLoading();
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            MarketplaceActivity.this.startActivity(sendIntent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MarketplaceActivity.this, R.string.whatsapp_nao_encontrado, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        // Any other scheme, such as "fb:" or "intent:", that does not start with
                        // "http" is consumed here. An app opens it if one resolves. Otherwise a
                        // toast shows only when the user touched the page, so page-driven
                        // redirects to unknown schemes fail silently.
                        if(url.matches("^[a-zA-Z0-9]+:.*")  && !url.startsWith("http")) {
                            if (appInstalledOrNot(url)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            } else if (usuarioInteragiu) {
                                Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        // A tapped link to a URL other than the current one opens in a Custom Tab.
                        // The touch flag then resets, so later automatic navigations stay in the
                        // WebView.
                        if (usuarioInteragiu && !view.getUrl().equals(url)) {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl(MarketplaceActivity.this, Uri.parse(url));
                            usuarioInteragiu = false;
                            return true;
                        }
                    }
                }

                // Remaining URLs load in this WebView without the App-Key header; only the initial
                // load sends it.
                view.loadUrl(url);
                return false;
            }

        };
        wvMarketplace.setWebViewClient(webViewClient);
        wvMarketplace.setWebChromeClient(new WebChromeClient());
        // DOM storage and JavaScript are enabled for the marketplace page; the wide viewport with
        // overview mode fits the page width to the screen.
        wvMarketplace.getSettings().setDomStorageEnabled(true);
        wvMarketplace.getSettings().setJavaScriptEnabled(true);
        wvMarketplace.getSettings().setBuiltInZoomControls(false);
        wvMarketplace.getSettings().setDisplayZoomControls(false);
        wvMarketplace.getSettings().setLoadWithOverviewMode(true);
        wvMarketplace.getSettings().setUseWideViewPort(true);

        headerMap = new HashMap<>();
        // The app key is trimmed before being sent as the App-Key request header.
        headerMap.put("App-Key", Util.getAppKey(this).trim());

        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(this);
        if (!Util.ehVazio(clienteSetup.getUrlMarketplace())) {
            pbLoadingUrl.setVisibility(View.VISIBLE);
            wvMarketplace.loadUrl(clienteSetup.getUrlMarketplace(), headerMap);
            // Starting the animation here means the loading text moves even before onPageStarted
            // is first called.
            if (!atualizandoCarregando) handler.post(updateTextRunnable);
        } else {
            finish(); //Se a URL não existe, volta
        }

    }

    /**
     * Reports whether any activity resolves a VIEW intent for the URL, so startActivity is only
     * called when something can handle it.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(packageManager) != null;
    }


    /**
     * Cycles the suffix from one dot to two to three and back to one; any other length also resets
     * to one dot. The suffix is then appended to R.string.carregando.
     */
    private void atualizarTextoCarregando() {
        if (reticencias.length() == 1) {
            reticencias = "..";
        } else if (reticencias.length() == 2) {
            reticencias = "...";
        } else {
            reticencias = ".";
        }

        String carregandoString = getResources().getString(R.string.carregando);
        String novoTexto = carregandoString + reticencias;
        txtCarregando.setText(novoTexto);
    }

    /**
     * This runs on the main looper and reposts itself every 500 ms until onPageFinished or
     * onDestroy removes it.
     */
    private Runnable updateTextRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set on every run, so a page start arriving while the loop is active will
            // not post a second copy.
            atualizandoCarregando = true;
            atualizarTextoCarregando();
           handler.postDelayed(this, 500); // Atualiza a cada 500 milissegundos
        }
    };

}
