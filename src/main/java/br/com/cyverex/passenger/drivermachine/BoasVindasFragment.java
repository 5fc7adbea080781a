/*
 * Welcome dialog fragment that shows the app's name and launcher icon and a button that moves the
 * login flow forward. The layout is inflated in onCreateView, and onViewCreated binds the views.
 * It then picks black or white text from the contrast of the theme's primary color. It also wires
 * the start button and calls atualizarView to fill the name and icon.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

public class BoasVindasFragment extends DialogFragment {
    private ConstraintLayout clComecar;
    private TextView txtNomeCentral;
    private TextView txtBemVindo;
    private TextView txtMensagemBoasVindas;
    private ImageView imgCentral;
    private Context ctx;

    public static BoasVindasFragment newInstance() {
        return new BoasVindasFragment();
    }

    public BoasVindasFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_boas_vindas, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clComecar = view.findViewById(R.id.layComecar);
        imgCentral = view.findViewById(R.id.imgCentral);
        txtNomeCentral = view.findViewById(R.id.txtNomeCentral);
        txtBemVindo = view.findViewById(R.id.txtBemVindo);
        txtMensagemBoasVindas = view.findViewById(R.id.txtMensagemBoasVindas);

        ctx = getContext();
        // Without a context the views stay bound but no colors, listener or content are applied.
        if (ctx == null) {
            return;
        }

        // A contrast ratio against white below 1.75 marks the primary color as light, so dark text
        // is used. Pure white gives 1.0 and yields black text; pure black gives 21 and yields
        // white text.
        boolean colorCampoClaro = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(ctx), Color.WHITE) < 1.75;

        if (colorCampoClaro) {
            txtNomeCentral.setTextColor(Color.BLACK);
            txtBemVindo.setTextColor(Color.BLACK);
            txtMensagemBoasVindas.setTextColor(Color.BLACK);
        } else {
            txtNomeCentral.setTextColor(Color.WHITE);
            txtBemVindo.setTextColor(Color.WHITE);
            txtMensagemBoasVindas.setTextColor(Color.WHITE);
        }

        clComecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap advances only when the host is LoginActivity; under any other activity
                // it does nothing.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).avancarTelaLogin();
                }
            }
        });

        atualizarView();
    }

    /**
     * This relies on the views bound in onViewCreated, so it must run after that point.
     */
    public void atualizarView() {
        super.onResume();
        txtNomeCentral.setText(R.string.app_name);
        imgCentral.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    }
}
