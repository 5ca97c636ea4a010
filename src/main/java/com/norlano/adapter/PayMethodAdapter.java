/*
 * Lists payment methods as rows with an icon, a name, an optional introduction and a radio button.
 * getView reuses rows through a ViewHolder tag and copies each PayMethodEntity into it. The radio
 * only mirrors the entity's checked flag, so to change the selection, update the entities and call
 * notifyDataSetChanged.
 */
package com.norlano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.entity.PayMethodEntity;
import com.norlano.util.Utils;

import java.util.ArrayList;

public class PayMethodAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<PayMethodEntity> payMethods;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public PayMethodAdapter(Context context, ArrayList<PayMethodEntity> payMethods)
    {
        this.context = context;
        this.payMethods = payMethods;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public PayMethodEntity getPayMethod(int position)
    {
        return payMethods.get(position);
    }

    @Override
    public int getCount()
    {
        // Null and empty lists both count as zero rows.
        return payMethods != null && payMethods.size() > 0 ? payMethods.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return getPayMethod(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A fresh row is inflated only when there is nothing to recycle. Its child views are
        // looked up once and kept in the holder stored as the view's tag, and recycled rows read
        // them back from that tag.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pay_method, null);
            holder.payIcon = (ImageView) convertView.findViewById(R.id.iv_pay_icon);
            holder.payName = (TextView) convertView.findViewById(R.id.tv_pay_name);
            holder.payIntroduction = (TextView) convertView.findViewById(R.id.tv_pay_introduction);
            holder.chooseRadio = (RadioButton) convertView.findViewById(R.id.rb_choose_pay);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        PayMethodEntity payMethod = getPayMethod(position);
        // The icon URL goes through Utils.resolveUrl before loading. The options are built from
        // the application's default image options on each bind.
        imageLoader.displayImage(Utils.resolveUrl(payMethod.getIconUrl()), holder.payIcon, HSApplication.createDefaultImageOptions().build());
        holder.payName.setText(payMethod.getName());

        String introduction = payMethod.getIntroduction();
        // Both branches set visibility, so a recycled row that hid its introduction shows it again
        // when this method has one.
        if(!TextUtils.isEmpty(introduction))
        {
            holder.payIntroduction.setText(introduction);
            holder.payIntroduction.setVisibility(View.VISIBLE);
        }
        else
            holder.payIntroduction.setVisibility(View.GONE);
        holder.chooseRadio.setChecked(payMethod.isChecked());
        return convertView;
    }

    class ViewHolder
    {
        private ImageView payIcon;
        private TextView payName;
        private TextView payIntroduction;
        private RadioButton chooseRadio;
    }

}
