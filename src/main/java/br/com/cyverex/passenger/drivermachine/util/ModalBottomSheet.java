/*
 * Builds and shows Material bottom-sheet dialogs from fixed layouts: a generic message with two
 * buttons, a success notice, a Facebook-login prompt and a ride-category detail card. The short
 * show and showAvisoFacebook overloads fill in defaults and pass everything to the long variant of
 * the same name, which looks up views by id, fills or hides them, and wires the buttons. Every
 * button listener runs its optional callback and then dismisses the dialog, so a dismiss listener
 * fires after the callback. The methods that return a BottomSheetDialog return it already shown,
 * so the caller can dismiss it later.
 */
package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ModalBottomSheet {
    public static void show(Context context, String titulo, String descricao) {
            // Defaults: the positive button is visible with the R.string.ok label, the negative
            // button is gone, the dialog is cancellable and there is no dismiss listener.
            show(context, titulo, descricao, null, View.VISIBLE, View.GONE, null,
                    null, null, null, true, null);
    }

    public static void show(Context context, String titulo, String descricao, boolean cancelavel, DialogInterface.OnDismissListener listener) {
        show(context, titulo, descricao, null, View.VISIBLE, View.GONE, null,
                null, null, null, cancelavel, listener);
    }

    public static void show(Context context, String titulo, String descricao,
                            int visiAcaoPositiva, int visiAcaoNegativa, IBasicCallback acaoPositiva,
                            IBasicCallback acaoNegativa) {
        show(context, titulo, descricao, null, visiAcaoPositiva, visiAcaoNegativa, null, acaoPositiva,
                null, acaoNegativa, true, null);
    }

    public static void show(Context context, String titulo, String descricao,
                               int visiAcaoPositiva, int visiAcaoNegativa, String tituloAcaoPositiva, IBasicCallback acaoPositiva,
                            String tituloAcaoNegativa, IBasicCallback acaoNegativa) {
            show(context, titulo, descricao, null, visiAcaoPositiva, visiAcaoNegativa, tituloAcaoPositiva, acaoPositiva,
                    tituloAcaoNegativa, acaoNegativa, true, null);
    }

    /**
     * Every lookup below expects the id in R.layout.bottom_sheet_modal; an id missing from the
     * layout makes findViewById return null and the later setText or setVisibility throw.
     * Visibility arguments take View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public static BottomSheetDialog show(Context context, String titulo, String descricao, String nota,
                                      int visiAcaoPositiva, int visiAcaoNegativa, String tituloAcaoPositiva, IBasicCallback acaoPositiva,
                                      String tituloAcaoNegativa, IBasicCallback acaoNegativa, boolean cancelavel,
                                      DialogInterface.OnDismissListener listener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_modal);
        TextView txtTitulo = bottomSheetDialog.findViewById(R.id.txtBottomSheetTitle);
        TextView txtDescricao = bottomSheetDialog.findViewById(R.id.txtBottomSheetDescricao);
        TextView txtNota = bottomSheetDialog.findViewById(R.id.txtBottomSheetNota);
        Button btnAcaoPositiva = bottomSheetDialog.findViewById(R.id.btnAcaoPositiva);
        Button btnAcaoNegativa = bottomSheetDialog.findViewById(R.id.btnAcaoNegativa);

        // Only the positive button goes through this contrast call; the negative button keeps its
        // layout styling.
        StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva);

        // A null title keeps whatever text the layout defines, while an empty string replaces it
        // with empty text.
        if(titulo != null) txtTitulo.setText(titulo);
        // The description is parsed as legacy-mode HTML, so tags such as <b> or <br> are rendered.
        // When Util.ehVazio reports it empty, the view is hidden instead.
        if(!Util.ehVazio(descricao)) {
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            txtDescricao.setVisibility(View.GONE);
            // This cast requires the title's parent to be a ConstraintLayout. The margin is
            // changed on the params object before show(), so the first layout pass spaces the
            // title from the buttons without the hidden description.
            ConstraintLayout.LayoutParams params =
                    ((ConstraintLayout.LayoutParams) txtTitulo.getLayoutParams());
            params.bottomMargin = (int) context.getResources().getDimension(R.dimen.dimen_24dp);
        }

        // The note is made visible only when it has text; otherwise it keeps the visibility set in
        // the layout.
        if(!Util.ehVazio(nota)) {
            txtNota.setVisibility(View.VISIBLE);
            txtNota.setText(nota);
        }

        // A null or empty label falls back to R.string.ok; the negative button below falls back to
        // R.string.nao.
        if(!Util.ehVazio(tituloAcaoPositiva)) {
            btnAcaoPositiva.setText(tituloAcaoPositiva);
        } else {
            btnAcaoPositiva.setText(R.string.ok);
        }
        btnAcaoPositiva.setVisibility(visiAcaoPositiva);
        // The callback runs before dismiss(), so any dismiss listener sees the effects of the
        // button action.
        btnAcaoPositiva.setOnClickListener(view -> {
            if(acaoPositiva != null) acaoPositiva.callback();
            bottomSheetDialog.dismiss();
        });

        if(!Util.ehVazio(tituloAcaoNegativa)) {
            btnAcaoNegativa.setText(tituloAcaoNegativa);
        } else {
            btnAcaoNegativa.setText(R.string.nao);
        }

        btnAcaoNegativa.setVisibility(visiAcaoNegativa);
        btnAcaoNegativa.setOnClickListener(view -> {
            if(acaoNegativa != null) acaoNegativa.callback();
            bottomSheetDialog.dismiss();
        });

        // One flag controls both the back-button cancel and the touch-outside cancel.
        bottomSheetDialog.setCancelable(cancelavel);
        bottomSheetDialog.setCanceledOnTouchOutside(cancelavel);
        // The listener fires on every dismissal, including the dismiss() calls in the button
        // listeners above.
        if(listener != null) {
            bottomSheetDialog.setOnDismissListener(listener);
        }
        bottomSheetDialog.show();

        return bottomSheetDialog;
    }

    /**
     * Cannot be cancelled by back or an outside touch, so the single button is the only way to
     * close it. Unlike show, the description has no margin adjustment when it is empty.
     */
    public static BottomSheetDialog showSucess(Context context, String titulo, String descricao, IBasicCallback acaoOk) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.modal_success);
        TextView txtTitulo = bottomSheetDialog.findViewById(R.id.txtBottomSheetTitle);
        TextView txtDescricao = bottomSheetDialog.findViewById(R.id.txtBottomSheetDescricao);
        Button btnAcaoPositiva = bottomSheetDialog.findViewById(R.id.btnAcaoPositiva);

        // A null title keeps the text from R.layout.modal_success.
        if (titulo != null) txtTitulo.setText(titulo);
        if (!Util.ehVazio(descricao)) {
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            txtDescricao.setVisibility(View.GONE);
        }

        btnAcaoPositiva.setOnClickListener(view -> {
            if (acaoOk != null) acaoOk.callback();
            bottomSheetDialog.dismiss();
        });
        StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva);

        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

    /**
     * Shows the Facebook and create-password options and lets the caller choose the cancel
     * button's visibility and callback. No dismiss listener is attached.
     */
    public static void showAvisoFacebook(Context context, String titulo, String descricao,
                                         String tituloFacebook, IBasicCallback clicarFacebook,
                                         String tituloCriarSenha, IBasicCallback clicarCriarSenha,
                                         int visibilidadeBotaoCancelar, IBasicCallback clicarCancelar,
                                         boolean cancelavel) {
        showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE,
                visibilidadeBotaoCancelar, tituloFacebook, clicarFacebook, tituloCriarSenha,
                clicarCriarSenha, cancelavel, clicarCancelar, null);
    }

    /**
     * All three options are visible, the dialog is cancellable and the cancel button only
     * dismisses.
     */
    public static void showAvisoFacebook(Context context, String titulo, String descricao,
                                         String tituloFacebook, IBasicCallback clicarFacebook,
                                         String tituloCriarSenha, IBasicCallback clicarCriarSenha) {
        showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE,
                View.VISIBLE, tituloFacebook, clicarFacebook, tituloCriarSenha,
                clicarCriarSenha, true, null, null);
    }

    /**
     * The Facebook option is the whole clFacebook container, which is clickable, with txtFacebook
     * as its label. The create-password and cancel buttons are plain Buttons.
     */
    public static BottomSheetDialog showAvisoFacebook(Context context, String titulo,
                                                      String descricao,
                                                      int visibilidadeBotaoFacebook,
                                                      int visibilidadeBotaoCriarSenha,
                                                      int visibilidadeBotaoCancelar,
                                                      String tituloFacebook,
                                                      IBasicCallback clicarFacebook,
                                                      String tituloCriarSenha,
                                                      IBasicCallback clicarCriarSenha,
                                                      boolean cancelavel, IBasicCallback clicarCancelar,
                                                       DialogInterface.OnDismissListener listener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.modal_aviso_facebook);
        TextView txtTitulo = bottomSheetDialog.findViewById(R.id.txtTituloLoginFacebook);
        TextView txtDescricao = bottomSheetDialog.findViewById(R.id.txtDescricaoLoginFacebook);
        TextView txtFacebook = bottomSheetDialog.findViewById(R.id.txtFacebook);
        Button btnCriarSenha = bottomSheetDialog.findViewById(R.id.btnCriarSenha);
        Button btnCancelar = bottomSheetDialog.findViewById(R.id.btnCancelar);
        ConstraintLayout clFacebook = bottomSheetDialog.findViewById(R.id.clFacebook);

        if(titulo != null) txtTitulo.setText(titulo);
        // Here the description is set as plain text, not HTML. An empty description is made
        // INVISIBLE, so it still takes up its space.
        if(!Util.ehVazio(descricao)) {
            txtDescricao.setText(descricao);
        } else {
            txtDescricao.setVisibility(View.INVISIBLE);
        }

        if(!Util.ehVazio(tituloCriarSenha)) {
            btnCriarSenha.setText(tituloCriarSenha);
        } else {
            btnCriarSenha.setVisibility(View.GONE);
        }
        // The button's final visibility is always the visibilidadeBotaoCriarSenha argument,
        // applied after the title branch above.
        btnCriarSenha.setVisibility(visibilidadeBotaoCriarSenha);
        btnCriarSenha.setOnClickListener(view -> {
            if(clicarCriarSenha != null) clicarCriarSenha.callback();
            bottomSheetDialog.dismiss();
        });
        StyleUtil.corrigirContrasteTextoButton(context, btnCriarSenha);

        // A null or empty label falls back to R.string.continuarFacebook.
        if(!Util.ehVazio(tituloFacebook)) {
            txtFacebook.setText(tituloFacebook);
        } else {
            txtFacebook.setText(R.string.continuarFacebook);
        }

        clFacebook.setVisibility(visibilidadeBotaoFacebook);
        clFacebook.setOnClickListener(view -> {
            if(clicarFacebook != null) clicarFacebook.callback();
            bottomSheetDialog.dismiss();
        });

        // The cancel button dismisses the dialog even when clicarCancelar is null.
        btnCancelar.setVisibility(visibilidadeBotaoCancelar);
        btnCancelar.setOnClickListener(view -> {
            if(clicarCancelar != null) clicarCancelar.callback();
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setCancelable(cancelavel);
        bottomSheetDialog.setCanceledOnTouchOutside(cancelavel);
        if(listener != null) {
            bottomSheetDialog.setOnDismissListener(listener);
        }
        bottomSheetDialog.show();

        return bottomSheetDialog;
    }

    /**
     * Shows a category's name, descriptions, optional price estimate, passenger limit and icon,
     * and returns the dialog after show(). Setup values are read fresh from ClienteSetupObj and
     * FormaPagamentoSetupObj on each call.
     */
    public static BottomSheetDialog showDetalhesCategoria(Context contexto, CategoriaObj categoria) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(contexto);
        bottomSheetDialog.setContentView(R.layout.detalhes_categoria);
        final ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(contexto);
        TextView txtNomeCategoria = bottomSheetDialog.findViewById(R.id.txtNomeCategoria);
        TextView txtDescricaoCategoria = bottomSheetDialog.findViewById(R.id.txtDescricaoCategoria);
        TextView txtDescricaoCategoriaLonga = bottomSheetDialog.findViewById(R.id.txtDescricaoCategoriaLonga);
        TextView txtValorSujeitoAlteracao = bottomSheetDialog.findViewById(R.id.txtValorSujeitoAlteracao);
        TextView txtEstimativaValorCategoria = bottomSheetDialog.findViewById(R.id.txtValorEstimativa);
        TextView txtMaximoPassageiros = bottomSheetDialog.findViewById(R.id.txtMaximoPassageiros);
        Button btnFechar = bottomSheetDialog.findViewById(R.id.btnFechar);
        ImageView imgCategoria = bottomSheetDialog.findViewById(R.id.imgCategoria);
        ConstraintLayout clMaximoPassageiros = bottomSheetDialog.findViewById(R.id.clMaximoPassageiros);

        txtNomeCategoria.setText(categoria.getNome());
        txtDescricaoCategoria.setText(categoria.getDescricao());
        // The long description is shown only when it has text; otherwise its view is removed from
        // the layout.
        if(Util.ehVazio(categoria.getDescricaoLonga())) {
            txtDescricaoCategoriaLonga.setVisibility(View.GONE);
        } else {
            txtDescricaoCategoriaLonga.setText(categoria.getDescricaoLonga());
            txtDescricaoCategoriaLonga.setVisibility(View.VISIBLE);
        }
        // The estimate uses the category's largest-discount value for the payment type stored in
        // the saved payment setup.
        if(clienteSetupObj.getExibir_estimativa_corrida()) {
            FormaPagamentoSetupObj formaPagamentoSetup = FormaPagamentoSetupObj.carregar(contexto);
            Float valorTotal = categoria.getValorEstimativaMaiorDesconto(formaPagamentoSetup
                    .getTipoPagamento().getTipo());
            // A null estimate leaves the estimate and notice views at their layout visibility.
            if(valorTotal != null) {
                txtEstimativaValorCategoria.setVisibility(View.VISIBLE);
                // The amount is formatted with the currency abbreviation from the client setup.
                txtEstimativaValorCategoria.setText(String.format(Util
                        .formatarMoeda(valorTotal.doubleValue(), clienteSetupObj.getSiglaMoeda())));
                // The "subject to change" notice appears only when the setup says the estimate is
                // not prefixed.
                if(!clienteSetupObj.getEstimativaPrefixada())
                    txtValorSujeitoAlteracao.setVisibility(View.VISIBLE);
            }
        }
        // The passenger limit is shown as text and its whole row is hidden when it is empty.
        if(!Util.ehVazio(categoria.getMaximoPassageiros())) {
            clMaximoPassageiros.setVisibility(View.VISIBLE);
            txtMaximoPassageiros.setText(categoria.getMaximoPassageiros());
        } else {
            clMaximoPassageiros.setVisibility(View.GONE);
        }
        btnFechar.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // The icon cache is keyed by the MD5 of the URL. A cached drawable is shown at once;
        // otherwise Glide loads the URL asynchronously.
        final String urlIcone = categoria.getUrlIcone();

        if(Util.ehVazio(urlIcone)) {
            imgCategoria.setVisibility(View.GONE);
        } else {
            final String md5Url = Util.md5(urlIcone);
            final BitmapDrawableCache cache = BitmapDrawableCache.getInstance(contexto);
            BitmapDrawable drawableCache = cache.getDrawable(md5Url);

            if(drawableCache != null) {
                imgCategoria.setImageDrawable(drawableCache);
            } else {
                Glide.with(contexto).asDrawable().load(Uri.parse(urlIcone)).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The result is applied and cached only while the dialog is still showing,
                        // so a load that finishes after dismissal changes nothing.
                        if(bottomSheetDialog.isShowing()) {
                            imgCategoria.setImageDrawable(resource);
                            // The drawable is saved only when no entry for this key is already in
                            // memory.
                            if(!cache.isDrawableEmMemoria(md5Url)) {
                                cache.salvarDrawable(md5Url, resource);
                            }
                        }
                    }

                    // Nothing is kept from the loaded resource beyond the ImageView and the cache,
                    // so a cleared load needs no cleanup.
                    @Override
                    public void onLoadCleared(Drawable placeholder) { }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure, while the dialog is still showing, the icon is hidden and
                        // any cached entry under this key is removed.
                        if(bottomSheetDialog.isShowing()) {
                            imgCategoria.setVisibility(View.GONE);
                            cache.apagarDrawable(md5Url);
                        }
                    }
                });
            }
        }

        bottomSheetDialog.show();

        return bottomSheetDialog;
    }
}
