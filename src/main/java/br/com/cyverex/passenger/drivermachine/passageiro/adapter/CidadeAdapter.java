package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj.CidadeBandeira;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lista de cidades com escolha unica. Tocar numa linha marca a cidade e entrega o id da bandeira
 * dela; a busca filtra pelo texto "Cidade - UF", sem acentos.
 */
public class CidadeAdapter extends RecyclerView.Adapter<CidadeAdapter.CidadeView> {

	private final Context ctx;
	private final ISimpleCallback<Integer> onCidadeSelecionada;
	private CidadeBandeira[] cidades;
	private final List<CidadeBandeira> filtradas = new ArrayList<>();
	private String filtro = "";
	// A cidade marcada, e nao a posicao: a posicao muda com o filtro
	private CidadeBandeira selecionada;

	public CidadeAdapter(Context ctx, CidadeBandeira[] cidades, ISimpleCallback<Integer> onCidadeSelecionada) {
		this.ctx = ctx;
		this.onCidadeSelecionada = onCidadeSelecionada;
		setCidades(cidades);
	}

	public void setCidades(CidadeBandeira[] cidades) {
		this.cidades = cidades;
		filtrar();
	}

	/**
	 * O callback recebe true quando alguma cidade passou no filtro (SelecaoCidadeFragment esconde
	 * entao o aviso de nenhuma cidade).
	 */
	public void setFiltro(String filtro, ISimpleCallback<Boolean> onFiltrado) {
		this.filtro = normalizar(filtro);
		filtrar();
		notifyDataSetChanged();
		if (onFiltrado != null) {
			onFiltrado.callback(!filtradas.isEmpty());
		}
	}

	/**
	 * Posicao na lista filtrada; -1 desmarca.
	 */
	public void setPosItemSelecionado(int posicao) {
		selecionada = posicao >= 0 && posicao < filtradas.size() ? filtradas.get(posicao) : null;
		notifyDataSetChanged();
	}

	private void filtrar() {
		filtradas.clear();
		if (cidades != null) {
			for (CidadeBandeira cidade : cidades) {
				if (normalizar(cidade.getCidadeUf()).contains(filtro)) {
					filtradas.add(cidade);
				}
			}
		}
	}

	// "São Paulo" vira "sao paulo"
	private static String normalizar(String texto) {
		if (texto == null) return "";
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	@NonNull
	@Override
	public CidadeView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new CidadeView(LayoutInflater.from(ctx).inflate(R.layout.cidade_row, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull CidadeView holder, int position) {
		final CidadeBandeira cidade = filtradas.get(position);
		holder.radioCidade.setText(cidade.getCidadeUf());
		holder.radioCidade.setChecked(cidade == selecionada);
		holder.itemView.setOnClickListener(v -> {
			selecionada = cidade;
			notifyDataSetChanged();
			if (onCidadeSelecionada != null) {
				onCidadeSelecionada.callback(cidade.getBandeira_id());
			}
		});
	}

	@Override
	public int getItemCount() {
		return filtradas.size();
	}

	static class CidadeView extends RecyclerView.ViewHolder {
		final RadioButton radioCidade;

		CidadeView(View view) {
			super(view);
			radioCidade = view.findViewById(R.id.radioCidade);
		}
	}
}
