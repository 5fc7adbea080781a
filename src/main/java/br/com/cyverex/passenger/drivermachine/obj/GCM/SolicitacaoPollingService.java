/*
 * Foreground service that keeps polling ride details while a passenger request is being tracked.
 * onCreate posts an ongoing, silent notification that shows the stored request's status message.
 * run loops until stop is set. On each pass it gets a new executor from the factory, calls it,
 * rereads the stored status and sleeps for the interval the executor reports. updateNotification
 * replaces that notification under the same id.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class SolicitacaoPollingService extends PollingService {

    /**
     * Local binder, so clients bound in the same process can reach this service instance through
     * getService.
     */
    public class SolicitacaoPollingBinder extends Binder {
        SolicitacaoPollingService getService() {
            return SolicitacaoPollingService.this;
        }
    }

    private final IBinder mBinder = new SolicitacaoPollingBinder();

    /**
     * The same id is passed to startForeground and to later notify calls, so updates replace the
     * foreground notification instead of adding a second one.
     */
    public static final int POLLING_SERVICE_ID = 204;

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);

        // Stays null when no request or status is stored, which gives a notification with no text.
        String msg = null;
        if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null)
            msg = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();

        ManagerUtil.prepararSomHorn(this);
        startForeground(POLLING_SERVICE_ID, createNotification(msg, false, false));
    }

    @Override
    public void run() {
        long contadorSemAtualizar = 0;

        while(!stop) {
            try {

                ServiceExecutor service = FactoryPollingService.getInstance().getService(this);
                // Example: while the status stays NAO_ATENDIDO, passes with counter 0 to 3 call
                // execute, and from the fifth pass on the loop only sleeps. When the status
                // changes, that pass calls execute once more if the counter was above 0, and then
                // resets the counter to 0.
                if(contadorSemAtualizar < 4 && service != null){
                    service.execute();
                }

                SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
                String status = null;
                if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null)
                    status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();

                // enquanto o status for não-atendido, conta as consultas e deixa de atualizar após 4 tentativas.
                if(StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status))
                    contadorSemAtualizar++;
                else{
                    if(contadorSemAtualizar > 0 && service != null){
                        //solicita uma assertividade
                        service.execute();
                    }
                    contadorSemAtualizar = 0;
                }


                try{
                    // Sleeps for the executor's interval, 10000 ms by default. If this throws,
                    // only a 10 ms pause follows, so the loop comes round again almost at once.
                    Thread.sleep(service.getTimeWaitingNextPolling());
                }catch(Throwable t){
                    CrashUtil.logException(t);
                    Thread.sleep(10);
                }

            } catch(Throwable t) {
                CrashUtil.logException(t);
                // An error ends the loop only when keepRunning is false. Otherwise the next pass
                // starts without any extra delay.
                if (!keepRunning) {
                    stop = true;
                }

            }
        }
        t=null;
    }


    /**
     * Builds the ongoing status notification. Tapping it opens MainPassageiroActivity in a cleared
     * new task with the CHAMAR_LOGIN extra set. The small icon follows the variant checks, and the
     * executive-car check wins over the moto-taxi check.
     */
    private Notification createNotification(String contentText, boolean ativaNotificacaoSweetAlert, boolean emiteSomAlerta){
        Intent notificationIntent = new Intent(this, MainPassageiroActivity.class);
        notificationIntent.putExtra(MessageController.CHAMAR_LOGIN, true);
        notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int icon = R.drawable.ic_taxi_white_24;
        if (Util.isTaxiExecutivo(this)){
            icon = R.drawable.ic_carro_white_24;
        }else  if (Util.isMotoTaxi(this)){
            icon = R.drawable.ic_moto_machine_white_24;
        }


        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "MCH_SOLICITACAO_STATUS_CHANNEL_ID")
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentText(contentText)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setOngoing(true);
        // Alert mode makes the notification audible, adds the bundled horn sound only when
        // emiteSomAlerta is set, and applies a custom vibration pattern. Otherwise the
        // notification is posted silently.
        if(ativaNotificacaoSweetAlert){
            notBuilder.setSilent(false);
            if(emiteSomAlerta)
                notBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.horn));
            notBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            notBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }else
            notBuilder.setSilent(true);


        return notBuilder.build();
    }

    /**
     * Rebuilds the notification and reposts it under POLLING_SERVICE_ID, which replaces the text
     * and alert settings of the current foreground notification.
     */
    public void updateNotification(String contentText, boolean ativaNotificacaoSweetAlert, boolean emiteSomAlerta) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification notification = createNotification(contentText, ativaNotificacaoSweetAlert, emiteSomAlerta);
        notificationManager.notify(POLLING_SERVICE_ID, notification);
    }

}
