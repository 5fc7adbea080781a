/*
 * Feeds a list view with rows that each pair an item name with a money value formatted in the
 * adapter's currency. Each constructor turns its input into one list of ValorDetalheItem, so the
 * view code reads a single type. The input can be ready-made items or one of two detail arrays,
 * from ride history or from fare estimate data. getView inflates a row once, keeps its two text
 * views in a ViewHolder stored as the view's tag, and refills them when the row is reused.
 * setListValores swaps the list and asks the attached views to redraw.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class ValorDetalheAdapter extends BaseAdapter {
    private ArrayList<ValorDetalheItem> listValores;
    private final Context ctx;
    private final String siglaMoeda;

    public ValorDetalheAdapter(Context ctx, String siglaMoeda, ArrayList<ValorDetalheItem> listValores){
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept as the
        // same reference, not copied.
        this.listValores = listValores == null ? new ArrayList<>() : listValores;
    }
    public ValorDetalheAdapter(Context ctx, String siglaMoeda, HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe[] listValores){
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        this.listValores = new ArrayList<>();
        // Each detail is converted in array order, so the rows keep the source order.
        for(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe item : listValores){
            this.listValores.add(new ValorDetalheAdapter.ValorDetalheItem(item));
        }
    }
    public ValorDetalheAdapter(Context ctx, String siglaMoeda, EstimativaCorridaObj.SolicitacaoValorDetalhe[] listValores){
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        this.listValores = new ArrayList<>();
        for(EstimativaCorridaObj.SolicitacaoValorDetalhe item : listValores){
            this.listValores.add(new ValorDetalheAdapter.ValorDetalheItem(item));
        }
    }

    @Override
    public int getCount() {
        return listValores.size();
    }

    @Override
    public ValorDetalheItem getItem(int i) {
        // Positions out of range give null instead of throwing.
        if(i < 0 || i >= listValores.size()){
            return null;
        }
        return listValores.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ValorDetalheItem item = listValores.get(i);

        ViewHolder holder;
        // A null view means no recycled row is available. A recycled row already carries its
        // holder in the tag, which avoids repeating the findViewById lookups.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(this.ctx);
            view = inflater.inflate(R.layout.valor_detalhe_item, viewGroup, false);

            holder = new ViewHolder();
            holder.txtNomeItem = view.findViewById(R.id.txtNomeItem);
            holder.txtValorItem = view.findViewById(R.id.txtValorItem);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.txtNomeItem.setText(item.getNomeItem());
        // The Float is widened to double, and a null value is passed on as null. If formatarMoeda
        // returns null, the row shows an empty string.
        String valorItem = Util.formatarMoeda(item.getValorItem() != null ? item.getValorItem().doubleValue() : null, this.siglaMoeda);
        holder.txtValorItem.setText(valorItem == null ? "" : valorItem);

        return view;
    }

    private static class ViewHolder {
        private TextView txtNomeItem;
        private TextView txtValorItem;
    }

    /**
     * Plain name and value pair shown by one row. The value may be null, which getView passes to
     * formatarMoeda as null.
     */
    public static class ValorDetalheItem {
        private String nomeItem;
        private Float valorItem;

        public ValorDetalheItem(String nomeItem, Float valorItem){
            this.nomeItem = nomeItem;
            this.valorItem = valorItem;
        }
        /**
         * Copies the name and value from a ride-history detail. The estimate constructor below
         * does the same for its own type.
         */
        public ValorDetalheItem(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe valorDetalhe){
            this.nomeItem = valorDetalhe.getNome();
            this.valorItem = valorDetalhe.getValor();
        }
        public ValorDetalheItem(EstimativaCorridaObj.SolicitacaoValorDetalhe valorDetalhe){
            this.nomeItem = valorDetalhe.getNome();
            this.valorItem = valorDetalhe.getValor();
        }

        public String getNomeItem() {
            return nomeItem;
        }

        public void setNomeItem(String nomeItem) {
            this.nomeItem = nomeItem;
        }

        public Float getValorItem() {
            return valorItem;
        }

        public void setValorItem(Float valorItem) {
            this.valorItem = valorItem;
        }
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the list view call getCount and
     * getView again with the new data.
     */
    public void setListValores(ArrayList<ValorDetalheItem> listValores) {
        this.listValores = listValores;
        notifyDataSetChanged();
    }
}
