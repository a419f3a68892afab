/*
 * Base list adapter for navigation entries: subclasses fill the entry list in initEntries, and
 * this class renders each entry as a text row with its icon, dimmed and disabled when the entry is
 * inactive. Row views are recycled through a ViewHolder stored in the view tag. Entry ids double
 * as stable item ids.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Entry;

import java.util.ArrayList;

public abstract class NavigationBaseAdapter extends BaseAdapter {

    private ArrayList<Entry> mEntries;
    private Context mContext;
    private LayoutInflater mInflater;

    public NavigationBaseAdapter(final Context context, final ArrayList<Entry> entries) {
        this.mContext = context;
        this.mEntries = entries;
        // initEntries receives the same list the adapter keeps, so the entries it adds are the
        // ones shown. It runs inside this constructor, before the inflater is set and before any
        // subclass field initialisers.
        initEntries (entries, context);
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEntries.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Entry entry = mEntries.get(position);

        ViewHolder holder;

        // A fresh row gets a new holder stored as its tag; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_navigation, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag() ;
        }

        holder.entry.setText(entry.getName());

        // Both branches set alpha and enabled, since a recycled row may still carry the state of a
        // previous entry.
        if (entry.isActive() == false) {
            holder.entry.setAlpha(0.3f);
            holder.entry.setEnabled(false);
        } else {
            holder.entry.setAlpha(1f);
            holder.entry.setEnabled(true);
        }

        holder.entry.setCompoundDrawablesWithIntrinsicBounds(entry.getIconId(), null, null, null);

        return convertView;
    }

    /**
     * Linear scan that returns the position of the first entry with this id, or -1 when none
     * matches.
     */
    public int getPositionForId (int id) {
        int positionNr = 0;

        for (Entry mEntry : mEntries) {
            if (mEntry.getId() == id) {
                return positionNr;
            }
            positionNr++;
        }
        return -1;
    }


    class ViewHolder {
        @BindView(R.id.entry)
        TextView entry;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    protected abstract void initEntries (final ArrayList<Entry> navEntries, Context context);
}
