/*
 * Lets the passenger pick or confirm an address (origin, stop or destination) by moving a map
 * under a fixed center pin. The address starts from the object returned by
 * EnderecoObj.getInstanceSearch(true), filled from the autocomplete instance, from intent extras
 * or from the saved request setup. The camera is centered there. After each camera stop, a
 * one-second debounced call to locRet.getEndereco reverse-geocodes the center. The flags
 * inicializando, carregandoEndereco and refresh coordinate the first display and merge lookups
 * that overlap. The snippet bubble shows a saved nickname plus the best full address, and a heart
 * button adds or removes the current address from the user's saved addresses through two services.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.cyverex.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.Serializable;

public class LocalizacaoAtualActivity extends MapControllerActivity {

    /**
     * Text shown in the snippet bubble. An empty value tells mostrarBalaoEndereco to build the
     * text from objEnderecoEscolhido; a non-empty value is shown as it is.
     */
    private String enderecoUsuario = "";
    /**
     * True from onResume until the first address is shown. While it is set, camera moves do not
     * hide the confirm button, and carregarEndereco keeps the stored coordinates instead of
     * reading the camera target.
     */
    private boolean inicializando;
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private TratarEnderecoService tratarMeuEnderecoService;
    private ExcluirEnderecoService excluirMeuEnderecoService;
    /**
     * Holds the id part of the "id#apelido" string from EnderecoUtil.isMeuEndereco, or empty;
     * onResume clears it.
     */
    private String idMeuEndereco = "";
    private String apelido;

    /**
     * Set while a reverse-geocoding lookup is running so a second one is not started. A request
     * made meanwhile sets refresh so the lookup is repeated once the first finishes.
     */
    private boolean carregandoEndereco = false;
    /**
     * Kept as a field so that exact instance can be removed from the handler before it is posted
     * again, which gives the one-second debounce in onCameraIdle.
     */
    private Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };
    private GPSDataObj gpsUsuario;
    private boolean refresh = false;
    protected Button btnContinue;
    protected Button btnBack;
    protected TextView txtHeader;
    private RelativeLayout layLocalizacao;
    /**
     * Coordinates last sent for geocoding, or the starting point. carregarEndereco skips a new
     * lookup when gpsUsuario still matches this and an address text exists.
     */
    private GPSDataObj ultimoGPS;
    private double latitude;
    private double longitude;
    private ImageView centerView;
    private TextView txtTitle;
    protected Button btnRefinar;
    private TextView mSnippet;
    private ImageButton btnFavoritar;
    /**
     * Mirrors the state of layButton so exibirBotaoConfirmar only animates on a real change.
     */
    boolean buttonHidden = false;
    private View layButton;
    /**
     * Address being edited and returned. objEnderecoOriginal is only the source copied into it
     * when the screen is not opened from autocomplete.
     */
    protected EnderecoObj objEnderecoEscolhido;
    protected EnderecoObj objEnderecoOriginal;
    private boolean fromAddressAutocomplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needGPS = false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.localizacaoatualpassageiro);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        txtHeader = (TextView) findViewById(R.id.txtHeader);

        configObj = FcmConfigObj.carregar(LocalizacaoAtualActivity.this);
        clienteObj = ClienteSetupObj.carregar(LocalizacaoAtualActivity.this);

        // The object obtained with true is filled either from getInstanceSearch() when the
        // autocomplete extra is true, or by prepararObjEnderecoComum otherwise.
        objEnderecoEscolhido = EnderecoObj.getInstanceSearch(true);
        fromAddressAutocomplete = getIntent().getBooleanExtra("br.com.cyverex.passenger.drivermachine.autocomplete", false);
        if (fromAddressAutocomplete) {
            objEnderecoEscolhido.copyDataFrom(EnderecoObj.getInstanceSearch());
        } else {
            prepararObjEnderecoComum();
        }

        // Missing coordinates become 0,0 so the GPSDataObj built below and the first camera move
        // have numbers. The map then opens at 0,0 unless the origin branch replaces them with a
        // valid device position.
        if (objEnderecoEscolhido.getLat() == null || objEnderecoEscolhido.getLng() == null) {
            Util.log("objEnderecoEscolhido vazio");
            objEnderecoEscolhido.setLat(0.);
            objEnderecoEscolhido.setLng(0.);
        }

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        if (objEnderecoEscolhido.isEnderecoOrigem()) {
            // Endereço origem
            txtHeader.setText(R.string.localizacaoAtual);
            txtTitle.setText(R.string.localizacaoAtual);
            // Only for the origin does the current device fix override the stored point, and only
            // when Util.invalidPosition rejects it as invalid. Stops and destinations keep the
            // stored coordinates.
            gpsUsuario = locRet.getCurrentGPSData(true);
            if (!Util.invalidPosition(gpsUsuario)) {
                objEnderecoEscolhido.setLat(gpsUsuario.getLatitude());
                objEnderecoEscolhido.setLng(gpsUsuario.getLongitude());
            }
        } else if (objEnderecoEscolhido.isEnderecoParada()) {
            // Endereço parada
            txtHeader.setText(R.string.localizacaoPontoDeParada);
            txtTitle.setText(R.string.localizacaoPontoDeParada);
        } else {
            // Endereço destino
            txtHeader.setText(R.string.localizacaoDestino);
            txtTitle.setText(R.string.localizacaoDestino);
        }

        // The GPSDataObj constructor is given longitude first, then latitude; the same order is
        // used wherever it is built in this class.
        ultimoGPS = new GPSDataObj(objEnderecoEscolhido.getLng(), objEnderecoEscolhido.getLat());

        layLocalizacao = (RelativeLayout) findViewById(R.id.layLocalizacao);
        layButton = findViewById(R.id.layButton);
        mSnippet = findViewById(R.id.txtSnippet);

        //===== TOPO
        txtTitle.setTypeface(Util.getCustomFontNextCondensedHeavy(LocalizacaoAtualActivity.this));
        mSnippet.setTypeface(Util.getCustomFontMedium(LocalizacaoAtualActivity.this));

        // Refinar busca ao clicar o botão
        btnRefinar = (Button) findViewById(R.id.btnRefinar);
        StyleUtil.drawThemeColoredButton(LocalizacaoAtualActivity.this, btnRefinar);
        btnRefinar.setTypeface(Util.getCustomFontBold(LocalizacaoAtualActivity.this));
        btnRefinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any address that is not the origin, stops included, is logged with the "destino"
                // label.
                String label = objEnderecoEscolhido.isEnderecoOrigem() ? "origem" : "destino";
                Util.logFAEvent(mFirebaseAnalytics,
                        getString(R.string.fa_localizacao),
                        getString(R.string.fa_buscar_endereco_click, label),
                        getString(R.string.fa_reposicionamento_label), null);

                // RESULT_OK here means "refine the search", while the back button returns
                // RESULT_CANCELED, so the caller can tell the two exits apart.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        // Voltar ao clicar o botão Voltar
        btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });
        btnContinue = (Button) findViewById(R.id.btnContinueHeader);

        ViewGroup incHeader = (ViewGroup) findViewById(R.id.incHeader);
        // Keeps the header above the map and above the pin view added later in inicializarMapa.
        incHeader.bringToFront();
        btnFavoritar = findViewById(R.id.imgFavoritar);
        // The listener holds the objEnderecoEscolhido reference, which is later changed in place.
        // A click therefore acts on the coordinates current at that moment.
        btnFavoritar.setOnClickListener(favoriteListener(objEnderecoEscolhido));
        verificarEnderecoFavorito(objEnderecoEscolhido, btnFavoritar);
    }

    /**
     * Picks the source address in this order: the stop at the index in the extra when it is 0 or
     * more, otherwise the serializable EXTRA_INTENT. If the result is null or has an invalid
     * position, a new object is marked with setTipoEnderecoParada and gets the request's origin
     * data. Example: an index of -1 and no EXTRA_INTENT give that stop-typed copy of the origin.
     */
    private void prepararObjEnderecoComum() {
        objEnderecoOriginal = (EnderecoObj) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        NovaSolicitacaoSetupObj objReservaSetup = NovaSolicitacaoSetupObj.carregar(this);
        int pos = getIntent().getIntExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", -1);
        if (pos >= 0) {
            objEnderecoOriginal = objReservaSetup.getParada(pos);
        }
        if (objEnderecoOriginal == null || Util.invalidPosition(objEnderecoOriginal)) {
            objEnderecoOriginal = new EnderecoObj();
            objEnderecoOriginal.setTipoEnderecoParada();
            objEnderecoOriginal.copyDataFrom(objReservaSetup.getEnderecoOrigem());
        }
        objEnderecoEscolhido.copyDataFrom(objEnderecoOriginal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 returns a saved-address entry in EXTRA_INTENT; only RESULT_OK is handled.
        // Setting ultimoGPS to the picked point lets the next carregarEndereco at the same
        // position skip geocoding.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                ListaEnderecosObj.EnderecoJson enderecoJson = (ListaEnderecosObj.EnderecoJson) data.getSerializableExtra(Intent.EXTRA_INTENT);

                montarEndereco(enderecoJson);
                objEnderecoEscolhido.setNovo(true);
                ultimoGPS.setLatitude(objEnderecoEscolhido.getLat());
                ultimoGPS.setLongitude(objEnderecoEscolhido.getLng());
            }

        }
    }

    /**
     * Fills objEnderecoEscolhido in place from a saved-address entry. Street and number are split
     * from the same endereco string by the two Util helpers, and the display text comes from the
     * longer form.
     */
    private void montarEndereco(ListaEnderecosObj.EnderecoJson enderecoJson) {
        EnderecoObj endereco = objEnderecoEscolhido;
        endereco.setApelido(enderecoJson.getApelido());
        apelido = enderecoJson.getApelido();
        endereco.setBairro(enderecoJson.getBairro());
        endereco.setCep(enderecoJson.getCep());
        endereco.setComplemento(enderecoJson.getComplemento());
        endereco.setLogradouro(Util.retirarNumeroEndereco(enderecoJson.getEndereco()));
        endereco.setEndereco(enderecoJson.getEnderecoMaiorParaVisualizar());
        endereco.setNumero(Util.retornarNumeroEndereco(enderecoJson.getEndereco()));
        endereco.setLat(enderecoJson.getLat());
        endereco.setLng(enderecoJson.getLng());
        endereco.setProvider("historico");
        Util.log("montarEndereco: " + enderecoJson.getLat() + ", " + enderecoJson.getLng() + "\n" + enderecoJson.getEndereco());
        // City and UF come from the flat name fields when nomeCidade is non-empty. Otherwise they
        // come from the nested cidade object, which must then be present.
        if (!Util.ehVazio(enderecoJson.getNomeCidade())) {
            endereco.setCidade(enderecoJson.getNomeCidade());
            endereco.setUf(enderecoJson.getNomeUf());
        } else {
            endereco.setCidade(enderecoJson.getCidade().getNome_cidade());
            endereco.setUf(enderecoJson.getCidade().getUf().getSigla());
        }


    }

    @Override
    protected void inicializarMapa() {
        super.inicializarMapa();

        // Runs the first load right away, before the camera listeners below are attached.
        carregarEndereco();

        getGoogleMapController().setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // After start-up, a camera stop at a point other than the last loaded one hides
                // the confirm button until the new address arrives.
                if (!inicializando && gpsUsuario != null) {
                    if (!gpsUsuario.equalsLatLng(getGoogleMapController().getCameraPosition().target)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                exibirBotaoConfirmar(false);
                            }
                        });
                    }
                }

                // Debounce: every stop cancels the pending load and schedules a new one 1000 ms
                // later, so a series of quick pans produces one lookup after the last stop. The
                // nickname is cleared so a stale one is not shown.
                handler.removeCallbacks(carregarEndrRunnable);
                apelido = "";
                handler.postDelayed(carregarEndrRunnable, 1000);
            }
        });

        getGoogleMapController().setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (!inicializando) {
                    exibirBotaoConfirmar(false);
                }
            }
        });


        // The pin is centered in layLocalizacao and does not move, while the map moves under it.
        // The camera target is therefore the chosen point.
        centerView = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        centerView.setLayoutParams(layoutParams);
        centerView.setImageResource(R.drawable.user_pin);

        layLocalizacao.addView(centerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        idMeuEndereco = "";

        // With inicializando and novo both set, the next carregarEndereco can show the stored
        // address text without geocoding.
        inicializando = true;
        objEnderecoEscolhido.setNovo(true);

        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the progress of any service created by a favorite toggle when the screen leaves
        // the foreground.
        if (tratarMeuEnderecoService != null) {
            tratarMeuEnderecoService.hideProgress();
        }

        if (excluirMeuEnderecoService != null) {
            excluirMeuEnderecoService.hideProgress();
        }
        CheckApp.setRunning(false);
    }

    private void carregarEndereco() {
        refresh = false;

        objEnderecoEscolhido.setFromGPS(false);

        // After start-up, the camera center becomes the chosen coordinates.
        if (!inicializando) {
            latitude = getGoogleMapController().getCameraPosition().target.latitude;
            longitude = getGoogleMapController().getCameraPosition().target.longitude;
            objEnderecoEscolhido.setLat(latitude);
            objEnderecoEscolhido.setLng(longitude);
        }

        gpsUsuario = new GPSDataObj(objEnderecoEscolhido.getLng(), objEnderecoEscolhido.getLat());

        // On start-up the camera jumps to the point at zoom 18. If the address is still flagged
        // novo and already has text, that text is shown, the button appears and start-up ends
        // without a lookup.
        if (inicializando) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), 18.0F));
                }
            });

            if (objEnderecoEscolhido.isNovo() && !Util.ehVazio(objEnderecoEscolhido.getEndereco())) {
                objEnderecoEscolhido.setNovo(false);
                enderecoUsuario = "";

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mostrarBalaoEndereco();
                        exibirBotaoConfirmar(true);
                        inicializando = false;
                    }
                });
                return;
            }
        }

        // While a lookup is running, the bubble shows the "atualizando" text and refresh is set.
        // The running lookup's callback then calls this method again with the latest camera
        // position.
        if (carregandoEndereco) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enderecoUsuario = getResources().getString(R.string.atualizando);
                    mostrarBalaoEndereco();
                    refresh = true;
                }
            });
            return;
        } else {
            carregandoEndereco = true;
            enderecoUsuario = "";
        }

        // Same position as the last lookup and a non-empty address: nothing is fetched. Start-up
        // just shows the bubble, and the busy flag is released.
        if (gpsUsuario.equalsLatLng(ultimoGPS.getLatLng()) && !Util.ehVazio(objEnderecoEscolhido.getEndereco())) {
            if (inicializando) {
                mostrarBalaoEndereco();
                inicializando = false;

            }
            carregandoEndereco = false;
            return;
        } else {
            ultimoGPS.setLatitude(gpsUsuario.getLatitude());
            ultimoGPS.setLongitude(gpsUsuario.getLongitude());
        }

        try {
            // The callback resets the coordinates to the queried point and refreshes the heart
            // icon. When the result is null or empty, it sets the unavailable message; otherwise
            // enderecoUsuario stays empty, so mostrarBalaoEndereco builds the text. UI work and
            // the release of carregandoEndereco are posted to the handler, where a pending refresh
            // starts another load.
            locRet.getEndereco(this, gpsUsuario.getLatitude(), gpsUsuario.getLongitude(), true, 1, new ICallbackAddress() {
                @Override
                public void callback(final EnderecoObj endereco) {
                    objEnderecoEscolhido.setLat(gpsUsuario.getLatitude());
                    objEnderecoEscolhido.setLng(gpsUsuario.getLongitude());
                    verificarEnderecoFavorito(objEnderecoEscolhido, btnFavoritar);

                    if (endereco == null || Util.ehVazio(endereco.getEndereco())) {
                        enderecoUsuario = getString(R.string.enderecoindisponivel);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            exibirBotaoConfirmar(true);

                            mostrarBalaoEndereco();
                            carregandoEndereco = false;

                            if (refresh)
                                carregarEndereco();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A synchronous failure of the lookup shows the unavailable message and releases the
            // busy flag so later camera stops can try again.
            enderecoUsuario = getString(R.string.enderecoindisponivel);
            mostrarBalaoEndereco();
            carregandoEndereco = false;
        }
    }


    /**
     * Fades layButton in over 500 ms or out over 100 ms, then sets it GONE. The fade-in sets a
     * null listener so the GONE listener from an earlier hide does not fire on it.
     */
    private void exibirBotaoConfirmar(boolean mostrar) {
        if (mostrar) {
            if (buttonHidden) {
                buttonHidden = false;
                layButton.setVisibility(View.VISIBLE);
                layButton.setAlpha(0f);
                layButton.animate()
                        .setDuration(500)
                        .alpha(1f)
                        .setListener(null);
            }

        } else {
            if (!buttonHidden) {
                buttonHidden = true;
                layButton.animate()
                        .alpha(0f)
                        .setDuration(100)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                layButton.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Looks up whether the current point is a saved address. The "id#apelido" result is split, so
     * for example "42#Casa" gives id "42" and shows "Casa", a line break, then the address. A
     * result without "#" keeps the whole string as the id and uses an empty nickname.
     */
    private void mostrarBalaoEndereco() {
        idMeuEndereco = EnderecoUtil.isMeuEndereco(this, objEnderecoEscolhido);
        apelido = idMeuEndereco;

        // Formato esperado: id#apelido
        if (!Util.ehVazio(idMeuEndereco)) {
            String[] loc = idMeuEndereco.split("#");
            if (loc.length == 1) {
                System.out.println("TXMDBG - ERROR");
            }
            idMeuEndereco = loc[0];
            apelido = loc.length > 1 ? loc[1] : "";
        }

        // Builds the text only when none is set. If recuperarMelhorEnderecoCompleto throws, the
        // bubble shows the loading text, novo is cleared and carregarEndereco runs again.
        if (Util.ehVazio(enderecoUsuario)) {
            try {
                enderecoUsuario = objEnderecoEscolhido.recuperarMelhorEnderecoCompleto();
                exibirBotaoConfirmar(true);
                if (!Util.ehVazio(apelido)) {
                    enderecoUsuario = apelido + "\n" + enderecoUsuario;
                }
            } catch (Exception e) {
                objEnderecoEscolhido.setNovo(false);
                enderecoUsuario = getString(R.string.carregando);
                carregarEndereco();
            }
        }

        mSnippet.setText(enderecoUsuario);
    }

    /**
     * Toggles by the saved state at click time. The icon changes only when the service callback
     * gets a non-null response; an error shows a message and leaves the icon as it was.
     */
    private View.OnClickListener favoriteListener(EnderecoObj endereco) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isFavorite(endereco)) {
                    excluirEnderecoFavorito(endereco, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            if (resposta != null) {
                                ((ImageView) v).setImageResource(R.drawable.ic_favorite);
                            }
                        }
                    });
                } else {
                    favoritarEndereco(endereco, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            if (resposta != null) {
                                ((ImageView) v).setImageResource(R.drawable.ic_favorite_full);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Does nothing when the address is not saved. Only the id before "#" is sent. Service replies
     * are posted to the handler, and a failure with no message never calls the given callback.
     */
    private void excluirEnderecoFavorito(final EnderecoObj endereco, final ICallback callback) {
        String id = EnderecoUtil.isMeuEndereco(this, endereco);
        if (Util.ehVazio(id)) {
            return;
        }

        excluirMeuEnderecoService = new ExcluirEnderecoService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean sucesso = resposta != null && ((ExcluirEnderecoObj) resposta).isSuccess();
                        if (sucesso) {
                            callback.callback(null, true);
                        } else if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(LocalizacaoAtualActivity.this, msgErro);
                            callback.callback(null, null);
                        }
                    }
                });
            }
        });

        final ExcluirEnderecoObj excluirObj = new ExcluirEnderecoObj(configObj.getToken(), clienteObj.getClienteID(), id.split("#")[0]);

        handler.post(new Runnable() {
            @Override
            public void run() {
                excluirMeuEnderecoService.enviar(excluirObj);
            }
        });
    }

    /**
     * Builds a save request using the token as user_id, a null nickname and id, the street and
     * number passed through Util.addressCompressor with the value 100, and only the city name.
     * Unlike deletion, it is sent at once instead of being posted to the handler.
     */
    private void favoritarEndereco(final EnderecoObj endereco, final ICallback callback) {
        TratarEnderecoObj.MeuEnderecoObj meuEnderecoObj = new TratarEnderecoObj().new MeuEnderecoObj();

        tratarMeuEnderecoService = new TratarEnderecoService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A success reports true to the caller. A failure with a message shows a
                        // warning and reports null. A failure without a message reports nothing.
                        boolean sucesso = resposta != null && ((TratarEnderecoObj) resposta).isSuccess();
                        if (sucesso) {
                            callback.callback(null, true);
                        } else if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(LocalizacaoAtualActivity.this, msgErro);
                            callback.callback(null, null);
                        }
                    }
                });
            }
        });

        TratarEnderecoObj obj = new TratarEnderecoObj();

        obj.setUser_id(configObj.getToken());
        meuEnderecoObj.setApelido(null);
        meuEnderecoObj.setId(null);
        meuEnderecoObj.setBairro(endereco.getBairro());
        meuEnderecoObj.setCep(endereco.getCep());
        meuEnderecoObj.setCliente_id(clienteObj.getClienteID());
        meuEnderecoObj.setComplemento(endereco.getComplemento());
        meuEnderecoObj.setEndereco(Util.addressCompressor(endereco.recuperarLogradouroComNumero(), 100));
        meuEnderecoObj.setLat(endereco.getLat());
        meuEnderecoObj.setLng(endereco.getLng());

        TratarEnderecoObj.Cidade cidade = new TratarEnderecoObj().new Cidade();

        cidade.setNome_cidade(endereco.getCidade());

        meuEnderecoObj.setCidade(cidade);

        obj.setEndereco(meuEnderecoObj);

        tratarMeuEnderecoService.enviar(obj);
    }

    /**
     * An address counts as saved when EnderecoUtil.isMeuEndereco returns a non-empty string for
     * it.
     */
    private boolean isFavorite(EnderecoObj endereco) {
        String id = EnderecoUtil.isMeuEndereco(this, endereco);
        return !Util.ehVazio(id);
    }

    /**
     * Sets the full heart for a saved address and the empty one otherwise. It runs on start-up and
     * after each geocoding callback.
     */
    private void verificarEnderecoFavorito(EnderecoObj endereco, ImageView button) {
        if (isFavorite(endereco)) {
            button.setImageResource(R.drawable.ic_favorite_full);
        } else {
            button.setImageResource(R.drawable.ic_favorite);
        }
    }

}
