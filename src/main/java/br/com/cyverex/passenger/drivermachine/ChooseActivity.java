/*
 * Entry activity that routes startup: it opens the screenshot screen when the intent asks for it,
 * and otherwise stops on a warning when offline. When online, it refreshes the push token if the
 * stored FCM config version differs from the installed version code, then hands off to
 * SplashActivity. In every branch this activity finishes itself, either at once or after the
 * warning is dismissed.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.screengrab.ScreengrabActivity;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity extends BaseFragmentActivity {
    public static final String INTENT_ABRIR_SCREENGRAB = "INTENT_ABRIR_SCREENGRAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose);

        Intent intent = getIntent();
        // This flag takes priority over the connectivity check and all later startup steps.
        boolean abrirScreengrab = intent.getBooleanExtra(INTENT_ABRIR_SCREENGRAB, false);
        if (abrirScreengrab) {
            Intent intentScreengrab = new Intent(this, ScreengrabActivity.class);
            startActivity(intentScreengrab);
            finish();
            return;
        }

        if (!ManagerUtil.isDeviceOnline(this)) {
            // When offline the activity closes once the user acknowledges the message and never
            // reaches the splash screen.
            Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
                @Override
                public void callback(String msg, Serializable obj) {
                    finish();
                }
            });
        } else {
            FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
            int version = fcmConfigObj.getVersion();
            int appVersionCode = ManagerUtil.getAppVersionCode(this);
            // A version of 0 or less means nothing is stored, so no refresh happens. For example,
            // a stored 970 against an installed 981 triggers a refresh, while 981 against 981 does
            // not.
            if (version > 0 && version != appVersionCode) {
                ManagerUtil.refreshPushToken(this);
            }
            Intent i;
            i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();

        }
    }

    /**
     * Hides the navbar message header and menu button and sets the title to the app name.
     */
    private void inicializarView() {
        TextView txtNomeCentral = findViewById(R.id.txtNavBarNomeCentral);
        txtNomeCentral.setText(R.string.app_name);
        View layNavbar = findViewById(R.id.layHeaderMensagem);
        layNavbar.setVisibility(View.GONE);
        ImageButton imgHeaderMenu = findViewById(R.id.imgHeaderMenu);
        imgHeaderMenu.setVisibility(View.GONE);
    }
}
