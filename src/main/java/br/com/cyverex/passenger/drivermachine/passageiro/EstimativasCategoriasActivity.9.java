package br.com.cyverex.passenger.drivermachine.passageiro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.cyverex.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.cyverex.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {
	/* Mostra ao usuário que estamos vendo sua localização atual */
	private Marker markerLocalAtual;
	private Circle circleLocalAtual;

	private Runnable animarPrecisaoGpsRunnable;

	private synchronized void refreshMapPaddings() {
		// aguardar objetos instanciados para continuar
		if (!hasGoogleMapController() || clHeader == null || clBottomSheet == null || txtDinamicaAtiva == null || txtDataHoraAgendamento == null) return;

		// calcular a altura de estimativas/footer
		int peekHeight;
		// When both texts apply, the dynamic-pricing text wins. Only one extra height is added to
		// the peek height.
		if (dinamicaAtiva || txtValorPendente.getVisibility() == View.VISIBLE) {
			peekHeight = bottomSheetBehavior.getPeekHeight() + (dinamicaAtiva ? txtDinamicaAtiva : txtValorPendente).getHeight();
		} else {
			peekHeight = bottomSheetBehavior.getPeekHeight();
		}

		// ajustar o mapa para o local correto
		if (isFragmentosEscondidos()) {
			// se estiver com data/hora de agendamento, considere o txt da data/hora como um novo header
			int heightHeader;
			// The visible schedule text acts as part of the header, so markers are kept below it.
			if (txtDataHoraAgendamento.getVisibility() == View.VISIBLE) { // mostrar marcadores abaixo do agendamento
				heightHeader = clHeader.getHeight() + insetStatusBar + txtDataHoraAgendamento.getHeight();
			} else {
				heightHeader = clHeader.getHeight() + insetStatusBar;
			}
			updateMapPadding(heightHeader, peekHeight);
		} else {
			// While the confirmation fragment is shown, only its height is reserved at the bottom.
			updateMapPadding(0, containerConfirmarPartida.getHeight());
		}
	}

	public void atualizarMapa() {
		if (!hasGoogleMapController()) return;

		boolean destinoNaoVazio = novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

		// The origin marker needs a non-empty address and a LatLng. Otherwise any existing marker
		// and its label are removed and the stored window size is reset to 0.
		if (novaSetupObj.getEnderecoOrigem() != null && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getEndereco()) && novaSetupObj.getEnderecoOrigem().getLatLng() != null) { // adicionar o endereção como parâmetro retrátil, inicialmente estará invisível
			// The marker is created once and only moved afterwards, so its label view stays bound
			// to the same Marker.
			if (markerOrigem == null) {
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap());
				MarkerOptions markerOptions = new MarkerOptions().position(novaSetupObj.getEnderecoOrigem().getLatLng()).anchor(.5f, .85f).icon(bitmapDescriptor);
				markerOrigem = getGoogleMapController().addMarker(markerOptions);
			} else {
				markerOrigem.setPosition(novaSetupObj.getEnderecoOrigem().getLatLng());
			}
			String text = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
			// The label falls back from the short display name to the logradouro, then to the full
			// endereco.
			if (Util.ehVazio(text)) {
				if (Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro())) {
					text = novaSetupObj.getEnderecoOrigem().getEndereco();
				} else {
					text = novaSetupObj.getEnderecoOrigem().getLogradouro();
				}
			}
			enderecoViewManager.createView(markerOrigem, text, null, null, this::abrirTelaEnderecos, markerSize -> {
				larguraWindowOrigem = markerSize.x;
				alturaWindowOrigem = markerSize.y;
			});
		} else {
			if (markerOrigem != null) {
				enderecoViewManager.removeMarkerView(markerOrigem);

				markerOrigem.remove();
				markerOrigem = null;

				larguraWindowOrigem = 0;
				alturaWindowOrigem = 0;
			}
		}

		if (destinoNaoVazio) { // adicionar o endereção como parâmetro retrátil, inicialmente estará invisível
			if (markerDestino == null) {
				Bitmap bitmap = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();
				MarkerOptions markerOptions = new MarkerOptions().position(novaSetupObj.getEnderecoDestino().getLatLng()).anchor(.5f, .88f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				markerDestino = getGoogleMapController().addMarker(markerOptions);
			} else {
				markerDestino.setPosition(novaSetupObj.getEnderecoDestino().getLatLng());
			}
			String text = novaSetupObj.getEnderecoDestino().getDisplayNameResumido();
			if (Util.ehVazio(text)) {
				if (Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())) {
					text = novaSetupObj.getEnderecoDestino().getEndereco();
				} else {
					text = novaSetupObj.getEnderecoDestino().getLogradouro();
				}
			}
			enderecoViewManager.createView(markerDestino, text, estimativaKm, estimativaMinutos, this::abrirTelaEnderecos, markerSize -> {
				larguraWindowDestino = markerSize.x;
				alturaWindowDestino = markerSize.y;
			});
		} else {
			if (markerDestino != null) {
				enderecoViewManager.removeMarkerView(markerDestino);

				markerDestino.remove();
				markerDestino = null;

				larguraWindowDestino = 0;
				alturaWindowDestino = 0;
			}
		}

		// paradas
		if (!Util.ehVazio(markerParadas)) {
			for (Marker markerParada : markerParadas) {
				markerParada.remove();
			}
		}
		// Old stop markers are removed and the list is rebuilt on every call, so atualizarCamera
		// below always iterates a non-null list from this path.
		markerParadas = new ArrayList<>();
		// The last entry of getListaParadas() is never drawn as a stop: the loop stops at size() -
		// 1, so at least two entries are needed before any stop marker appears.
		if (novaSetupObj.getListaParadas().size() - 1 > 0) {
			for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
				EnderecoObj paradaAtual = (EnderecoObj) novaSetupObj.getListaParadas().get(i);
				if (paradaAtual.getLatLng() != null) {
					Bitmap bitmap = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada)).getBitmap();
					MarkerOptions markerOptions = new MarkerOptions().position(paradaAtual.getLatLng()).anchor(.5f, .82f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
					markerParadas.add(getGoogleMapController().addMarker(markerOptions));
				} else {
					// A stop without LatLng is logged and skipped, so markerParadas can hold fewer
					// markers than the list has stops.
					CrashUtil.logException(new Exception("LatLng da parada " + i + " (" + paradaAtual.getEndereco() + ") é nula"));
				}
			}
		}

		// Arcs are drawn only when there is no encoded polyline and no route, and never on the
		// first map load. Otherwise the route is drawn while the fragments are hidden.
		if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
			desenharArcos();
		} else if (isFragmentosEscondidos()) {
			desenharRota();
		}

		atualizarCamera();

		if (primeiraVezCarregandoMapa) {
			// após o desenho da marcação no mapa, mostrar as linhas que ligam ao endereço
			handler.post(() -> enderecoViewManager.exibirViews());
			primeiraVezCarregandoMapa = false;
		}
	}

	private int alturaWindowOrigem = 0, larguraWindowOrigem = 0, alturaWindowDestino = 0, larguraWindowDestino = 0;
	private boolean primeiraVezCarregandoMapa = true;

	private LatLng posicaoOriginal;
	private NovaSolicitacaoSetupObj novaSetupObj;
	private int insetStatusBar = 0;
	private Button btnConfirmar;
	private ConstraintLayout clHeader;
	private ClienteSetupObj cliSetupObj;
	private Integer estimativaMinutos;
	private Float estimativaKm;
	private Polyline polylineRota;
	private Marker markerOrigem;
	private Marker markerDestino;
	private ArrayList<Marker> markerParadas;
	private EnderecoViewManager enderecoViewManager;
	private ConstraintLayout clBottomSheet, clAgoraAgendar, clAgendamento;
	private TextView txtValorPendente, txtDinamicaAtiva, txtAgendar, txtAgora, txtDataHoraAgendamento;
	private boolean dinamicaAtiva = false;
	private BottomSheetBehavior bottomSheetBehavior;
	private boolean permitirAgendamento;
	private Date dataHoraAgendamento;
	private boolean possuiRota;
	private FragmentContainerView containerConfirmarPartida;
	private boolean primeiraVezCarregandoEndereco;
	private String polylineCodificada;

	private void atualizarEnderecoOrigem() {
		EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
		if (!Util.invalidPosition(enderecoOrigem) && Util.ehVazio(enderecoOrigem.getEndereco()) && Util.ehVazio(enderecoOrigem.getBairro()) && Util.ehVazio(enderecoOrigem.getCidade())) {
			// procurar primeiro no histórico de endereços do cliente
			ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
			if (historicoEndereco != null) {
				enderecoOrigem.copyDataFrom(this, historicoEndereco);
				// Re-run the check after copying from history. It returns without geocoding once
				// endereco, bairro or cidade is no longer empty.
				atualizarEnderecoOrigem();
				return;
			}
			// bloquear a confirmação até o endereço ser encontrado
			btnConfirmar.setEnabled(false);
			LocationGooglePlayRetriever.getInstance(this).getEndereco(this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
				@Override
				public void callback(EnderecoObj endereco) {
					enderecoOrigem.copyDataFrom(endereco);
					atualizarEnderecoOrigem();
					// Confirmation is re-enabled only in the geocode callback. Until then the
					// button stays disabled.
					btnConfirmar.setEnabled(true);
					atualizarMapa();
				}
			});
			// Redraws right away, before the geocode answers. The origin marker still needs a
			// non-empty endereco, so it stays hidden until the callback fills it.
			atualizarMapa();
		}
	}

	private void configurarPermissaoAgendamento() {
		if (this.permitirAgendamento) {
			this.clAgoraAgendar.setVisibility(View.VISIBLE);
			boolean agendado = this.dataHoraAgendamento != null;
			// "Now" is clickable only while a schedule exists, and tapping it asks before removing
			// the schedule.
			this.txtAgora.setClickable(agendado);
			this.txtDataHoraAgendamento.setVisibility(agendado ? View.VISIBLE : View.GONE);
			txtAgora.setOnClickListener(view -> {
				if (dataHoraAgendamento != null) {
					ModalBottomSheet.show(this, getString(R.string.certezaExcluirAgendamento), getString(R.string.acaoNaoPodeSerDesfeita), 0, 0, getString(R.string.sim), () -> {
						removerAgendamento();
						// After the schedule is removed, the request is sent again with false.
						enviarService(false);
					}, getString(R.string.nao), null);
				}
			});
			this.txtAgendar.setOnClickListener(view -> {
				// Opens the scheduling window only when nothing is scheduled yet. Editing an
				// existing schedule goes through txtDataHoraAgendamento.
				if (this.dataHoraAgendamento == null) {
					configurarJanelaAgendamento(true, true);
				}
			});
			this.txtDataHoraAgendamento.setOnClickListener(view -> configurarJanelaAgendamento(true, false));
		} else {
			this.clAgoraAgendar.setVisibility(View.GONE);
			this.clAgendamento.setVisibility(View.GONE);
			this.txtDataHoraAgendamento.setVisibility(View.GONE);

			// Se o agendamento não tem permissão e mesmo assim possui um agendamento, mostrar um alerta ao usuário dizendo que o agendamento foi removido
			if (this.dataHoraAgendamento != null) {
				ModalBottomSheet.show(this, getString(R.string.agendamentoIndisponivel), getString(R.string.agendamentoFoiRemovido));
			}
		}
	}

	@Override
	public void measurementTaken(GPSDataObj measurement, boolean acceptedMeasurement) {
		super.measurementTaken(measurement, acceptedMeasurement);
		// aguardar objetos instanciados para continuar
		if (!hasGoogleMapController()) return;

		if (markerLocalAtual == null) {
			Bitmap bitmap = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual)).getBitmap();
			// zIndex -1 keeps the current-location marker under the origin, destination and stop
			// markers.
			MarkerOptions markerOptions = new MarkerOptions().position(measurement.getLatLng()).anchor(.5f, .5f).zIndex(-1f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
		} else {
			animateMarkerToGB(markerLocalAtual, measurement.getLatLng(), new LatLngInterpolator.Linear(), 1000f, new ISimpleCallback<LatLng>() {
				@Override
				public void callback(LatLng result) {
					// metodo para pequenas alterações enquanto o marker esteja se movendo
					// garantir que o circle ao mover se mova também

					if (circleLocalAtual != null) {
						// Keeps the accuracy circle centred on the marker during its 1000 ms
						// slide.
						circleLocalAtual.setCenter(result);
					}
				}
			});
		}

		if (circleLocalAtual == null) {
			CircleOptions circleOptions = new CircleOptions().center(measurement.getLatLng())
				.radius(measurement.getAcuracia())
				.fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
				.strokeWidth(2f)
				.strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
			circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
		} else {
			this.circleLocalAtual.setCenter(measurement.getLatLng());
			// Cancel the previous radius animation so two runnables never push the circle toward
			// different targets.
			this.handler.removeCallbacks(animarPrecisaoGpsRunnable);
			// animar o raio da precisão até o novo valor em 30 passos
			double targetRadius = measurement.getAcuracia(), velocidade = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30.0;
			animarPrecisaoGpsRunnable = new Runnable() {
				@Override
				public void run() {
					if (circleLocalAtual == null) return;
					double currentRadius = circleLocalAtual.getRadius();
					// Snap to the target once it is within one step. This ends the loop, and it
					// also covers an equal radius, where the step is 0.
					if (Math.abs(currentRadius - targetRadius) <= velocidade) {
						circleLocalAtual.setRadius(targetRadius);
						return;
					}
					currentRadius = currentRadius < targetRadius ? currentRadius + velocidade : currentRadius - velocidade;
					circleLocalAtual.setRadius(currentRadius);
					handler.postDelayed(animarPrecisaoGpsRunnable, 16);
				}
			};
			this.handler.post(animarPrecisaoGpsRunnable);
		}
	}

	private void atualizarCamera() {
		if (hasGoogleMapController() && this.markerOrigem != null && isFragmentosEscondidos()) { // gerencia a camera do mapa
			LatLngBounds.Builder builder = new LatLngBounds.Builder().include(markerOrigem.getPosition());
			int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

			if (this.polylineRota != null) {
				for (LatLng latLng : this.polylineRota.getPoints()) {
					builder.include(latLng);
				}
			}

			// The current location frames the camera only when there is no destination.
			if (this.markerDestino != null) {
				builder.include(this.markerDestino.getPosition());
			} else if (markerLocalAtual != null) {
				builder.include(markerLocalAtual.getPosition());
			}

			for (Marker parada : this.markerParadas) {
				builder.include(parada.getPosition());
			}

			try {
				// newLatLngBounds throws IllegalStateException while the map has no size yet. It
				// is logged, and the camera is left unchanged.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
				getGoogleMapController().animateCamera(cameraUpdate);
			} catch (IllegalStateException exception) {
				// map size must be more than zero
				CrashUtil.logException(exception);
			}
		}
    }

	private void atualizarCameraFocarPassageiro() { // muda a camera para perto do ponto original
		if (hasGoogleMapController() && !Util.invalidPosition(this.posicaoOriginal) && !isFragmentosEscondidos()) {
			LatLng point = this.posicaoOriginal;
			// Prefers the live location. Falling back to posicaoOriginal sets
			// primeiraVezCarregandoEndereco.
			if (markerLocalAtual != null && !Util.invalidPosition(markerLocalAtual.getPosition())) {
				point = markerLocalAtual.getPosition();
			} else {
				primeiraVezCarregandoEndereco = true;
			}
			float targetZoom = 18f;
			try {
				CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point, targetZoom);
				getGoogleMapController().animateCamera(cameraPosition, 400, null);
			} catch (IllegalStateException exception) {
				CrashUtil.logException(exception);
			}
		}
	}

	private void desenharRota() {
		if (!hasGoogleMapController()) return;

		// Routes are always cleared first, so without a destination no route remains on the map.
		apagarRotas();
		if (this.markerDestino == null) return;

		PolylineOptions polylineOptions = RotaManager.carregar(this).obterPolyline(polylineCodificada);
		// A null result from obterPolyline leaves no route drawn. polylineRota is not reassigned
		// here.
		if (polylineOptions != null) {
			this.polylineRota = getGoogleMapController().addPolyline(polylineOptions);
		}
	}

}
