/*
 * Base activity for the app's screens; it handles theming, connectivity display, lifecycle logging
 * and forced logout. onCreate loads ClienteSetupObj, applies its color theme and records that
 * color in corAtual. onResume compares corAtual with the current setting and restarts the activity
 * when they differ. A NetworkStateReceiver registered in onCreate feeds
 * networkStatusChangeCallback, which updates the offline banner and status bar. The static fields
 * lastActivity, resumedfromOtherActivity and isBackground are shared by every subclass instance,
 * so they describe the app as a whole rather than one screen.
 */
package br.com.cyverex.passenger.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.cyverex.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ConnectivityObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements
        INetworkStatusChangeReceiver {
    protected boolean isPaused = false;
    protected Handler handler;
    /**
     * Color the theme was built from in onCreate; onResume compares it with the stored setting to
     * detect a change.
     */
    String corAtual = null;
    private ClienteSetupObj clienteSetupObj;
    private boolean mDestroyed;
    protected ConnectivityObj connObj;
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last activity to reach onResume, of any subclass; used only to derive
     * resumedfromOtherActivity.
     */
    private static Activity lastActivity;
    protected static boolean resumedfromOtherActivity;
    protected static boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When required splits are missing, this call disables the app and returns true; the early
        // return skips all setup, so handler and clienteSetupObj stay null in that case.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            // Skip rest of initialization.
            return;
        }
        super.onCreate(savedInstanceState);
        clienteSetupObj = ClienteSetupObj.carregar(this);
        // The theme is set here, before subclasses call setContentView after super.onCreate, so
        // the views they inflate pick up the configured color.
        setTheme(clienteSetupObj.getCorAppTheme(this));
        corAtual = clienteSetupObj.getCorApp();
        handler = new Handler();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, filter);
        // Firebase Analytics
        mFirebaseAnalytics = ((CustomApplication) this.getApplication()).getDefaultFirebaseAnalyticsInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
        isBackground = true;
        isPaused = true;
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onPause()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        isPaused = false;
        isBackground = false;
        // True only when a different instance was the last to resume. For example, if A resumes
        // and then B resumes, B sees true; if A is paused and resumed with nothing in between, A
        // sees false.
        resumedfromOtherActivity = lastActivity != null && lastActivity != this;
        lastActivity = this;
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            LogCorrida.getInstance().registrarMensagem(this, getClass().getSimpleName() + " - onResume()");
        }
        if (clienteSetupObj == null) {
            clienteSetupObj = ClienteSetupObj.carregar(this);
        }
        connObj = ConnectivityObj.getInstance(this, true);

        ImageView imgNavbar = (ImageView) findViewById(R.id.imgNavbar);

        // The flag is cleared before the message is shown, so another pass through this branch on
        // the same object does not repeat the logout.
        if (clienteSetupObj.isForceLogout()) {
            clienteSetupObj.setForceLogout(false);
            logout(clienteSetupObj.getMessageLogout());
        }

        String uid = Util.getAppKey(this);
        int i = uid.indexOf("-");
        if (i < 0) {
            i = uid.length();
        }
        // Drops the first two characters of the app key and anything from the first dash onward.
        // For example, "ab1234-xyz" has its dash at index 6, giving substring(2, 6) = "1234".
        CrashUtil.setString("Screen", uid.substring(2, i) + " - " + getClass().getSimpleName());
        if (corAtual != null) {
            // If the stored color changed while this screen was away, the activity is recreated
            // without animation so the new instance's onCreate applies the new theme.
            if (!corAtual.equalsIgnoreCase(clienteSetupObj.getCorApp())) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Reports the flag set at the start of onDestroy, so callbacks that arrive during or after
     * destruction can bail out.
     */
    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    protected void logout() {
        final Context ctx = this;
        // Posting defers doLogout until the current main-thread work finishes; the handler was
        // created on the main thread in onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClienteSetupObj.doLogout(ctx);
            }
        });
    }


    protected void logout(String msg) {
        final Context ctx = this;
        // The logout waits until the user dismisses the warning, then runs through the handler
        // like the no-argument version.
        Util.showMessageAviso(this, msg, new ICallback() {
            @Override
            public void callback(String msg, Serializable obj) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClienteSetupObj.doLogout(ctx);
                    }
                });
            }
        });
    }

    @Override
    public void networkStatusChangeCallback(final Boolean isConnected) {
        // Screens without the banner return null here, and the update is skipped.
        final TextView txtSemInternet = findViewById(R.id.txtSemInternet);
        if (!isDestroyed() && !isFinishing() && txtSemInternet != null) {
            // Receivers can fire at any point in the lifecycle, so the UI change is posted and
            // guarded against destroyed or finishing activities.
            handler.post(() -> {
                txtSemInternet.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                if (isConnected) {
                    ManagerUtil.setStatusBarColorida(BaseFragmentActivity.this);
                } else {
                    ManagerUtil.setStatusBarVermelha(BaseFragmentActivity.this);
                }
            });
        }
    }

    /**
     * Returns the shared static flag, which is true after any subclass pauses and false after any
     * resumes.
     */
    public boolean isBackground() {
        return isBackground;
    }
}
