/*
 * Shows one image full screen: the URL from the INTENT_URL_IMAGEM extra is loaded with Glide into
 * a CustomTarget that sets the ImageView, and the back button closes the screen with a fade
 * animation.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class VerFotoActivity extends BaseFragmentActivity {
    public static final String INTENT_URL_IMAGEM = "intent_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        setContentView(R.layout.ver_foto);

        ImageView imgFoto = findViewById(R.id.imgFoto);
        ImageButton btnVoltar = findViewById(R.id.btnVoltar);

        // If the extra is missing, load receives null and Glide treats it as a failed load.
        Glide
            .with(this)
            .asDrawable()
            .load(getIntent().getStringExtra(INTENT_URL_IMAGEM))
            .into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imgFoto.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    imgFoto.setImageDrawable(ContextCompat.getDrawable(VerFotoActivity.this, R.drawable.ic_user_novo));
                }
            });

        btnVoltar.setOnClickListener(view -> {
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        });
    }
}
