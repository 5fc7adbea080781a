package br.com.cyverex.passenger.drivermachine.passageiro;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EstimativasCategoriasActivity extends MapControllerActivity {

	private NovaSolicitacaoSetupObj novaSetupObj;

	private FragmentContainerView containerMapa;

	private Marker markerOrigem;
	private Marker markerDestino;
	private ArrayList<Marker> markerParadas;

	//Imagens marcadores localizando
	private ImageView imgGps;
	private ImageView imgPositionGps;
	boolean localizandoVisivel = false;

	//endereco view
	private EnderecoViewManager enderecoViewManager;
	private ConstraintLayout clEnderecoViews;

	private LinkedList<Polyline> polylineList;

	private Polyline polylineRota;

	//Marcador localizacao atual
	private Marker markerLocalAtual;
	private Circle circleLocalAtual;

	/**
	 * These sizes stay 0 until the windows are measured. Until both heights are positive, the
	 * computed placement is skipped and the fixed anchors are used.
	 */
	private int alturaWindowOrigem = 0;
	private int larguraWindowOrigem = 0;
	private int alturaWindowDestino = 0;
	private int larguraWindowDestino = 0;

	private void desenharArcos() {
		if (!hasGoogleMapController() || markerOrigem == null) {
			return;
		}

		GoogleMap map = getGoogleMapController();
		// Old arcs are removed before the destination check, so clearing the destination also
		// clears the drawn route.
		apagarRotas();

		if (markerDestino == null)
			return;

		// markerParadas must be non-null here; an empty list gives a single origin-to-destination
		// leg.
		LatLng[] pontos = new LatLng[markerParadas.size() + 2];
		pontos[0] = markerOrigem.getPosition();

		LatLng latLngAtual;
		LatLng latLngProximo = null;
		latLngAtual = pontos[0];

		LinkedList<LatLng> allPointsCircles = new LinkedList<>();

		// Each leg's points are inserted at the head of the list while legs are walked origin to
		// destination. Since every leg is also destination-first, the whole list runs from the
		// final destination back to the origin.
		for (int i = 0; i < markerParadas.size() + 1; i++) {

			if (i == markerParadas.size()) {
				latLngProximo = markerDestino.getPosition();
			} else {
				latLngProximo = markerParadas.get(i).getPosition();
			}
			pontos[i + 1] = latLngProximo;

			//------
			//arco entre dois pontos do mapa
			PolylineOptions poly = getPolyline(latLngAtual, latLngProximo);

			//insere os pontos de cada trecho no inicio da lista
			allPointsCircles.addAll(0, poly.getPoints());
			latLngAtual = latLngProximo;
		}

		//Draw the segments
		polylineList = new LinkedList<>();
		PolylineOptions polylineOptions = new PolylineOptions();
		// Chunks start transparent and only become visible when the animator colors them.
		for (LatLng cPoint : allPointsCircles) {
			// divide em polylines de ate 5 pontos
			if (polylineOptions.getPoints()
					            .size() >= 4) {
				// ultimo ponto do segmento.
				polylineOptions.add(cPoint);

				float largura = (4.0f * getResources().getDisplayMetrics().density);
				polylineOptions.width(largura);
				polylineOptions.color(Color.TRANSPARENT);
				polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
				polylineList.add(map.addPolyline(polylineOptions));

				polylineOptions = new PolylineOptions();
			}
			// The point that closed the previous chunk also opens the next one, so chunks of five
			// points share endpoints and the drawn line has no gaps.
			polylineOptions.add(cPoint);
		}
		polylineOptions.width(5);
		polylineOptions.color(Color.TRANSPARENT);
		polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
		polylineList.add(map.addPolyline(polylineOptions));

		//rota animation.
		ValueAnimator vAnimator = ValueAnimator.ofFloat(0f, 1f);
		// The animator plays stops+2 times, each pass lasting (stops+1)×600 ms. With one stop that
		// is three passes of 1200 ms after a 600 ms delay. lastFractionIndex survives between
		// passes, so chunks already colored stay colored.
		vAnimator.setRepeatCount(markerParadas.size() + 1);
		vAnimator.setDuration((markerParadas.size() + 1) * 600L);
		vAnimator.setStartDelay(600L);
		vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public int lastFractionIndex = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Retrieve the new animation fraction
				float animatedFraction = valueAnimator.getAnimatedFraction();
				// Pinta as polylines ate a fracao atual, do fim da lista para o inicio
				for (int i = lastFractionIndex; i < polylineList.size() * animatedFraction; i++) {
					// Indexing from the end colors chunks starting at the origin side, because the
					// list is ordered destination first.
					Polyline polyline = polylineList.get(polylineList.size() - 1 - i);
					polyline.setColor(ContextCompat.getColor(EstimativasCategoriasActivity.this,
							R.color.polyline_cinza));

					lastFractionIndex = i;
				}
			}
		});
		vAnimator.start();
	}

	private void apagarRotas() {
		if (polylineRota != null)
			polylineRota.remove();

		if (!Util.ehVazio(polylineList)) {
			for (Polyline polyline : polylineList) {
				polyline.remove();
			}
		}
	}

	private PolylineOptions getPolyline(LatLng latLngOrigem, LatLng latLngDest) {

		PolylineOptions rectOptions = new PolylineOptions();
		double distance = SphericalUtil.computeDistanceBetween(latLngOrigem, latLngDest);

		double radius = distance / 2;

		// Raio do arco (angulo de 45 graus)
		double centerlatLng = radius / Math.sin(Math.PI / 4);

		// Distancia do ponto medio ate o centro do arco
		double smallx = centerlatLng * Math.cos(Math.PI / 4);

		double heading = SphericalUtil.computeHeading(latLngOrigem, latLngDest);
		LatLng midPoint = SphericalUtil.computeOffset(latLngOrigem, radius, heading);
		int k = 1;
		if (latLngOrigem.longitude - latLngDest.longitude > 0) {
			k *= -1;
		}

		// The center sits half the chord away from the midpoint, perpendicular to the heading, so
		// the chord subtends 90° of a circle with radius chord/√2. For a 1000 m leg, the midpoint
		// is 500 m out, the arc radius is about 707.1 m and the center is 500 m to the side. k
		// flips the side when the origin lies east of the destination.
		LatLng center = SphericalUtil.computeOffset(midPoint, smallx, heading + k * 90);

		rectOptions.add(latLngDest);

		//Heading do centro do arco ate o destino.
		double pointsHeading = SphericalUtil.computeHeading(center, latLngDest);

		// Points run from the destination back toward the origin in 0.9° steps. Step 0 lands on
		// the destination again and the last step stops at 89.1°, so the origin is appended
		// explicitly.
		for (int i = 0; i < 100; i++) {
			//100 pontos ao longo de 90 graus do arco, partindo do destino.
			rectOptions.add(SphericalUtil.computeOffset(center, centerlatLng, pointsHeading + k * (-1) * (i * (90.0 / 100))));
		}
		rectOptions.add(latLngOrigem);

		return rectOptions;
	}

	//Metodo mostrar localizando (origem).
	private void mostrarLocalizando(boolean bMostrar) {

		// localizandoVisivel covers the gap between posting and the view being shown, so repeated
		// calls do not stack animations. The indicator hides itself after 2 s.
		if (bMostrar && !imgGps.isShown()) {
			if (localizandoVisivel)
				return; //deve estar ocorrendo (por causa do delay) apenas ignorar.
			localizandoVisivel = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					imgGps.setVisibility(View.VISIBLE);
					imgPositionGps.setVisibility(View.GONE);

					Animation an = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this,
							R.anim.anim_rot_clock);
					an.setInterpolator(new AccelerateDecelerateInterpolator());
					imgGps.startAnimation(an);
					handler.postDelayed(() -> mostrarLocalizando(false), 2000); //exibir por 2s e esconder.
				}
			});
		}
		if (!bMostrar & (imgGps.isShown()) & localizandoVisivel) { //esconder localizando
			localizandoVisivel = false;
			imgGps.clearAnimation();
			imgGps.setVisibility(View.GONE);
			imgPositionGps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * salvar is the visibility applied to every marker, route line and the address views.
	 */
	private void configurarExibicaoMarcadores(boolean salvar) {

		if (!hasGoogleMapController())
			return;

		if (markerOrigem != null)
			markerOrigem.setVisible(salvar);
		if (markerDestino != null)
			markerDestino.setVisible(salvar);
		clEnderecoViews.setVisibility(salvar ? View.VISIBLE : View.GONE);

		if (!Util.ehVazio(markerParadas)) {
			for (Marker m : markerParadas) {
				m.setVisible(salvar);
			}
		}
		if (!Util.ehVazio(polylineList)) {
			for (Polyline polyline : polylineList) {
				polyline.setVisible(salvar);
			}
		}
		if (polylineRota != null)
			polylineRota.setVisible(salvar);

		if (markerLocalAtual != null)
			markerLocalAtual.setVisible(salvar);

		if (circleLocalAtual != null)
			circleLocalAtual.setVisible(salvar);

	}

	//Posiciona as janelas de endereco de origem e destino em relacao aos marcadores.
	private void configurarAncorasMarcadores() {
		if (!hasGoogleMapController() || markerOrigem == null) {
			return;
		}

		//Obter pontos origem
		if (markerDestino != null
				&& novaSetupObj.getEnderecoDestino()
				               .getLatLng() != null && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {

			float[] listAnchorPoints = obterAncorasMarcadores(markerOrigem, markerDestino, larguraWindowOrigem,
					alturaWindowOrigem,
					larguraWindowDestino, alturaWindowDestino);

			if (listAnchorPoints != null) {
				enderecoViewManager.setAncoraJanela(markerOrigem, listAnchorPoints[0], listAnchorPoints[1], true);
				enderecoViewManager.setAncoraJanela(markerDestino, listAnchorPoints[2], listAnchorPoints[3], true);
				return;
			}
		}

		boolean temDuasOrigens = novaSetupObj.getEnderecoOrigem()
				                     .getLatLng() != null && novaSetupObj.getEnderecoDestino()
				                                                         .getLatLng() != null;

		// The fallback gives origin and destination opposite vertical anchors and mirrored
		// horizontal ones. Equal latitudes or longitudes give both windows the same value on that
		// axis.
		float anchorX = -0.10f;
		float anchorY = 0.5f;

		if (markerOrigem != null) {

			if (markerDestino != null && temDuasOrigens) {
				if (novaSetupObj.getEnderecoDestino()
				                .getLng()
				    < novaSetupObj.getEnderecoOrigem()
				                  .getLng()) {
					anchorX = 0.45f;
				} else {
					anchorX = 0.55f;
				}
				if (novaSetupObj.getEnderecoDestino()
				                .getLat()
				    < novaSetupObj.getEnderecoOrigem()
				                  .getLat()) {
					anchorY = 1.70f; //bottom
				} else {
					anchorY = -0.70000005f; //top
				}
			}
			enderecoViewManager.setAncoraJanela(markerOrigem, anchorX, anchorY, true);
		}

		if (markerDestino != null) {

			anchorX = 0.55f;
			anchorY = 1.7f;

			if (markerOrigem != null && temDuasOrigens) {
				if (novaSetupObj.getEnderecoOrigem()
				                .getLng()
				    < novaSetupObj.getEnderecoDestino()
				                  .getLng()) {
					anchorX = 0.45f;
				}
				if (!(novaSetupObj.getEnderecoOrigem()
				                .getLat()
				    < novaSetupObj.getEnderecoDestino()
				                  .getLat())) {
					anchorY = -0.70000005f;
				}
			} else {
				anchorY = -0.70000005f;
			}

			enderecoViewManager.setAncoraJanela(markerDestino, anchorX, anchorY, true);
		}
	}

	/**
	 * Returns {origemX, origemY, destinoX, destinoY} as window anchors, or null when the map has
	 * no size yet or no candidate pair scores above zero. The caller then falls back to fixed
	 * anchors.
	 */
	private float[] obterAncorasMarcadores(Marker markerOrigem, Marker markerDestino, int widthOrigem,
	                                       int heightOrigem,
	                                       int widthDest, int heightDest) {

		if (!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 ||
				    containerMapa.getHeight() == 0)
			return null;

		GoogleMap mapa = getGoogleMapController();
		Projection projection = mapa.getProjection();

		Point positionOrigem = projection.toScreenLocation(markerOrigem.getPosition());
		Point positionDest = projection.toScreenLocation(markerDestino.getPosition());

		int widthMapa = containerMapa.getWidth() - 10;
		int heightMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

		if (heightMapa <= 0) {
			// This is only logged; scoring still runs against the degenerate box.
			CrashUtil.log("Altura do mapa menor ou igual a zero.");
		}

		Point minBox = new Point(0, 0);
		Point maxBox = new Point(widthMapa, heightMapa);

		// Screen positions are moved into the padded map box, matching the 10 px width reduction
		// and the top/bottom padding subtracted from the height.
		positionOrigem.y -= mapTopPadding;
		positionDest.y -= mapTopPadding;
		positionOrigem.x -= 5;
		positionDest.x -= 5;

		//Tamanho do marcador.

		int widthMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
		int heightMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

		//array - pares x, y de ancoras candidatas da janela em relacao ao marcador.
		float[][] listPointsAnchor = {
				{-0.10f, 1.05f}, {-0.10f, 0.9f}, {-0.10f, 0.7f}, {-0.10f, 0.5f}, {-0.10f, 0.3f}, {-0.10f, 0.1f},
				{-0.10f, -0.05f}, {0.15f, -0.05f}, {0.35f, -0.05f}, {0.55f, -0.05f}, {0.75f, -0.05f}, {0.95f, -0.05f},
				{1.05f, -0.05f}, {1.05f, 0.1f}, {1.10f, 0.3f}, {1.10f, 0.5f}, {1.10f, 0.7f}, {1.10f, 0.9f},
				{1.10f, 1.10f},
				{-0.10f, 1.10f}, {0.7f, 1.8f}, {0.5f, 1.8f}, {0.3f, 1.8f}, {0.1f, 1.8f}
		};

		List<float[]> listAnchorOrigem = new ArrayList<>();
		List<float[]> listAnchorDest = new ArrayList<>();

		// A candidate is kept only if the window does not overlap the other marker at all and lies
		// strictly closer to its own marker than to the other one.
		for (int i = 0; i < listPointsAnchor.length; i++) {

			float x = listPointsAnchor[i][0];
			float y = listPointsAnchor[i][1];
			float finalBoxX = 0.5f - x;
			float finalBoxY = 0.5f - y;

			// A window's center is marker + size × (0.5 − anchor). With anchor (-0.10, 0.5) and
			// width 200, the center is 120 px right of the marker and level with it.
			Point boxOrigem = new Point((int) (positionOrigem.x + widthOrigem * finalBoxX),
					(int) (positionOrigem.y + heightOrigem * finalBoxY));

			Point boxDest = new Point((int) (positionDest.x + widthDest * finalBoxX),
					(int) (positionDest.y + heightDest * finalBoxY));

			//evitar que sobreponha marcador ou a janela.
			if (100 == calcularOverlapJanelas(boxOrigem, positionDest, widthOrigem, heightOrigem, widthMarker, heightMarker)) {
				if (100 == calcularDistanciaMarcadores(boxOrigem, positionOrigem, positionDest, widthOrigem, heightOrigem)) {
					listAnchorOrigem.add(listPointsAnchor[i]);
				}
			}

			if (100 == calcularOverlapJanelas(boxDest, positionOrigem, widthDest, heightDest, widthMarker, heightMarker)) {
				if (100 == calcularDistanciaMarcadores(boxDest, positionDest, positionOrigem, widthDest, heightDest)) {
					listAnchorDest.add(listPointsAnchor[i]);
				}
			}
		}

		float[] pontoWindowOrigem = null;
		float[] pontoWindowDest = null;

		int maxDistTotal = 0;

		//Obter max distancia.
		for (float[] destItem : listAnchorDest) {
			float destX = destItem[0];
			float destY = destItem[1];

			for (float[] origemItem : listAnchorOrigem) {
				float origemX = origemItem[0];
				float origemY = origemItem[1];

				Point boxOrigem = new Point((int) (positionOrigem.x + widthOrigem * (0.5f - origemX)),
						(int) (positionOrigem.y + heightOrigem * (0.5f - origemY)));

				Point boxDest = new Point((int) (positionDest.x + widthDest * (0.5f - destX)),
						(int) (positionDest.y + heightDest * (0.5f - destY)));

				int distOrigem = 0;
				distOrigem += calcularVisibilidadeJanela(boxOrigem, widthOrigem, heightOrigem, minBox, maxBox);
				distOrigem = (int) (distOrigem * calcularOverlapJanelas(boxOrigem, boxDest, widthOrigem, heightOrigem, widthDest,
						heightDest) / (float) 100);

				int distDest = 0;
				distDest += calcularVisibilidadeJanela(boxDest, widthDest, heightDest, minBox, maxBox);
				distDest = (int) (distDest * calcularOverlapJanelas(boxDest, boxOrigem, widthDest, heightDest, widthOrigem,
						heightOrigem) / (float) 100);

				// A pair's score multiplies each window's visible percent by its non-overlap
				// percent, then multiplies the two sides together. For example, 100×80/100 and
				// 90×100/100 give 80×90/100 = 72.
				int distTotal = (int) (distOrigem * distDest / (float) 100);
				// Strict > keeps the first best pair found on ties.
				if (distTotal > 0 && distTotal > maxDistTotal) {
					maxDistTotal = distTotal;
					pontoWindowOrigem = listAnchorOrigem.get(listAnchorOrigem.indexOf(origemItem));
					pontoWindowDest = listAnchorDest.get(listAnchorDest.indexOf(destItem));
				}
			}
		}

		if (pontoWindowOrigem != null && pontoWindowDest != null) {
			return new float[]{pontoWindowOrigem[0], pontoWindowOrigem[1], pontoWindowDest[0], pontoWindowDest[1]};
		}
		return null;
	}

	//método que calcula a area visivel da janela em %, box, sendo x - y, minBox e maxBox.
	static public int calcularVisibilidadeJanela(Point centroJanela, int widthJanela, int heightJanela,
	                                             Point pontoMinMapa, Point pontoMaxMapa) {
		// Halving uses integer division, so an odd size loses one pixel.
		int minBoxX = centroJanela.x - widthJanela / 2;
		int maxBoxX = centroJanela.x + widthJanela / 2;

		int minBoxY = centroJanela.y - heightJanela / 2;
		int maxBoxY = centroJanela.y + heightJanela / 2;

		// Returns the percent of the window's area inside the map box, from 0 to 100. Touching an
		// edge counts as clipped. For example, a 200 px wide window centered at x=50 with the box
		// starting at 0 keeps 150 px, giving 75% if its height fits.
		if (minBoxX <= pontoMinMapa.x || maxBoxX >= pontoMaxMapa.x || minBoxY <= pontoMinMapa.y || maxBoxY >= pontoMaxMapa.y) {
			int visibleWidth = widthJanela;
			if (minBoxX <= pontoMinMapa.x) {
				visibleWidth -= (int) (pontoMinMapa.x - minBoxX);
			}
			if (maxBoxX >= pontoMaxMapa.x) {
				visibleWidth -= (int) (maxBoxX - pontoMaxMapa.x);
			}

			int visibleHeight = heightJanela;
			if (minBoxY <= pontoMinMapa.y) {
				visibleHeight -= (int) (pontoMinMapa.y - minBoxY);
			}

			if (maxBoxY >= pontoMaxMapa.y) {
				visibleHeight -= (int) (maxBoxY - pontoMaxMapa.y);
			}

			float percentX = ((float) visibleWidth / (float) widthJanela);
			return Math.max((int) (percentX * visibleHeight / heightJanela * 100), 0);
		}

		return 100;

	}

	//Calcular o overlap entre janelas
	public static int calcularOverlapJanelas(Point centroJanelaA, Point centroJanelaB,
	                                         int widthJanelaA, int heightJanelaA,
	                                         int widthJanelaB, int heightJanelaB) {

		//menor X, menor Y, maior X maior Y. Criando retangulos baseados nos pontos.
		Point minA = new Point(centroJanelaA.x - widthJanelaA / 2, centroJanelaA.y - heightJanelaA / 2);
		Point maxA = new Point(centroJanelaA.x + widthJanelaA / 2, centroJanelaA.y + heightJanelaA / 2);
		Point minB = new Point(centroJanelaB.x - widthJanelaB / 2, centroJanelaB.y - heightJanelaB / 2);
		Point maxB = new Point(centroJanelaB.x + widthJanelaB / 2, centroJanelaB.y + heightJanelaB / 2);

		//Check if the rectangles are overlapping.
		if (minA.x <= maxB.x &&
				    maxA.x >= minB.x &&
				    minA.y <= maxB.y &&
				    maxA.y >= minB.y) {

			//get the overlap region
			int overlapWidth = Math.min(maxA.x, maxB.x) - Math.max(minA.x, minB.x);
			int overlapHeight = Math.min(maxA.y, maxB.y) - Math.max(minA.y, minB.y);

			float overlapArea = (float) (overlapWidth * overlapHeight);
			// The percent is taken against A's area only, so swapping A and B can change the
			// result. For a 100×100 A covered by a 50×40 region, the result is 100 − 20 = 80.
			// Touching edges count as overlapping but add zero area, so they still return 100.
			float percentOverlapArea = (overlapArea / (float) (widthJanelaA * heightJanelaA));

			return Math.max(100 - (int) (percentOverlapArea * 100), 0);
		}

		//no overlap.
		return 100;
	}

	//Obter a menor distancia menor que do outro Marcador
	public static int calcularDistanciaMarcadores(Point ptOrigemBox, Point ptWindow1, Point ptWindow2,
	                                              int widthJanela, int heightJanela) {

		//menor X, menor Y, maior X maior Y. Criando retangulos baseados nos pontos.
		int minBoxX = ptOrigemBox.x - widthJanela / 2;
		int maxBoxX = ptOrigemBox.x + widthJanela / 2;
		int minBoxY = ptOrigemBox.y - heightJanela / 2;
		int maxBoxY = ptOrigemBox.y + heightJanela / 2;

		// Distance from the rectangle to each point on each axis, clamped to 0 when the point is
		// inside the box on that axis.
		int distPt1X = Math.max(minBoxX - ptWindow1.x, ptWindow1.x - maxBoxX);
		int distPt1Y = Math.max(minBoxY - ptWindow1.y, ptWindow1.y - maxBoxY);
		int distPt2X = Math.max(minBoxX - ptWindow2.x, ptWindow2.x - maxBoxX);
		int distPt2Y = Math.max(minBoxY - ptWindow2.y, ptWindow2.y - maxBoxY);

		if (distPt1X < 0) {
			distPt1X = 0;
		}
		if (distPt1Y < 0) {
			distPt1Y = 0;
		}
		if (distPt2X < 0) {
			distPt2X = 0;
		}
		if (distPt2Y < 0) {
			distPt2Y = 0;
		}

		int distancia1 = distPt1X * distPt1X + distPt1Y * distPt1Y;
		int distancia2 = distPt2X * distPt2X + distPt2Y * distPt2Y;

		// Only 100 is accepted by the caller. The last branch always yields 0, since
		// distancia1/distancia2 exceeds 1 there, including when distancia2 is 0.
		if (distancia1 < distancia2) {
			return 100;
		} else if (distancia1 == distancia2) {
			return 99;
		} else {
			//Quanto maior distance1 - menor o resultado obtido
			return Math.max(99 - (int) ((distancia1 / (float) distancia2) * 100), 0);
		}
	}
}
