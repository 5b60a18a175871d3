/*
 * Shows each row of a brand cursor as one list item holding the brand name. newView inflates the
 * item layout and stores a holder with the name view in the view's tag. bindView reads that tag
 * back, so it relies on newView, through setViewHolder, having run on the same view first.
 */
package com.norvitra.checkcosmetics;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class BrandListCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private int mFlags;

    public BrandListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mFlags = flags;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the name view so bindView does not search the layout again each time a recycled row
     * is rebound.
     */
    private class ViewHolder {
        public TextView tvName;
        public boolean needInflate;
    }

    public void setViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = v.findViewById(R.id.tv_brand_item_name);
        holder.needInflate = false;
        v.setTag(holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.brand_item, parent, false);
        setViewHolder(view);
        return  view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The column index is looked up by name on every bind, so the cursor must include the
        // brand_name column.
        holder.tvName.setText(cursor.getString(cursor.getColumnIndex(DatabaseTable.DATA_NAME)));
    }
}
