/*
 * Adapter for a single-choice list of cancellation reasons read from an array. Each row shows the
 * reason text beside a radio button and a divider. Nothing is checked until
 * setSelectedItemPosition is given a position, and the adapter never records taps itself. A
 * check-change listener styles the title: bold in the theme's primary color when checked, medium
 * weight in font_color_three when not.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.MotivoCancelamentoObj.MotivoCancelamento;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class CancelamentoAdapter extends BaseAdapter {

    private Context mContext;
    private MotivoCancelamento[] mCancelamentos;
    /**
     * -1 matches no position, so every radio starts unchecked.
     */
    private int mSelectedItemPosition = -1;

    public CancelamentoAdapter(Context context, MotivoCancelamento[] cancelamentos) {
        this.mContext = context;
        this.mCancelamentos = cancelamentos;
    }

    @Override
    public int getCount() {
        return mCancelamentos.length;
    }

    @Override
    public MotivoCancelamento getItem(int position) {
        return mCancelamentos[position];
    }

    public void setSelectedItemPosition(int mSelectedItemPosition) {
        this.mSelectedItemPosition = mSelectedItemPosition;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final MotivoCancelamento cancelamento = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_single_choice, parent, false);
            viewHolder.mTxtTitle = convertView.findViewById(R.id.title);
            viewHolder.mRadio = convertView.findViewById(R.id.radioTipoCancelamento);
            viewHolder.mDivider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the title unchanged, so a recycled row keeps the reason text it last
        // showed.
        if (cancelamento != null) {
            viewHolder.mTxtTitle.setText(cancelamento.getMotivo());
        }

        if (position == mCancelamentos.length - 1) {
            viewHolder.mDivider.setVisibility(View.GONE);

        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }

        // The title here is styled only by the check-change listener, which fires when the checked
        // state actually changes. setChecked runs before this row's listener is attached.
        viewHolder.mRadio.setChecked(mSelectedItemPosition == position);
        viewHolder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Loads the fonts on every check change instead of caching them per view.
                if (isChecked) {
                    viewHolder.mTxtTitle.setTypeface(
                            Util.getCustomFontMedium(mContext),
                            Util.getCustomFontBold(mContext).getStyle());

                    viewHolder.mTxtTitle.setTextColor(
                            StyleUtil.getThemeColorPrimary(mContext));

                } else {
                    viewHolder.mTxtTitle.setTypeface(
                            Util.getCustomFontMedium(mContext));

                    viewHolder.mTxtTitle.setTextColor(
                            ContextCompat.getColor(mContext, R.color.font_color_three));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView mTxtTitle;
        private RadioButton mRadio;
        private View mDivider;
    }
}
