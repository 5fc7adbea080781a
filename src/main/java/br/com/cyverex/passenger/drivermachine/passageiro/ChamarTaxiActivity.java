package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Escolha da partida, das paradas e do destino da nova solicitação. Cada linha abre a busca de
 * endereço; ao continuar, os endereços vão para o NovaSolicitacaoSetupObj e abre a tela de
 * estimativas por categoria. Reaberta pela tela de categorias, só salva e volta para ela.
 */
public class ChamarTaxiActivity extends BaseFragmentActivity {

    /** Aberta pela tela de categorias: mostra só as paradas e o destino. */
    public static final String EXTRA_EXIBIR_SOMENTE_DESTINOS = "EXTRA_EXIBIR_SOMENTE_DESTINOS";
    /** A solicitação anterior não foi atendida: segue direto para a tela de categorias, que avisa. */
    public static final String EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE = "EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE";
    /** Paradas mais o destino. */
    public static final int QUANTIDADE_MAXIMA_DESTINOS = 3;

    // Código do resultado da busca: REQUEST_ENDERECO + 1 + posição (a partida é a posição -1)
    private static final int REQUEST_ENDERECO = 300;

    protected NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj cliSetupObj;
    private EnderecoObj origem;
    // Paradas e, por último, o destino; os ainda não escolhidos ficam sem coordenadas
    private final LinkedList<EnderecoObj> destinos = new LinkedList<>();
    private boolean somenteDestinos;

