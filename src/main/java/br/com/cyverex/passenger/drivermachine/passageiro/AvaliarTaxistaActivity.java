/*
 * Lets a passenger rate the driver of a finished ride and, optionally, add that driver to a
 * favourites list or block them. onCreate reads the ride and driver IDs, loads the shared setup
 * objects and wires the views. onResume fills the driver's name, ride date, duration, distance and
 * photo, taking the ride details from a static cache or a service. Each checkbox click updates the
 * shared AvaliacaoSetupObj's grade and "checked" flag and saves it. On send, gravarAvaliacao posts
 * the rating, its callback chains to marcarTaxista, and the chain ends in voltar, which finishes
 * the screen with RESULT_OK.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

/**
 * The checkbox images use this class as their click listener. Their text labels use labelClick
 * instead, which forwards each tap to the matching image.
 */
public class AvaliarTaxistaActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button btnEnviar;
	private TextView txtNome;
	private TextView txtData;
	private TextView txtTempo;
	private TextView txtDistancia;
	private ImageView imgFoto;

	/**
	 * Both IDs come from intent extras in onCreate. If either one is empty, the screen closes
	 * before any view is set up.
	 */
	private String taxistaID;
	private String solicitacaoID;

	private RelativeLayout layFavoritarTaxista;
	private ImageView imgCheckAdicionarLista;
	private ImageView imgCheckBloquearTaxista;

	private TextView txtAdicionarLista;
	private TextView txtBloquearTaxista;

	private ImageView imgCheckMuitoBom;
	private ImageView imgCheckRegular;
	private ImageView imgCheckRuim;
	private ImageView imgCheckNaoDesejoAvaliar;

	private TextView txtCheckMuitoBom;
	private TextView txtCheckRegular;
	private TextView txtCheckRuim;
	private TextView txtNaoDesejoAvaliar;

	private AvaliarTaxistaService avalService;
	private MarcarTaxistaService marcarService;
	private DetalhesTaxistaService detalheService;
	private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;

	private FcmConfigObj configObj;
	private ClienteSetupObj clienteObj;
	private AvaliacaoSetupObj avaliacaoObj;
	private FormaPagamentoSetupObj formaPagObj;

	/**
	 * Created in onCreate on the main thread, so service callbacks post their UI work through it
	 * to run on that thread.
	 */
	private Handler handler;

	/**
	 * Lets the e-ticket authorization screen open only on the first onResume. Any later resume,
	 * such as coming back from that screen, loads the ride details.
	 */
	private Boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avaliacao);

		// The standard Intent extra keys are reused here as the keys for the ride request ID and
		// the driver ID.
		solicitacaoID = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
		taxistaID = getIntent().getStringExtra(Intent.EXTRA_INTENT);

		// When finish() is called from onCreate, Android skips onResume. This matters because
		// formaPagObj and the views stay null on this path.
		if (Util.ehVazio(solicitacaoID) || Util.ehVazio(taxistaID)) {
			voltar();
		} else {
			handler = new Handler();
			configObj = FcmConfigObj.carregar(this);
			clienteObj = ClienteSetupObj.carregar(this);
			avaliacaoObj = AvaliacaoSetupObj.carregar(this);
			formaPagObj = FormaPagamentoSetupObj.carregar(this);
			inicializarView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With e-ticket payment, authorization is requested once before loading the details
		if (formaPagObj.isETicket() && firstTime) {
			startActivity(new Intent(AvaliarTaxistaActivity.this, AutorizacaoActivity.class));
		} else {
			carregarDetalhes();
		}
		// Cleared after the first pass, so coming back from the authorization screen falls through
		// to carregarDetalhes.
		firstTime = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends the rating for this ride. The service is created once and reused. Its callback ignores
	 * msgErro and the response, so marcarTaxista runs whether or not the rating was accepted.
	 */
	private void gravarAvaliacao() {
		if (avalService == null) {
			avalService = new AvaliarTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							marcarTaxista();
						}
					});
				}
			});
		}

		AvaliarTaxistaObj jsonObj = new AvaliarTaxistaObj();
		jsonObj.setUser_id(configObj.getToken());

		AvaliarTaxistaObj.DadosAvaliacao dados = new AvaliarTaxistaObj().new DadosAvaliacao();
		// The grade set in onClick is sent as text: Muito Bom gives "5", Regular "3", Ruim "1".
		dados.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
		dados.setCliente_id(clienteObj.getClienteID());
		dados.setId(solicitacaoID);
		dados.setObservacao_avaliacao("");
		dados.setTaxista_id(taxistaID);
		jsonObj.setSolicitacao(dados);

		avalService.setShowProgress(true);
		avalService.enviar(jsonObj);
	}

	/**
	 * Second step of the send chain. It only calls the relationship service when a favourite or
	 * block box set the checked flag. Otherwise it closes the screen right away.
	 */
	private void marcarTaxista() {
		if (!avaliacaoObj.getChecked()) {
			voltar();
		} else {
			if (marcarService == null) {
				// Whatever the service returns, the callback closes the screen.
				marcarService = new MarcarTaxistaService(this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								voltar();
							}
						});
					}
				});
			}

			MarcarTaxistaObj jsonObj = new MarcarTaxistaObj();
			jsonObj.setUser_id(configObj.getToken());
			jsonObj.setTaxista_id(taxistaID);
			jsonObj.setCliente_id(clienteObj.getClienteID());
			// A grade below 2 means Ruim (1), so the driver is blocked; 3 or 5 marks them as a
			// favourite. In practice checked is only true with Ruim plus Bloquear, or Muito Bom
			// plus Adicionar, because onClick links each box to its grade.
			jsonObj.setTipo_relacionamento((avaliacaoObj.getNota() < 2) ? TipoRelacionamentoEnum.BLOQUEADO.getData() : TipoRelacionamentoEnum.FAVORITO.getData());

			marcarService.setShowProgress(true);
			marcarService.enviar(jsonObj);
		}
	}

	/**
	 * Looks up and styles every view and registers the click listeners. It must run before
	 * carregarDetalhes, which writes into these views.
	 */
	private void inicializarView() {
		Typeface font = Util.getCustomFontMedium(this);

		txtAdicionarLista = findViewById(R.id.txtAdicionarLista);
		txtBloquearTaxista = findViewById(R.id.txtBloquearTaxista);

		txtAdicionarLista.setTypeface(font);
		txtBloquearTaxista.setTypeface(font);

		// Only the style flags are taken from the bold font. They are applied on top of the medium
		// font below.
		int boldStyle = Util.getCustomFontBold(this).getStyle();

		// Changes the block label for motorcycle-taxi or executive-car setups. Otherwise the
		// layout's default text stays.
		if (Util.isMotoTaxi(this)) {
			txtBloquearTaxista.setText(R.string.moto_bloquearTaxista);
		} else if (Util.isTaxiExecutivo(this)) {
			txtBloquearTaxista.setText(R.string.carro_bloquearTaxista);
		}

		txtDistancia = findViewById(R.id.txtDistancia);
		txtTempo = findViewById(R.id.txtTempo);
		txtData = findViewById(R.id.txtData);
		txtNome = findViewById(R.id.txtNome);

		txtDistancia.setTypeface(font, boldStyle);
		txtTempo.setTypeface(font, boldStyle);
		txtData.setTypeface(font, boldStyle);
		txtNome.setTypeface(font, boldStyle);

		layFavoritarTaxista = findViewById(R.id.layFavoritarTaxista);

		imgCheckAdicionarLista = findViewById(R.id.imgCheckAdicionarLista);
		imgCheckAdicionarLista.setOnClickListener(this);
		// Each checkbox image keeps its checked state as a Boolean tag, starting at false. onClick
		// reads the tag after Util.atualizarCheckbox has run on the view.
		imgCheckAdicionarLista.setTag(false);

		TextView txtAdicionar = findViewById(R.id.txtAdicionarLista);
		txtAdicionar.setTypeface(font);
		txtAdicionar.setOnClickListener(labelClick);

		imgCheckBloquearTaxista = findViewById(R.id.imgCheckBloquearTaxista);
		imgCheckBloquearTaxista.setOnClickListener(this);
		imgCheckBloquearTaxista.setTag(false);
		txtBloquearTaxista.setOnClickListener(labelClick);

		imgCheckNaoDesejoAvaliar = findViewById(R.id.imgCheckNaoDesejoAvaliar);
		imgCheckNaoDesejoAvaliar.setOnClickListener(this);
		imgCheckNaoDesejoAvaliar.setTag(false);

		imgCheckRuim = findViewById(R.id.imgCheckRuim);
		imgCheckRuim.setOnClickListener(this);
		imgCheckRuim.setTag(false);

		imgCheckRegular = findViewById(R.id.imgCheckRegular);
		imgCheckRegular.setOnClickListener(this);
		imgCheckRegular.setTag(false);

		imgCheckMuitoBom = findViewById(R.id.imgCheckMuitoBom);
		imgCheckMuitoBom.setOnClickListener(this);
		imgCheckMuitoBom.setTag(false);

		// Resets the shared rating object, which may hold a value saved by an earlier screen. A
		// grade of -1 means nothing was chosen, and the send button rejects that.
		avaliacaoObj.setNota(-1);
		avaliacaoObj.setChecked(false);

		txtCheckMuitoBom = findViewById(R.id.txtCheckMuitoBom);
		txtCheckMuitoBom.setOnClickListener(labelClick);

		txtCheckRegular = findViewById(R.id.txtCheckRegular);
		txtCheckRegular.setOnClickListener(labelClick);

		txtCheckRuim = findViewById(R.id.txtCheckRuim);
		txtCheckRuim.setOnClickListener(labelClick);

		txtNaoDesejoAvaliar = findViewById(R.id.txtNaoDesejoAvaliar);
		txtNaoDesejoAvaliar.setOnClickListener(labelClick);

		txtCheckMuitoBom.setTypeface(font);
		txtCheckRegular.setTypeface(font);
		txtCheckMuitoBom.setTypeface(font);
		txtCheckRuim.setTypeface(font);
		txtNaoDesejoAvaliar.setTypeface(font);

		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.avaliacao);

		btnEnviar = findViewById(R.id.btnEnviar);
		btnEnviar.setTypeface(Util.getCustomFontBold(this));
		StyleUtil.drawThemeColoredButton(this, btnEnviar);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If "do not wish to rate" is checked, the screen closes without sending. If not,
				// a grade must be chosen first: with no choice the grade stays at -1, and the user
				// gets a warning instead of a request.
				if (Boolean.FALSE.equals(imgCheckNaoDesejoAvaliar.getTag())) {
					if (avaliacaoObj.getNota() < 0) {
						Util.showMessageAviso(AvaliarTaxistaActivity.this, R.string.escolhaumaopcao);
						return;
					}
					gravarAvaliacao();
				} else {
					voltar();
				}
			}
		});

		imgFoto = findViewById(R.id.imgFoto);
	}

	/**
	 * Sets up the details service once. On success, the callback fills the screen; on failure, it
	 * shows the error and closes once the message is dismissed.
	 */
	private void carregarDetalhes() {
		if (detalheService == null) {
			detalheService = new DetalhesTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean erro = false;
							// Treated as an error when there is a message, no response, or a
							// response whose success flag is false.
							if (Util.ehVazio(msgErro) && resposta != null) {
								if (((DetalhesTaxistaObj) resposta).isSuccess()) {
									erro = false;
								} else {
									erro = true;
								}
							} else {
								erro = true;
							}
							if (!erro) {
								// Posts the fill as a further Runnable, so it runs on a later turn
								// of the main thread's loop instead of inside this one.
								handler.post(new Runnable() {
									@Override
									public void run() {
										prepararPreenchimento(((DetalhesTaxistaObj) resposta).getResponse());
									}
								});
							} else {
								Util.showMessageAviso(AvaliarTaxistaActivity.this, msgErro,
										new ICallback() {
											@Override
											public void callback(String msgErro,
											                     Serializable resposta) {
												voltar();
											}
										});
							}
						}
					});
				}
			});
		}

		// If details are already held in DetalhesTaxistaObj's static response, the screen is
		// filled from it with no request.
		if (DetalhesTaxistaObj.getStaticResponse() == null) {
			DetalhesTaxistaObj jsonObj = new DetalhesTaxistaObj();
			jsonObj.setCliente_id(clienteObj.getClienteID());
			jsonObj.setId(solicitacaoID);
			jsonObj.setUser_id(configObj.getToken());
			detalheService.enviar(jsonObj);
		} else {
			prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
		}
	}

	private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson detalhes) {
		this.detalhes = detalhes;
		preencherCampos();
		preencherFoto();
	}

	private void preencherCampos() {
		txtNome.setText(detalhes.getTaxista().getNome());

		// The favourite/block block is hidden when the driver is already a favourite, or when the
		// client setup does not allow choosing a driver.
		boolean isTaxistaJaFavorito = false;
		if (detalhes.getTaxista().getRelacionamentoCliente() != null) {
			isTaxistaJaFavorito = TipoRelacionamentoEnum.isFavorito(detalhes.getTaxista().getRelacionamentoCliente().getTipo_relacionamento());
		}
		if (isTaxistaJaFavorito || !clienteObj.getPermiteSelecaoTaxista()) {
			layFavoritarTaxista.setVisibility(View.GONE);
		}

		String data = Util.getDataFormatada(detalhes.getInicio_corrida());
		if (!Util.ehVazio(data)) {
			// Only the first ten characters of the formatted start time are shown. A " - "
			// placeholder is shown when formatting returns nothing.
			txtData.setText(data.substring(0, 10));
		} else {
			txtData.setText(" - ");
		}
		String textoTempoTotal = getString(R.string.tempo_total_de) + " " + Util.calcularTempoTotal(this, detalhes.getInicio_corrida(), detalhes.getFinal_corrida());
		txtTempo.setText(textoTempoTotal);
		// A null distance would throw on auto-unboxing in the comparison below. Catching the
		// exception leaves the distance text blank.
		try {
			Double distanciaKM = detalhes.getDistancia_percorrida_km();
			String kmsAsText = Util.formatarKilometragem(distanciaKM);
			// For distances under 1.0, the meters unit label is shown instead of km. For example,
			// 0.8 is shown as Util's formatted value followed by the m label.
			if (distanciaKM < 1.0) {
				kmsAsText = kmsAsText + " " + getResources().getString(R.string.passageiro_m) + " " + getString(R.string.percorridos);
			} else {
				kmsAsText = kmsAsText + " " + getResources().getString(R.string.passageiro_km) + " " + getString(R.string.percorridos);
			}
			txtDistancia.setText(kmsAsText);
		} catch (Exception e) {
			txtDistancia.setText("");
		}

	}

	/**
	 * Shows nothing when the driver has no face-photo ID. When there is an ID but no URL, a URL is
	 * built from the ID.
	 */
	private void preencherFoto() {
		if (Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id()))
			return;

		String fotoUrl = detalhes.getTaxista().getFoto_rosto_url();

		if (Util.ehVazio(fotoUrl)) {
			fotoUrl = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());
		}
		if (!Util.ehVazio(fotoUrl)) {
			// Glide refuses to start a load for a destroyed activity, and this can run from a
			// delayed callback after the screen has closed.
			if (!isDestroyed()) {
				Glide.with(this).asDrawable().load(fotoUrl).into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						imgFoto.setImageDrawable(resource);
					}

					@Override
					public void onLoadCleared(Drawable placeholder) {

					}
				});
			}
		}
	}

	/**
	 * Runs for every checkbox image, either tapped directly or through performClick from
	 * labelClick or from another branch. Example: ticking Adicionar while Muito Bom is off clicks
	 * Muito Bom, whose branch sets the grade to 5 and keeps checked true. Unticking Muito Bom
	 * while Adicionar is on clicks Adicionar, which sets checked false. In that nested call Muito
	 * Bom's tag is already false, so the cascade stops.
	 */
	@Override
	public void onClick(View v) {
		Util.atualizarCheckbox(this, (ImageView) v);
		switch (v.getId()) {
			case R.id.imgCheckAdicionarLista: {
				avaliacaoObj.setChecked((Boolean) v.getTag());
				updateTextStyle(txtAdicionarLista, (Boolean) v.getTag());
				if ((v.getTag() == Boolean.TRUE) && imgCheckMuitoBom.getTag() == Boolean.FALSE) {
					imgCheckMuitoBom.performClick();
				}
				break;
			}
			case R.id.imgCheckBloquearTaxista: {
				avaliacaoObj.setChecked((Boolean) v.getTag());
				updateTextStyle(txtBloquearTaxista, (Boolean) v.getTag());
				if ((v.getTag() == Boolean.TRUE) && imgCheckRuim.getTag() == Boolean.FALSE) {
					imgCheckRuim.performClick();
				}
				break;
			}
			case R.id.imgCheckMuitoBom: {
				updateTextStyle(txtCheckMuitoBom, (Boolean) v.getTag());
				clearCheckedViews(imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(Boolean.TRUE.equals(v.getTag()) ? 5 : -1);
				avaliacaoObj.setChecked(Boolean.TRUE.equals(imgCheckAdicionarLista.getTag()));
				if (v.getTag() == Boolean.FALSE && imgCheckAdicionarLista.getTag() == Boolean.TRUE) {
					imgCheckAdicionarLista.performClick();
				}
				setNormalTextStyle(txtCheckRegular, txtCheckRuim, txtBloquearTaxista, txtNaoDesejoAvaliar);
				break;
			}
			case R.id.imgCheckRegular: {
				updateTextStyle(txtCheckRegular, (Boolean) v.getTag());
				// Regular clears both the favourite and block boxes, so a grade of 3 never carries
				// a relationship request.
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(Boolean.TRUE.equals(v.getTag()) ? 3 : -1);
				avaliacaoObj.setChecked(false);
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRuim, txtBloquearTaxista, txtNaoDesejoAvaliar);
				break;
			}
			case R.id.imgCheckRuim: {
				updateTextStyle(txtCheckRuim, (Boolean) v.getTag());
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(Boolean.TRUE.equals(v.getTag()) ? 1 : -1);
				avaliacaoObj.setChecked(Boolean.TRUE.equals(imgCheckBloquearTaxista.getTag()));
				if (v.getTag() == Boolean.FALSE && imgCheckBloquearTaxista.getTag() == Boolean.TRUE) {
					imgCheckBloquearTaxista.performClick();
				}
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRegular, txtNaoDesejoAvaliar);
				break;
			}
			default: {
				// Leaves the grade and checked flag unchanged. The send button checks this box's
				// tag directly and closes without sending when it is set.
				updateTextStyle(txtNaoDesejoAvaliar, (Boolean) v.getTag());
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista);
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRegular, txtCheckRuim, txtBloquearTaxista);
			}
		}
		// Saved after every click, so the AvaliacaoSetupObj used by the send chain holds the
		// latest selection.
		avaliacaoObj.salvar(this);
	}

	/**
	 * Unticks each given image with Util.definirCheckbox. The matching labels are reset separately
	 * by setNormalTextStyle.
	 */
	private void clearCheckedViews(ImageView... imageViews) {
		for (ImageView imageView : imageViews) {
			Util.definirCheckbox(this, imageView, false);
		}
	}

	private void setNormalTextStyle(TextView... textViews) {
		for (TextView textView : textViews) {
			textView.setTextColor(getResources().getColor(R.color.font_color_three));
			textView.setTypeface(Util.getCustomFontMedium(this));
		}
	}

	/**
	 * A checked label gets the theme's primary colour and bold style. An unchecked one goes back
	 * to the default font colour and medium font.
	 */
	private void updateTextStyle(TextView textView, boolean isChecked) {
		if (isChecked) {
			textView.setTextColor(StyleUtil.getThemeColorPrimary(this));
			int boldStyle = Util.getCustomFontBold(this).getStyle();
			textView.setTypeface(Util.getCustomFontMedium(this), boldStyle);
		} else {
			textView.setTextColor(getResources().getColor(R.color.font_color_three));
			textView.setTypeface(Util.getCustomFontMedium(this));
		}
	}

	/**
	 * Every exit path ends here, including missing IDs, failed detail loads and a finished send,
	 * so the caller always gets RESULT_OK.
	 */
	private void voltar() {
		setResult(RESULT_OK);
		finish();
	}

	// Labels forward their clicks to the matching checkbox image
	private View.OnClickListener labelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txtCheckMuitoBom) {
				imgCheckMuitoBom.performClick();
			}
			if (v.getId() == R.id.txtCheckRegular) {
				imgCheckRegular.performClick();
			}
			if (v.getId() == R.id.txtCheckRuim) {
				imgCheckRuim.performClick();
			}
			if (v.getId() == R.id.txtNaoDesejoAvaliar) {
				imgCheckNaoDesejoAvaliar.performClick();
			}
			if (v.getId() == R.id.txtAdicionarLista) {
				if (imgCheckAdicionarLista.isEnabled()) {
					imgCheckAdicionarLista.performClick();
				}
			}
			if (v.getId() == R.id.txtBloquearTaxista) {
				if (imgCheckBloquearTaxista.isEnabled()) {
					imgCheckBloquearTaxista.performClick();
				}
			}
		}
	};
}
