/*
 * Shows the signed-in client's scheduled rides and lets the client cancel them. Each resume sends
 * a list request through a reused service whose callback refills the shared `lista` field on the
 * UI thread and rebuilds the rows. Each row gets a cancel link that asks for confirmation and then
 * sends a deletion request; on success the deletion callback hides that row and removes the ride
 * from the same `lista`. A one-time global layout pass moves the header title clear of the back
 * button.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj.CorridaAgendadaJson;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.CorridasAgendadasService;
import br.com.cyverex.passenger.drivermachine.servico.ExcluirAgendamentoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class ListaCorridasAgendadasActivity extends BaseFragmentActivity implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private TextView txtHeader, txtMensagem;
	private Button btnBackHeader;
	private RelativeLayout relativeLayout;

	private Handler handler;
	private LayoutInflater mInflater;
	private ClienteSetupObj cliSetupObj;
	/**
	 * Replaced with a new list on every fetch; both service callbacks read this field at run time
	 * rather than a captured copy, so they always act on the current list.
	 */
	private ArrayList<CorridaAgendadaJson> lista;

	private CorridasAgendadasService service;
	private ExcluirAgendamentoService serviceExclusao;

	/**
	 * Set after the first layout pass so the header check in onGlobalLayout runs once per activity
	 * instance, although the listener stays registered.
	 */
	private boolean hitted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lista_corridas_agendadas);

		// Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
		handler = new Handler();
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inicializarView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The services are created lazily, so either may still be null here.
		if (service != null) {
			service.hideProgress();
		}

		if (serviceExclusao != null) {
			serviceExclusao.hideProgress();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetching on every resume refreshes the list after the user returns from another screen.
		buscarCorridasAgendadas();
	}

	private void inicializarView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.corridasAgendadas);

		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_fade_in,
						R.anim.anim_fade_out);
			}
		});

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// Layout positions are known only after a layout pass, which is why the header check waits
		// for this listener instead of running in onCreate.
		relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void buscarCorridasAgendadas() {
		lista = new ArrayList<CorridaAgendadaJson>();

		// The list service and its callback are built once and reused across resumes; only the
		// request object is new each time.
		if (service == null) {
			service = new CorridasAgendadasService(this, new ICallback() {
				
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// Posting keeps the view changes in preencherTela on the UI thread whatever
					// thread the service calls back on.
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean erro = false;
							
							if (resposta != null) {
								ListaCorridasAgendadasObj listaObj = (ListaCorridasAgendadasObj) resposta;
								// Empties the current list before adding, so a response never
								// appends to entries already present.
								lista.clear();

								if (listaObj.isSuccess()) {
									for (CorridaAgendadaJson json : listaObj
											.getResponse().getProgramadas()) {
										lista.add(json);
									}

									preencherTela();
								} else {
									erro = true;
								}
							} else {
								erro = true;
							}
							
							// A failure is shown only when a message came with it; a null response
							// with an empty message leaves the screen unchanged.
							if (erro) {
								if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
								}
							}
						}
					});
				}
			});
		}

		// The request identifies the client by the stored client ID and sends the FCM token as the
		// user id.
		FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
		ClienteSetupObj cliSetupObj = ClienteSetupObj.carregar(this);

		ListaCorridasAgendadasObj listaCorridasAgendadasObj = new ListaCorridasAgendadasObj();
		listaCorridasAgendadasObj
				.setCliente_id(cliSetupObj.getClienteID());
		listaCorridasAgendadasObj.setUser_id(fcmConfigObj.getToken());

		service.enviar(listaCorridasAgendadasObj);
	}

	private void preencherTela() {
		// txtMensagem is first looked up here; the deletion callback relies on it, which holds
		// because cancel links exist only on rows built by this method.
		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));

		final ViewGroup layout = (ViewGroup) findViewById(R.id.layAgendamentos);
		// Drops rows from an earlier fetch so refreshing on resume does not duplicate them.
		layout.removeAllViews();

		// The emptiness check counts every entry, including the dateless ones skipped below, so a
		// list holding only dateless rides shows neither the message nor any rows.
		if (!verificarExistenciaItens()) {
			txtMensagem.setVisibility(View.VISIBLE);
			return;
		} else {
			txtMensagem.setVisibility(View.GONE);
		}

		View view;
		for (final CorridaAgendadaJson ag : lista) {
			if (Util.ehVazio(ag.getData())) {
				continue;
			}

			// Inflated without attaching so the row can be filled before it is added to the
			// container.
			view = mInflater.inflate(R.layout.corrida_agendada_row, layout, false);

			layout.addView(alimentarView(ag, view));
		}
	}

	/**
	 * Fills one inflated row from a ride and returns the same view. Each optional section (stops,
	 * destination, estimate, payment type, category, notes) is hidden together with its label and
	 * divider when the value is missing.
	 */
	private View alimentarView(final CorridaAgendadaJson corrida, final View linha) {
		Typeface tfBold = Util.getCustomFontBold(this);
		Typeface tfMedium = Util.getCustomFontMedium(this);
		
		// Date and time are joined with a single space before formatting.
		String data = Util.getDataFormatada(corrida.getData() + " "
				+ corrida.getHora());

		TextView txtData = (TextView) linha.findViewById(R.id.txtData);
		txtData.setText(data);
		
		TextView txtEnderecoOrigem = (TextView) linha.findViewById(R.id.txtEnderecoOrigem);
		txtEnderecoOrigem.setText(corrida.getEndereco_partida());
		
		RelativeLayout layParada = (RelativeLayout) linha.findViewById(R.id.layParada);
		TextView txtLabelParada = (TextView) linha.findViewById(R.id.txtLabelParada);
		TextView txtEnderecoParada = (TextView) linha.findViewById(R.id.txtEnderecoParada);
		View dividerParadas = linha.findViewById(R.id.dividerParadas);
		
		// A stop count of 0 hides the section, 1 uses the singular string, and any other count,
		// for example 3, fills the plural string with that number.
		if (corrida.getQtdParadas() == 0) {
			txtLabelParada.setVisibility(View.GONE);
			txtEnderecoParada.setVisibility(View.GONE);
			layParada.setVisibility(View.GONE);
			dividerParadas.setVisibility(View.GONE);
		} else {
			if (corrida.getQtdParadas() == 1) {
				txtEnderecoParada.setText(getString(R.string.qtd_parada, corrida.getQtdParadas()));
			} else {
				txtEnderecoParada.setText(getString(R.string.qtd_paradas, corrida.getQtdParadas()));
			}
		}
		
		RelativeLayout layDestino = (RelativeLayout) linha.findViewById(R.id.layDestino);
		TextView txtLabelDestino = (TextView) linha.findViewById(R.id.txtLabelDestino);
		TextView txtEnderecoDestino = (TextView) linha.findViewById(R.id.txtEnderecoDestino);
		View dividerDestino = linha.findViewById(R.id.dividerDestino);
		
		if (Util.ehVazio(corrida.getEnderecoDesejado())) {
			txtLabelDestino.setVisibility(View.GONE);
			txtEnderecoDestino.setVisibility(View.GONE);
			dividerDestino.setVisibility(View.GONE);
			layDestino.setVisibility(View.GONE);
		} else {
			txtEnderecoDestino.setText(corrida.getEnderecoDesejado());
		}
		
		TextView txtLabelValEstimativa = (TextView) linha.findViewById(R.id.txtLabelValEst);
		TextView txtValEstimativa = (TextView) linha.findViewById(R.id.txtValEst);
		View dividerValEstimativa = linha.findViewById(R.id.dividerValEstimativa);
		
		// Reloaded for each row and kept in the field; only its currency code is used here.
		cliSetupObj = ClienteSetupObj.carregar(this);
		// A null estimate hides the section; otherwise its string form is formatted with the
		// client's currency code.
		if (corrida.getEstimativaValor() != null) {
			String valorEstimativa = Util.getCurrencyValue(corrida.getEstimativaValor()
					.toString(), cliSetupObj.getSiglaMoeda(), false);
			
			txtValEstimativa.setText(valorEstimativa);
		} else {
			txtLabelValEstimativa.setVisibility(View.GONE);
			txtValEstimativa.setVisibility(View.GONE);
			dividerValEstimativa.setVisibility(View.GONE);
		}
		
		TextView txtLbTipoPag = (TextView) linha.findViewById(R.id.txtLabelTipoPag);
		TextView txtTipoPagamento = (TextView) linha.findViewById(R.id.txtTipoPag);
		View dividerTipoPagamento = linha.findViewById(R.id.dividerTipoPagamento);
		
		if (Util.ehVazio(corrida.getTipoPagamento())) {
			txtLbTipoPag.setVisibility(View.GONE);
			txtTipoPagamento.setVisibility(View.GONE);
			dividerTipoPagamento.setVisibility(View.GONE);
		} else {
			String nomeTipoPag = TipoPagamentoEnum.getNomeForTipoPag(this, corrida.getTipoPagamento());
			txtTipoPagamento.setText(nomeTipoPag);
		}
		
		TextView txtLbCateg = (TextView) linha.findViewById(R.id.txtLabelCateg);
		TextView txtCategoria = (TextView) linha.findViewById(R.id.txtCateg);
		View dividerCategoria = linha.findViewById(R.id.dividerCategoria);
		
		if (Util.ehVazio(corrida.getCategoriaNome())) {
			txtLbCateg.setVisibility(View.GONE);
			txtCategoria.setVisibility(View.GONE);
			dividerCategoria.setVisibility(View.GONE);
		} else {
			txtCategoria.setText(corrida.getCategoriaNome());
		}
		
		TextView txtLabelObs = (TextView) linha.findViewById(R.id.txtLabelObs);
		TextView txtObs = (TextView) linha.findViewById(R.id.txtObs);
		View divider = linha.findViewById(R.id.divider);
		
		if (Util.ehVazio(corrida.getObservacao())) {
			txtObs.setVisibility(View.GONE);
			txtLabelObs.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			txtObs.setText(corrida.getObservacao());
		}
		
		TextView txtCancelar = (TextView) linha.findViewById(R.id.txtCancelar);
		// Applies the medium typeface with the style taken from the bold typeface.
		txtCancelar.setTypeface(tfMedium, tfBold.getStyle());
		StyleUtil.corrigirContrasteTexto(this, txtCancelar);
		txtCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mensagem = getString(R.string.confirmarCancelamentoAgendamento);
					
				mensagem += "\n\n" + corrida.getEndereco_partida()
						+ "\n"
						+ Util.getDataFormatada(corrida.getData() + " " + corrida.getHora());
				
				// The callback handed to the dialog runs the deletion for this ride and this row.
				Util.showMessageAviso(ListaCorridasAgendadasActivity.this,
						mensagem, true, new ICallback() {
							
							@Override
							public void callback(String msgErro, Serializable resposta) {
								eliminarAgendamento(corrida, linha);
							}
						}, null);
			}
		});
		
		return linha;
	}

	private void eliminarAgendamento(final CorridaAgendadaJson ag,
			final View linha) {
		// A new deletion service is built per request and stored in the field, so onPause hides
		// the progress of the most recent one.
		serviceExclusao = new ExcluirAgendamentoService(this, new ICallback() {
			
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				boolean erro = false;
				
				if (resposta != null) {
					ExcluirAgendamentoObj eliminarAgendamentoObj = (ExcluirAgendamentoObj) resposta;
					
					if (eliminarAgendamentoObj.isSuccess()) {
						// The row is hidden rather than removed from the container, and the ride
						// is dropped from `lista` so the emptiness check below sees the new count.
						linha.setVisibility(View.GONE);
						lista.remove(ag);
						
						if (!verificarExistenciaItens()) {
							txtMensagem.setVisibility(View.VISIBLE);
						}
					} else {
						erro = true;
					}
				} else {
					erro = true;
				}
				
				if (erro) {
					if (!Util.ehVazio(msgErro)) {
						Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
					}
				}
			}
		});

		// Client ID and FCM token are read the same way as for the list request, so the deletion
		// is sent for the same client.
		ClienteSetupObj cliSetupObj = ClienteSetupObj.carregar(linha.getContext());
		FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(linha.getContext());

		ExcluirAgendamentoObj eliminarAgendamentoObj = new ExcluirAgendamentoObj();
		eliminarAgendamentoObj.setId(ag.getId());
		eliminarAgendamentoObj.setCliente_id(cliSetupObj
				.getClienteID());
		eliminarAgendamentoObj.setUser_id(fcmConfigObj.getToken());

		serviceExclusao.enviar(eliminarAgendamentoObj);
	}

	private boolean verificarExistenciaItens() {
		// True for one or more entries; a null list counts as empty.
		return lista != null && lista.size() >= 1;
	}

	// Moves the header title to the right of the back button when they overlap
	@Override
	public void onGlobalLayout() {
		if (hitted) {
			return;
		}

		// Right edge of the back button in parent coordinates; e.g. left 0 and width 48 give 48,
		// so a title whose left edge is 30 overlaps and gets moved.
		int buttonRight = btnBackHeader.getLeft() + btnBackHeader.getWidth();
		if (txtHeader.getLeft() < buttonRight) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.btnBackHeader);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Layout margins are in pixels, so this is 10 px regardless of screen density.
			params.leftMargin = 10;
			txtHeader.setLayoutParams(params);
		}

		// Set whether or not the title was moved, so later layout passes leave it alone.
		hitted = true;
	}
}
