/*
 * Binds a sectioned list of places. Header rows show a text label. Item rows wrap a Geo and show
 * its name in one view and a joined province/city/district/address line in another.
 * AddressSectionEntity carries both kinds of row for BaseSectionQuickAdapter, which calls
 * convertHead for header entries and convert for item entries. The isSelected flag, set when an
 * item entry is constructed, decides the colour of the name.
 */
package com.altavio.modules.view.common.address.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.modules.pojo.Geo;

import java.util.List;

public class AddressItemAdapter extends BaseSectionQuickAdapter<AddressItemAdapter.AddressSectionEntity, AddressItemAdapter.AddressItemViewHolder> {


    public AddressItemAdapter(int layoutResId, int sectionHeadResId, List<AddressSectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(AddressItemViewHolder helper, AddressSectionEntity item) {
        TextView headText = helper.getView(R.id.address_tv_header_text);
        headText.setText(item.header);
    }

    @Override
    protected void convert(AddressItemViewHolder helper, AddressSectionEntity item) {
        Geo geo = item.t;
        TextView tv_address = helper.getView(R.id.address_tv_address);
        TextView tv_address_detail = helper.getView(R.id.address_tv_city);
        tv_address.setText(geo.name);

        // Colour is set in both branches because row views are recycled; without the gray branch a
        // reused view would keep the highlight colour.
        if (item.isSelected ) {
            tv_address.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor));
        } else {
            tv_address.setTextColor(ContextCompat.getColor(mContext,R.color.common_gray));
        }

        // Parts are joined with no separator. Example: province "A", city "A", district "D" gives
        // "AD", since a city equal to its province is skipped. City is also skipped whenever
        // province is null.
        StringBuilder address = new StringBuilder();
        if (geo.province != null) {
           address.append(geo.province);
           if (!geo.province.equals(geo.city)) {
               address.append(geo.city);
           }
        }

        if (geo.district != null) {
            address.append(geo.district);
        }

        // The street address is appended unless it is the literal string "[]".
        if (!geo.address.equals("[]")) {
            address.append(geo.address);
        }
        tv_address_detail.setText(address.toString());
    }

    public static class AddressSectionEntity extends SectionEntity<Geo> {

        public boolean isSelected;
        public boolean isNone = false;


        public AddressSectionEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public AddressSectionEntity(boolean isHeader, String header, boolean isNone) {
            super(isHeader, header);
            this.isNone = isNone;
        }


        /**
         * Item-row constructor; header rows use the other two constructors, and the three-argument
         * one also sets isNone.
         */
        public AddressSectionEntity(Geo geo, boolean isSelected) {
            super(geo);
            this.isSelected = isSelected;
        }



    }

    /**
     * holder
     */
    public class AddressItemViewHolder extends BaseViewHolder {

        public AddressItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
