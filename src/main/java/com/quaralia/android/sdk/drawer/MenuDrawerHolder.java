package com.quaralia.android.sdk.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.android.sdk.R;
import com.quaralia.android.sdk.view.HttpImageView;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.list.CellHolder;

/**
 * Binds one MenuDrawerItem to a drawer row and marks the row selected when its menuId matches the
 * current selection.
 */
public class MenuDrawerHolder extends CellHolder<MenuDrawerItem> {

    TextView text;
    TextView subtext;
    HttpImageView icon;
    ImageView iconInfo;
    private int selectedMenuId;

    /**
     * A recycled convertView must carry a MenuDrawerHolder as its tag, or the cast fails.
     * selectedId is set on both paths because a reused row may still hold an older selection.
     */
    public static View getCell(Context ctx, View convertView, ViewGroup parent, int position, MenuDrawerItem data, int xmlId, int selectedId) {
        MenuDrawerHolder holder;
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(ctx);
            convertView = li.inflate(xmlId, parent, false);
            holder = new MenuDrawerHolder();
            holder.init(convertView);
            holder.selectedMenuId = selectedId;
        } else {
            holder = (MenuDrawerHolder) convertView.getTag();
            holder.selectedMenuId = selectedId;
        }

        holder.updateData(ctx, data, position);

        return convertView;
    }

    @Override
    protected void buildHolder(View view) {
        // Only text is required in the layout. subtext, icon and iconInfo may be missing, so
        // fillCell checks them for null.
        text = (TextView) view.findViewById(R.id.text);
        subtext = (TextView) view.findViewById(R.id.subtext);
        icon = (HttpImageView) view.findViewById(R.id.image);
        iconInfo = (ImageView) view.findViewById(R.id.image_info);
    }

    @Override
    protected void fillCell() {
        if (data.getCellBackgroundId() > 0) {
            view.setBackgroundResource(data.getCellBackgroundId());
        }

        String textStr = data.name;

        // Category rows lose any click listener and show their name upper-cased. A null name is
        // passed through unchanged.
        if (data.isCategory) {
            view.setOnClickListener(null);
            if (textStr != null)
                textStr = textStr.toUpperCase();
        }
        text.setText(textStr);
        if (data.getColorTextRes() > 0) {
            text.setTextColor(context.getResources().getColor(data.getColorTextRes()));
        }
        if (subtext != null) {
            if (data.getColorTextRes() > 0) {
                subtext.setTextColor(context.getResources().getColor(data.getColorTextRes()));
            }
            if (data.subtitle != null) {
                subtext.setVisibility(View.VISIBLE);
                subtext.setText(data.subtitle);
            } else subtext.setVisibility(View.GONE);
        }

        if (icon != null) {
            // A resource id wins over a URL. With neither, the icon is hidden so a recycled row
            // keeps no old image.
            if (data.drawableIconId != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(data.drawableIconId);
            } else if (data.drawableIconUrl != null) {
                icon.setVisibility(View.VISIBLE);
                icon.loadImage(data.drawableIconUrl, DeviceData.get().getContext());
            } else {
                icon.setVisibility(View.GONE);
            }

        }

        if (iconInfo != null) {
            if (data.iconeInfoId != 0) {
                iconInfo.setVisibility(View.VISIBLE);
                iconInfo.setImageResource(data.iconeInfoId);
            } else {
                iconInfo.setVisibility(View.GONE);
            }
        }

        // Selection state is set on every bind, including false, so a reused row drops an earlier
        // highlight.
        boolean selected = selectedMenuId == data.menuId;
        text.setSelected(selected);
        if (icon != null) icon.setSelected(selected);
        if (subtext != null) subtext.setSelected(selected);
    }

}
