/*
 * Adapter for a single-choice list of plain strings, each row a radio button followed by a
 * divider. The checked row is whatever setSelectedItemPosition last stored, and the adapter never
 * changes that value itself. getView draws the checked row bold in the theme's primary color and
 * the others in medium weight with font_color_three. A check-change listener keeps that styling in
 * step when the user taps. The caller reads getSelectedItemPosition and must call
 * setSelectedItemPosition and refresh the list to move the selection.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.List;

/**
 * Adapter para lista de itens do tipo single choice.
 */
public class BandeiraAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mItems;
    /**
     * Starts at 0 as an int field default, so the first item shows as checked until a position is
     * set.
     */
    private int mSelectedItemPosition;

    public BandeiraAdapter(Context context, List<String> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; identify items by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Typeface fontMedium = Util.getCustomFontMedium(mContext);
        // Only the style int of the bold typeface is kept; it is applied on top of the medium
        // typeface through setTypeface(Typeface, int).
        final int fontBold = Util.getCustomFontBold(mContext).getStyle();

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_single_choice, parent, false);
            holder = new ViewHolder();
            holder.mRadio = convertView.findViewById(R.id.radioButton);
            holder.mDivider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mRadio.setText(getItem(position));
        holder.mRadio.setTypeface(fontMedium);
        holder.mRadio.setChecked(mSelectedItemPosition == position);
        // Styling is applied explicitly here because setChecked notifies listeners only when the
        // state actually changes, so a recycled view could otherwise keep the previous row's look.
        changeRadioButtonAppearance(holder.mRadio, fontMedium, fontBold, holder.mRadio.isChecked());
        // Hides the divider only under the last row. For a 3-item list, position 2 has none.
        holder.mDivider.setVisibility((position == mItems.size() - 1) ? View.GONE : View.VISIBLE);

        // Replaces any listener left by an earlier binding of this recycled view. It only restyles
        // the radio and does not record the selection.
        holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeRadioButtonAppearance(holder.mRadio, fontMedium, fontBold, isChecked);
            }
        });

        return convertView;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.mSelectedItemPosition = selectedItemPosition;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    private void changeRadioButtonAppearance(final RadioButton radioButton, final Typeface typeFaceMedium,
                                             final int fontBold, boolean isSelected) {
        if (isSelected) {
            radioButton.setTypeface(typeFaceMedium, fontBold);
            radioButton.setTextColor(StyleUtil.getThemeColorPrimary(mContext));

        } else {
            radioButton.setTypeface(typeFaceMedium);
            radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_three));
        }
    }

    private class ViewHolder {
        private RadioButton mRadio;
        private View mDivider;
    }
}
