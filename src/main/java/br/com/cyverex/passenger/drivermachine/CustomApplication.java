/*
 * Application class that runs process-wide setup once, at application creation. It starts crash
 * reporting and deletes a set of map data files once per install, guarded by a preference flag. It
 * then recreates the notification channels, creates the activity tracker and initializes Maps with
 * the legacy renderer. Activities reach it by casting getApplication(), as BaseFragmentActivity
 * does to get the shared FirebaseAnalytics instance.
 */
package br.com.cyverex.passenger.drivermachine;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.CustomActivityManager;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends MultiDexApplication implements OnMapsSdkInitializedCallback {
    private static final boolean DRY_RUN = BuildConfig.DEBUG;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final int GA_DISPATCH_PERIOD = 30;
    private CustomActivityManager activityManager;
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        //Firebase Crashlytics Log
        CrashUtil.initCrashlytics(this);

        //        Tentando evitar crash do Google
        try {
            // The "fixed" key makes the cleanup run only on the first launch that lacks it; later
            // launches skip the file deletion entirely.
            SharedPreferences sp = getSharedPreferences("google_bug_20200423", MODE_PRIVATE);
            if (!sp.contains("fixed")) {
                File f = new File(this.getFilesDir(), "ZoomTables.data");
                File f1 = new File(this.getFilesDir(), "SavedClientParameters.data.cs");
                File f2 = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data." + this.getBaseContext().getPackageName());
                File f3 = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + this.getBaseContext().getPackageName());
                // File.delete returns false rather than throwing when a file is absent, so missing
                // files don't stop the flag from being written.
                f.delete();
                f1.delete();
                f2.delete();
                f3.delete();
                sp.edit().putBoolean("fixed", true).apply();
            }
        } catch (Throwable th){
            CrashUtil.logException(th);
        }

        // Channels are created before any component can post a notification that refers to them.
        createNotificationChannel();
        this.activityManager = new CustomActivityManager(this);

        /**
         * Google Maps
         * Explicitly requests the legacy map renderer.
         */
        MapsInitializer.initialize(getApplicationContext(),MapsInitializer.Renderer.LEGACY, this);
    }

    private void createNotificationChannel() {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The old channel ID is removed when present, so it no longer appears in system
            // settings.
            NotificationChannel channelRemover = notificationManager.getNotificationChannel("TXM_NOTIFICATION_CHANNEL_ID");
            if (channelRemover != null) {
                notificationManager.deleteNotificationChannel("TXM_NOTIFICATION_CHANNEL_ID");
            }
            List<NotificationChannel> l = new ArrayList<>();
            // Two high-importance channels and one default-importance channel are created in a
            // single batch. Recreating an existing ID updates its name and description, but the
            // system keeps importance as first created.
            NotificationChannel channelHighImportanceCorridaProgramada = createNotificationChannel(getApplicationContext().getString(R.string.notificacoesProgramadas), getApplicationContext().getString(R.string.notificacoes_gerais_desc), "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID", NotificationManager.IMPORTANCE_HIGH, true);
            l.add(channelHighImportanceCorridaProgramada);

            NotificationChannel channelHighImportance = createNotificationChannel(getApplicationContext().getString(R.string.notificacoes_gerais), getApplicationContext().getString(R.string.notificacoes_gerais_desc), "MCH_NOTIFICATION_CHANNEL_ID", NotificationManager.IMPORTANCE_HIGH, false);
            l.add(channelHighImportance);

            NotificationChannel channelSolicitacaoAtiva = createNotificationChannel(getApplicationContext().getString(R.string.notificacao_status), getApplicationContext().getString(R.string.notificacao_status_desc), "MCH_SOLICITACAO_STATUS_CHANNEL_ID", NotificationManager.IMPORTANCE_DEFAULT, true);
            l.add(channelSolicitacaoAtiva);

            notificationManager.createNotificationChannels(l);
        }
    }

    /**
     * Each channel hides the launcher badge, turns on lights and shows only private content on the
     * lock screen; vibration is set per channel.
     */
    private NotificationChannel createNotificationChannel(String channelName, String channelDescription, String channelId, int importance, boolean enableVibration) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(false);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.enableVibration(enableVibration);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return channel;
    }

    /**
     * Synchronized lazy init, so concurrent callers share one instance created on first use.
     */
    synchronized public FirebaseAnalytics getDefaultFirebaseAnalyticsInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Returns null before onCreate has created the tracker.
     */
    public Activity getActiveActivity() {
        if (this.activityManager != null) {
            return this.activityManager.getActiveActivity();
        }
        return null;
    }

    /**
     * Only logs which renderer the Maps SDK ended up using.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }



}
