/*
 * Handles a push message delivered as an Intent through JobIntentService work queued by
 * enqueueWork. onHandleIntent copies the short-keyed extras into a PushPayloadObj. Unless the
 * push's expiration has passed, pushes accepted by GCMConstants.isMensagemNova go to the
 * MessageController singleton, and all others become a system notification built by
 * sendNotification. Intents without extras are ignored, and every other handled push is also
 * reported through CrashUtil as a logged exception.
 */
package br.com.cyverex.passenger.drivermachine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import br.com.cyverex.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.cyverex.passenger.drivermachine.passageiro.AutorizacaoActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class GCMIntentService extends JobIntentService {

    private static int JOB_ID = 150801;
    private NotificationManager mNotificationManager;

    public GCMIntentService(){

    }

    public static void enqueueWork(Context context, Intent intent){
        enqueueWork(context, GCMIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Returning here skips the crash log as well as all notification work.
        if (extras == null)
            return;

        PushPayloadObj push = new PushPayloadObj();

        push.setDateTime(extras.getString("dt"));
        push.setId(extras.getString("id"));
        push.setLatitude(extras.getString("lat"));
        push.setLongitude(extras.getString("lng"));
        push.setRegistroCorrida(extras.getString("re"));
        push.setSolicitacaoId(extras.getString("sid"));
        push.setStatus(extras.getString("st"));
        push.setTicketStatus(extras.getString("stk"));
        push.setTipoEvento(extras.getString("tp"));
        push.setTipoFinalizacao(extras.getString("tf"));
        push.setDistanceKm(extras.getString("dkm"));
        push.setPushExpirationDate(extras.getString("expiration"));
        push.setMessage(extras.getString("message"));

        // Absent keys leave the matching field null, since Bundle.getString returns null for a
        // missing key.
        push.setTipoPush(extras.getString("pid"));
        push.setCid(extras.getString("cid"));

        push.setUltimoSequencial(extras.getString("sq"));
        push.setMensagemNaoLidas(extras.getString("nl"));

        // Expired pushes are dropped without any notification; only the crash log below still runs
        // for them.
        if (!Util.pushIsExpired(push.getPushExpirationDate())){

            if (GCMConstants.isMensagemNova(push)){
                MessageController.getInstance(this).notificationFromGCMArrived(this, push);
            }else {
                // The default "" keeps the notification text non-null when the message key is
                // absent.
                sendNotification(extras.getString("message", ""), push.getPushType());
            }
        }

        CrashUtil.logException(new Exception("Push sendo tratado por método deprecado."));
    }


    /**
     * Returns a one-element array holding the sender id string resource.
     */
    public String[] getSenderIds(Context ctx) {
        String[] mSenderIDs = {ctx.getResources().getString(R.string.gcm_gaudium_id)};

        return mSenderIDs;
    }

    private void sendNotification(String msg, String tipoPush) {
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        Intent intent;

        // Authorization pushes open AutorizacaoActivity; new-message pushes and every other type
        // open MainPassageiroActivity.
        if (GCMConstants.PUSH_TYPE_AUTORIZACAO.equals(tipoPush))
            intent = new Intent(this, AutorizacaoActivity.class);
        else if (GCMConstants.PUSH_TYPE_MENSAGEM_NOVA.equals(tipoPush))
            intent = new Intent(this, MainPassageiroActivity.class);
        else {
            intent = new Intent(this, MainPassageiroActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) ;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire once, combined with whatever immutability
        // flag ManagerUtil.getSafeImmutableFlag returns.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | ManagerUtil.getSafeImmutableFlag());

        int idIcon = R.drawable.ic_taxi_white_24;

        // The small icon defaults to the taxi glyph and switches to the car or motorcycle glyph by
        // app variant, checked in that order.
        if (Util.isTaxiExecutivo(this)){
            idIcon = R.drawable.ic_carro_white_24;
        } else if (Util.isMotoTaxi(this)){
            idIcon = R.drawable.ic_moto_machine_white_24;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "MCH_NOTIFICATION_CHANNEL_ID")
                        .setSmallIcon(idIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setSound(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.clicker))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);

        // The fixed notification id 1 means each new notification from this service replaces the
        // previous one.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