    private ListaGenericaAdapter adapter;
    private Button btnAdicionarParada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chamar_taxi);

        cliSetupObj = ClienteSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        somenteDestinos = getIntent().getBooleanExtra(EXTRA_EXIBIR_SOMENTE_DESTINOS, false);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.para_onde_vamos);

        // A partida vem da solicitação em montagem ou, sem ela, da posição atual
        origem = novaSetupObj.getEnderecoOrigem();
        if (origem == null || !origem.isValid()) {
            origem = EnderecoObj.getInstanceOrigem().clone();
            if (!origem.isValid()) localizarOrigem();
        }
        destinos.addAll(novaSetupObj.getListaParadas());
        if (destinos.isEmpty()) destinos.add(new EnderecoObj());

        RecyclerView recyclerEnderecos = findViewById(R.id.recyclerEnderecos);
        adapter = new ListaGenericaAdapter(this, new ArrayList<>());
        recyclerEnderecos.setAdapter(adapter);

        btnAdicionarParada = findViewById(R.id.btnAdicionarParada);
        btnAdicionarParada.setOnClickListener(v -> adicionarParada());

        Button btnContinuar = findViewById(R.id.btnContinuar);
        StyleUtil.corrigirContrasteTextoButton(this, btnContinuar);
        btnContinuar.setOnClickListener(v -> continuar());

        atualizarLista();

        // Não atendida: a corrida anterior segue direto para a tela de categorias
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false) && origem.isValid()) continuar();
    }

    private void localizarOrigem() {
        LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(this);
        GPSDataObj gps = locRet.getCurrentGPSData(true);
        if (Util.invalidPosition(gps)) return;
        locRet.getEndereco(this, gps.getLatitude(), gps.getLongitude(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, endereco -> {
            // O passageiro pode ter escolhido a partida enquanto o endereço era buscado
            if (endereco == null || origem.isValid() || isFinishing()) return;
            origem.copyDataFrom(endereco);
            atualizarLista();
        });
    }

    private void atualizarLista() {
        ArrayList<ListaGenericaAdapter.ItemGenericoView> itens = new ArrayList<>();
        if (!somenteDestinos) {
            itens.add(new ListaGenericaAdapter.ItemGenericoView(-1, getString(R.string.localizacaoAtual), texto(origem),
                    R.drawable.user_pin, 0, 0, 0, v -> buscarEndereco(-1), null));
        }
        for (int i = 0; i < destinos.size(); i++) {
            final int posicao = i;
            boolean destino = i == destinos.size() - 1;
            itens.add(new ListaGenericaAdapter.ItemGenericoView(i,
                    getString(destino ? R.string.localizacaoDestino : R.string.localizacaoPontoDeParada), texto(destinos.get(i)),
                    destino ? R.drawable.user_pin_colorido : R.drawable.endereco_parada_marcador_lista, R.drawable.ic_trash, 0, 0,
                    v -> buscarEndereco(posicao), destinos.size() > 1 ? v -> removerDestino(posicao) : null));
        }
        adapter.setItensList(itens);
        adapter.notifyDataSetChanged();

        btnAdicionarParada.setVisibility(cliSetupObj.getPermitirMultidestinos()
                && destinos.size() < QUANTIDADE_MAXIMA_DESTINOS ? View.VISIBLE : View.GONE);
    }

    private String texto(EnderecoObj endereco) {
        return endereco != null && endereco.isValid() ? endereco.recuperarEnderecoPequenoParaVisualizar() : getString(R.string.toque_para_escolher);
    }

    /**
     * Abre a busca para a linha (-1 é a partida).
     */
    protected void buscarEndereco(int posicao) {
        // A busca (o mapa, a distância dos favoritos) parte da origem já escolhida
        if (!somenteDestinos) novaSetupObj.setEnderecoOrigem(origem);
        Intent intent = new Intent(this, BuscarEnderecoActivity.class);
        intent.putExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED, posicao < 0 ? origem : destinos.get(posicao));
        startActivityForResult(intent, REQUEST_ENDERECO + 1 + posicao);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int posicao = requestCode - REQUEST_ENDERECO - 1;
        if (resultCode != RESULT_OK || data == null || posicao < -1 || posicao >= destinos.size()) return;
        EnderecoObj endereco = (EnderecoObj) data.getSerializableExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED);
        if (endereco == null) return;
        if (posicao < 0) {
            origem = endereco;
        } else {
            destinos.set(posicao, endereco);
        }
        atualizarLista();
    }

    /**
     * A nova parada entra antes do destino e já abre a busca.
     */
    private void adicionarParada() {
        if (destinos.size() >= QUANTIDADE_MAXIMA_DESTINOS) return;
        EnderecoObj parada = new EnderecoObj();
        parada.setTipoEnderecoParada();
        destinos.add(destinos.size() - 1, parada);
        atualizarLista();
        buscarEndereco(destinos.size() - 2);
    }

    private void removerDestino(int posicao) {
        if (destinos.size() > 1 && posicao < destinos.size()) {
            destinos.remove(posicao);
            atualizarLista();
        }
    }

    /**
     * Reaberta pela tela de categorias: só devolve os endereços a ela.
     */
    private boolean isReaberta() {
        return somenteDestinos || getIntent().getBooleanExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, false);
    }

    protected void continuar() {
        if (!somenteDestinos && !origem.isValid()) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio, getString(R.string.localizacaoAtual)));
            return;
        }
        // Linhas sem endereço escolhido ficam de fora; as anteriores ao destino são paradas, a última é o destino
        LinkedList<EnderecoObj> escolhidos = new LinkedList<>();
        for (EnderecoObj endereco : destinos) {
            if (endereco.isValid()) escolhidos.add(endereco);
        }
        if (escolhidos.isEmpty() && cliSetupObj.getExigir_endereco_desejado()) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio, getString(R.string.enderecoChegada)));
            return;
        }
        // Sem destino escolhido fica o destino vazio: a tela de categorias sempre lê um destino
        if (escolhidos.isEmpty()) escolhidos.add(new EnderecoObj());
        for (int i = 0; i < escolhidos.size() - 1; i++) {
            escolhidos.get(i).setTipoEnderecoParada();
        }
        escolhidos.getLast().setTipoEnderecoDestino();
        if (!somenteDestinos) novaSetupObj.setEnderecoOrigem(origem);
        novaSetupObj.getListaParadas().clear();
        novaSetupObj.getListaParadas().addAll(escolhidos);
        novaSetupObj.salvar(this);

        if (isReaberta()) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            return;
        }

        // O motorista escolhido e o aviso de não atendida seguem para a tela de categorias
        Intent intent = new Intent(this, EstimativasCategoriasActivity.class);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
        intent.putExtra(EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, getIntent().getBooleanExtra(EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        finish();
    }
}
