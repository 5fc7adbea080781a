/*
 * Lets the user pick an address in four ways and returns it to the caller. Typing is debounced
 * through the activity's handler: buscar runs the Geocoder on a worker thread, and
 * exibirResultados shows the hits in the same ListaGenericaAdapter that lists recent destinations
 * when the text is short. The favorites fragment overlays the list. abrirMapa opens
 * LocalizacaoAtualActivity, and onActivityResult reads its result back from the shared search
 * EnderecoObj. Each selection ends in selecionar, which merges the choice into a copy of
 * enderecoOriginal when one was passed, sets RESULT_OK and finishes.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Busca de um endereço: pelo texto digitado (Geocoder), pelos recentes, pelos favoritos ou
 * ajustando o pino no mapa. Devolve RESULT_OK com o endereço em EXTRA_ENDERECO_SERIALIZED; ao
 * editar um endereço recebido no mesmo extra, o devolvido mantém o internal_id e o tipo dele.
 */
public class BuscarEnderecoActivity extends BaseFragmentActivity {

    public static final String EXTRA_ENDERECO_SERIALIZED = "EXTRA_ENDERECO_SERIALIZED";

    /**
     * Request code that onActivityResult uses to recognise the map's result.
     */
    private static final int REQUEST_AJUSTAR_MAPA = 1;
    /**
     * Upper bound passed to the Geocoder for one search.
     */
    private static final int MAX_RESULTADOS = 5;
    /**
     * Trimmed text shorter than this shows the recent destinations instead of searching.
     */
    private static final int MIN_CARACTERES_BUSCA = 3;
    /**
     * Delay after the last keystroke before searching; typing quickly cancels each pending search,
     * so a single search runs 600 ms after the final key.
     */
    private static final int ESPERA_DIGITACAO_MS = 600;

    /**
     * The address passed in for editing, or null when picking a new one; it decides the title, the
     * hint, the map's starting point and which fields survive in selecionar.
     */
    private EnderecoObj enderecoOriginal;
    private EditText edtBusca;
    private ListaGenericaAdapter adapter;
    private View containerFavoritos;
    /**
     * Created on first use and kept, so later openings only refresh its list.
     */
    private EnderecosFavoritosFragment favoritosFragment;

