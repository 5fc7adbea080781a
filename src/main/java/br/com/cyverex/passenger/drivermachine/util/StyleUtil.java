/*
 * Theme colour helpers for views. Colours are read from theme attributes, and fixed colour
 * resources are used when a lookup throws. Several methods compare the theme colour with white and
 * switch text or icons to black when the contrast ratio is below 1.75. This keeps light theme
 * colours readable under white content. Other helpers tint drawables, convert dp to pixels and
 * style the two-tab bar.
 */
package br.com.cyverex.passenger.drivermachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.cyverex.passenger.drivermachine.R;

public class StyleUtil {
    /**
     * Resolves the themeColorAccent attribute to a colour resource and then to a colour; any
     * throwable during lookup returns amarelo_theme_color_primary instead.
     */
    public static int getThemeColorPrimary(@Nullable Context context) {
        try {
            int colorPrimary = Util.getAttributeColor(context, R.attr.themeColorAccent);
            return ContextCompat.getColor(context, colorPrimary);
        } catch (Throwable e) {
            return ContextCompat.getColor(context, R.color.amarelo_theme_color_primary);
        }
    }

    /**
     * Falls back to light_theme_btn_font_color whenever the btnFontColor attribute cannot be
     * resolved.
     */
    public static int getBtnFontColor(@Nullable Context context, int defaultColor) {
        try {
            int btnFontColor = Util.getAttributeColor(context, R.attr.btnFontColor);
            return ContextCompat.getColor(context, btnFontColor);
        } catch (Throwable E) {
            return ContextCompat.getColor(context, R.color.light_theme_btn_font_color);
        }
    }

    public static int getTitleFontColor(@Nullable Context context, int defaultColor) {
        try {
            int titleFontColor = Util.getAttributeColor(context, R.attr.titleTextColor);
            return ContextCompat.getColor(context, titleFontColor);
        } catch (Throwable E) {
            return ContextCompat.getColor(context, R.color.light_theme_font_title_color);
        }
    }

    public static Drawable getThemeColoredDrawable(@Nullable Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // The tint is applied only on SDK 21 and lower; newer versions get the drawable as loaded.
        if(drawable != null && android.os.Build.VERSION.SDK_INT <= 21) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, StyleUtil.getThemeColorPrimary(context));
        }

        return drawable;
    }

    public static void drawThemeColoredButton(@Nullable Context context, @Nullable Button button) {
        if(button != null) {
            // The contrast ratio runs from 1 to 21; a pure white theme colour gives 1.0, which is
            // below 1.75, so the text turns black.
            double contrastModifier = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(context), Color.WHITE);
            boolean preciseCorrection = contrastModifier < 1.75;
            if(preciseCorrection) button.setTextColor(Color.BLACK);
            // The ripple background is applied whatever the contrast result was.
            button.setBackground(getThemeColoredDrawable(context, R.drawable.ripple_btn));
        }
    }

    public static float convertDpToPx(Context context, int dp) {
        // Scales by the display density, so 8 dp becomes 16 px on a density of 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static void corrigirContrasteTexto(@Nullable Context context, @NonNull TextView textView) {

        // Without a context the view is left as it is.
        if(context == null) return;

        double contrastModifier = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(context), Color.WHITE);
        boolean preciseCorrection = contrastModifier < 1.75;
        if(preciseCorrection) {
            textView.setTextColor(Color.BLACK);
        }
    }

    public static void corrigirContrasteView(@Nullable Context context, @NonNull View view) {

        if(context == null) return;

        double contrastModifier = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(context), Color.WHITE);
        boolean preciseCorrection = contrastModifier < 1.75;
        if(preciseCorrection) {
            // Button is tested before TextView because Button is a TextView subclass; in the
            // reverse order a button would get a plain black colour instead of the selector.
            if(view instanceof ImageView){
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
                ((ImageView) view).setImageTintList(colorStateList);
            }else
            if(view instanceof Button){
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
                ((Button) view).setTextColor(colorStateList);
            }else
            if(view instanceof TextView){
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
    }

    public static void corrigirContrasteTextoButton(@Nullable Context context, @NonNull Button button) {

        if(context == null) return;

        double contrastModifier = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(context), Color.WHITE);
        boolean preciseCorrection = contrastModifier < 1.75;
        if(preciseCorrection) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.black_color_selector);
            button.setTextColor(colorStateList);
        }
    }

    /**
     * The activity layout must contain the txtInicio, imgInicio, txtPromocoes and imgPromocoes
     * views. Resources.getFont requires API 26.
     */
    public static void configurarEstiloTabBar(boolean isInicio, Activity activity) {
        TextView txtSelecionado;
        TextView txtNaoSelecionado;
        ImageView imgSelecionado;
        ImageView imgNaoSelecionado;

        // isInicio picks which tab pair is highlighted: the chosen one gets navyblue and the
        // semibold font, and the other gets the hint grey and the regular font.
        if(isInicio) {
            txtSelecionado = activity.findViewById(R.id.txtInicio);
            imgSelecionado = activity.findViewById(R.id.imgInicio);
            txtNaoSelecionado = activity.findViewById(R.id.txtPromocoes);
            imgNaoSelecionado = activity.findViewById(R.id.imgPromocoes);
        } else {
            txtSelecionado = activity.findViewById(R.id.txtPromocoes);
            imgSelecionado = activity.findViewById(R.id.imgPromocoes);
            txtNaoSelecionado = activity.findViewById(R.id.txtInicio);
            imgNaoSelecionado = activity.findViewById(R.id.imgInicio);
        }

        imgSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.navyblue));
        txtSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.navyblue));
        txtSelecionado.setTypeface(activity.getResources().getFont(R.font.source_sans_pro_semibold));

        imgNaoSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
        txtNaoSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
        txtNaoSelecionado.setTypeface(activity.getResources().getFont(R.font.source_sans_pro));
    }
}
