/*
 * RecyclerView adapter base in which each row's view type is its layout resource id. Subclasses
 * supply the layout and the object for each position. onCreateViewHolder inflates the layout that
 * the view type names through data binding, and onBindViewHolder hands the position's object to
 * the holder to bind.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDataBindingAdapter extends RecyclerView.Adapter<BaseDataBindingViewHolder> {

    @Override
    public BaseDataBindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a layout id because getItemViewType returns getLayoutIdForPosition, so rows
        // sharing a layout also share recycled holders.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
        return new BaseDataBindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BaseDataBindingViewHolder holder, int position) {
        Object obj = getObjForPosition(position);
        holder.bind(obj);
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutIdForPosition(position);
    }

    @LayoutRes
    protected abstract int getLayoutIdForPosition(int position);

    protected abstract Object getObjForPosition(int position);
}