    /**
     * A single Runnable instance, so removeCallbacks can cancel the search posted for earlier
     * keystrokes.
     */
    private final Runnable buscarRunnable = this::buscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_endereco);

        enderecoOriginal = (EnderecoObj) getIntent().getSerializableExtra(EXTRA_ENDERECO_SERIALIZED);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.layModalTitle)).setText(enderecoOriginal != null && enderecoOriginal.isEnderecoOrigem()
                ? R.string.localizacaoAtual
                : enderecoOriginal != null && enderecoOriginal.isEnderecoParada() ? R.string.localizacaoPontoDeParada : R.string.localizacaoDestino);

        edtBusca = findViewById(R.id.edtBusca);
        // Only a valid address shows its short form as the hint; the field itself starts empty, so
        // the recent list is shown first.
        if (enderecoOriginal != null && enderecoOriginal.isValid()) {
            edtBusca.setHint(enderecoOriginal.recuperarEnderecoPequenoParaVisualizar());
        }
        edtBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Busca só quando a digitação para
                handler.removeCallbacks(buscarRunnable);
                handler.postDelayed(buscarRunnable, ESPERA_DIGITACAO_MS);
            }
        });

        findViewById(R.id.btnFavoritos).setOnClickListener(v -> exibirFavoritos());
        findViewById(R.id.btnEscolherNoMapa).setOnClickListener(v -> abrirMapa());
        containerFavoritos = findViewById(R.id.fragmentFavoritos);

        RecyclerView recyclerResultados = findViewById(R.id.recyclerResultados);
        // One adapter serves both the recent list and the search results; exibirItens swaps its
        // items.
        adapter = new ListaGenericaAdapter(this, new ArrayList<>());
        recyclerResultados.setAdapter(adapter);

        exibirRecentes();
    }

    @Override
    public void onBackPressed() {
        // The favorites overlay closes first, and a second back leaves the screen without a
        // result.
        if (containerFavoritos.getVisibility() == View.VISIBLE) {
            containerFavoritos.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Os últimos destinos do cliente, do mais recente ao mais antigo.
     */
    private void exibirRecentes() {
        ArrayList<ListaGenericaAdapter.ItemGenericoView> itens = new ArrayList<>();
        for (ClienteHistoricoObj.HistoricoEndereco historico : ClienteHistoricoObj.getInstance(this).getDesejados()) {
            DadosEnderecoObj dados = new DadosEnderecoObj();
            dados.setRecente(true);
            dados.preencherFromHistoricoObj(historico);
            // Each item's id is its position in the list; a click copies the history entry into a
            // new EnderecoObj before selecting it.
            itens.add(new ListaGenericaAdapter.ItemGenericoView(itens.size(), dados.getPrimeiraLinha(), dados.getSegundaLinha(),
                    R.drawable.ic_search, 0, ContextCompat.getColor(this, R.color.cinza_medio_escuro), 0, v -> {
                EnderecoObj endereco = new EnderecoObj();
                endereco.copyDataFrom(this, historico);
                selecionar(endereco);
            }, null));
        }
        exibirItens(itens);
    }

    /**
     * Procura o texto no Geocoder, fora da thread principal.
     */
    private void buscar() {
        // Read on the main thread before the worker starts, so the worker and the later staleness
        // check use the same trimmed text.
        final String texto = edtBusca.getText().toString().trim();
        if (texto.length() < MIN_CARACTERES_BUSCA) {
            exibirRecentes();
            return;
        }
        // getFromLocationName blocks, hence the worker thread; any exception is logged and a null
        // list is posted, which shows the not-found row.
        new Thread(() -> {
            List<Address> enderecos = null;
            try {
                enderecos = new Geocoder(getApplicationContext(), Locale.getDefault()).getFromLocationName(texto, MAX_RESULTADOS);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
            final List<Address> resultado = enderecos;
            // Results go back to the main thread through the handler, because views may only be
            // touched there.
            handler.post(() -> exibirResultados(texto, resultado));
        }).start();
    }

    private void exibirResultados(String texto, List<Address> resultado) {
        // Uma busca antiga que chega depois de o texto mudar é descartada
        if (isFinishing() || !texto.equals(edtBusca.getText().toString().trim())) return;
        ArrayList<ListaGenericaAdapter.ItemGenericoView> itens = new ArrayList<>();
        if (resultado != null) {
            for (Address address : resultado) {
                // Hits without coordinates are skipped, since a chosen address needs a position.
                if (!address.hasLatitude() || !address.hasLongitude()) continue;
                EnderecoObj endereco = montarEndereco(address);
                // The second line shows the full address text only when a street was found;
                // otherwise it is null.
                itens.add(new ListaGenericaAdapter.ItemGenericoView(itens.size(), endereco.recuperarLogradouroComNumero(),
                        Util.ehVazio(endereco.getLogradouro()) ? null : endereco.getEndereco(),
                        R.drawable.user_pin, 0, 0, 0, v -> selecionar(endereco), null));
            }
        }
        // With no usable hit, the list shows a single not-found row with no click handler.
        if (itens.isEmpty()) {
            itens.add(new ListaGenericaAdapter.ItemGenericoView(0, getString(R.string.nenhum_endereco_encontrado), null,
                    0, 0, 0, 0, null, null));
        }
        exibirItens(itens);
    }

    private void exibirItens(ArrayList<ListaGenericaAdapter.ItemGenericoView> itens) {
        adapter.setItensList(itens);
        adapter.notifyDataSetChanged();
    }

    private EnderecoObj montarEndereco(Address address) {
        EnderecoObj endereco = new EnderecoObj();
        endereco.setLogradouro(address.getThoroughfare());
        endereco.setNumero(address.getSubThoroughfare());
        endereco.setBairro(address.getSubLocality());
        // City falls back to the sub-admin area when the Geocoder has no locality.
        endereco.setCidade(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
        endereco.setUf(address.getAdminArea());
        endereco.setCep(address.getPostalCode());
        // getMaxAddressLineIndex is -1 when there are no address lines, and then the feature name
        // is used instead.
        endereco.setEndereco(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
        endereco.setLat(address.getLatitude());
        endereco.setLng(address.getLongitude());
        endereco.setProvider("geocoder");
        return endereco;
    }

    private void exibirFavoritos() {
        // A lista de favoritos mede distâncias a partir da origem da nova solicitação
        NovaSolicitacaoSetupObj novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        // An empty origin is put in place when none is set, so the favorites list has an origin
        // object to read.
        if (novaSetupObj.getEnderecoOrigem() == null) {
            novaSetupObj.setEnderecoOrigem(new EnderecoObj());
        }
        if (favoritosFragment == null) {
            favoritosFragment = EnderecosFavoritosFragment.newInstance();
            // The first callback hides the overlay; the second turns the chosen favorite into an
            // EnderecoObj through EnderecoUtil and selects it, ignoring a null result.
            favoritosFragment.setCallbacks(() -> containerFavoritos.setVisibility(View.GONE),
                    dados -> EnderecoUtil.obterEnderecoPelosDados(this, dados, false, endereco -> {
                        if (endereco != null) selecionar(endereco);
                    }));
            // commitNow attaches the fragment synchronously, before the overlay becomes visible.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFavoritos, favoritosFragment).commitNow();
        } else {
            favoritosFragment.atualizarLista();
        }
        containerFavoritos.setVisibility(View.VISIBLE);
    }

    /**
     * Abre o mapa no endereço recebido (sem ele, na posição da partida) para ajustar o pino.
     */
    private void abrirMapa() {
        // O mapa guarda o tipo do último endereço ajustado e trata a partida pelo GPS; fora a
        // partida, o endereço vai como parada e já com coordenadas, para não virar partida
        EnderecoObj endereco = enderecoOriginal != null ? enderecoOriginal.clone() : new EnderecoObj();
        if (!endereco.isEnderecoOrigem()) endereco.setTipoEnderecoParada();
        EnderecoObj partida = NovaSolicitacaoSetupObj.carregar(this).getEnderecoOrigem();
        // An address without a valid position of its own starts the map at the trip's start; with
        // neither, it goes without coordinates.
        if (!endereco.isValid() && partida != null && partida.isValid()) {
            endereco.setLat(partida.getLat());
            endereco.setLng(partida.getLng());
        }
        Intent intent = new Intent(this, LocalizacaoAtualActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, endereco);
        startActivityForResult(intent, REQUEST_AJUSTAR_MAPA);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // O mapa ajusta a posição do endereço compartilhado da busca
        if (requestCode != REQUEST_AJUSTAR_MAPA || resultCode != RESULT_OK || !EnderecoObj.getInstanceSearch().isValid()) return;
        // Cloned, so later changes to the shared instance do not reach the returned address.
        EnderecoObj ajustado = EnderecoObj.getInstanceSearch().clone();
        // O texto só vale se o pino ficou onde estava; senão vem do endereço da nova posição
        if (!Util.ehVazio(ajustado.getEndereco()) && enderecoOriginal != null && ajustado.getLatLng().equals(enderecoOriginal.getLatLng())) {
            selecionar(ajustado);
        } else {
            LocationGooglePlayRetriever.getInstance(this).getEndereco(this, ajustado.getLat(), ajustado.getLng(),
                    ClienteSetupObj.carregar(this).getUsar_geocode_nativo_gps(), 1, this::selecionar);
        }
    }

    /**
     * Devolve o endereço escolhido. Editando, os dados vão para uma cópia do original, que guarda o
     * internal_id e o tipo.
     */
    private void selecionar(EnderecoObj dados) {
        // With no original, the chosen object is returned as it is.
        EnderecoObj endereco = dados;
        if (enderecoOriginal != null) {
            // Fields not copied below, such as internal_id and the address type, keep the
            // original's values.
            endereco = enderecoOriginal.clone();
            endereco.setEndereco(dados.getEndereco());
            endereco.setLogradouro(dados.getLogradouro());
            endereco.setNumero(dados.getNumero());
            endereco.setComplemento(dados.getComplemento());
            endereco.setBairro(dados.getBairro());
            endereco.setCidade(dados.getCidade());
            endereco.setUf(dados.getUf());
            endereco.setCep(dados.getCep());
            endereco.setApelido(dados.getApelido());
            endereco.setProvider(dados.getProvider());
            endereco.setLat(dados.getLat());
            endereco.setLng(dados.getLng());
        }
        Util.hideKeyboard(edtBusca);
        // The caller reads the result from the same extra key that carried the input.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ENDERECO_SERIALIZED, endereco));
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
