/*
 * Fills a list of function rows, each with an icon, a label, a coloured circle and an optional
 * switch. Items flagged empty get a bare layout. The other items get the full layout, whose switch
 * reads from and writes to SharedPreferencesManager. The hospitality row and the other switch rows
 * are linked through the shared hospitalityItem holder: toggling a non-hospitality switch enables
 * or disables the hospitality switch without rebuilding the list.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapteritems.FunctionsItem;
import de.miritra.duratec.util.helper.FunctionsHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;

public class SeparateFunctionsListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FunctionsItem> mItems = new ArrayList<>();
	private LayoutInflater mLayoutInflater;
	private OnItemClickListener mItemClickListener;
	/**
	 * Read once in the constructor. Later switch changes go to preferences and do not update this
	 * field.
	 */
	private boolean printFlag = false;
	/**
	 * Holder currently showing the FUNCTION_HOSPITALITY row, or null. The other switch listeners
	 * use it to enable or disable that row's switch directly.
	 */
	private ViewHolder hospitalityItem;
	private static final int EMPTY_VIEW = 0;
	private static final int FILLED_VIEW = 1;


	public SeparateFunctionsListAdapter(Context context, ArrayList<FunctionsItem> items) {
		mItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

			}
		};
		mContext = context;
		mItems = items;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
		printFlag = sharedPreferencesManager.loadIsPrintFlagActive();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Together with getViewTypeCount returning 2, this makes the ListView hand each case only
		// convertViews of its own layout. That is why the casts in getView hold.
		return (mItems.get(position).isEmpty()) ? EMPTY_VIEW : FILLED_VIEW;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		switch (type) {

			case EMPTY_VIEW:
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.adapter_functions_drawer_empty, parent, false);
					EmptyViewHolder emptyViewHolder = new EmptyViewHolder(convertView);
					convertView.setTag(emptyViewHolder);
				}
				break;
			case FILLED_VIEW:
				final ViewHolder viewHolder;

				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.adapter_functions_drawer, parent, false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// A recycled row keeps its old widget state, so every visible property is reset
				// before the new item is applied.
				viewHolder.mModifiers.setVisibility(View.INVISIBLE);
				viewHolder.mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
				viewHolder.mIcon.setVisibility(View.VISIBLE);
				viewHolder.mLabel.setVisibility(View.VISIBLE);
				viewHolder.mIcon.setImageResource(mItems.get(position).getIconId());
				viewHolder.mLabel.setText(mItems.get(position).getLabel());
				viewHolder.mCircle.setColorFilter(ContextCompat.getColor(mContext, mItems.get(position).getColorForBubble()), PorterDuff.Mode.SRC);
				// The listener is removed before setChecked, so filling a recycled row does not
				// fire the previous item's listener and overwrite a preference.
				viewHolder.mSwitch.setOnCheckedChangeListener(null);
				// This holder may have shown the hospitality row before being recycled. Dropping
				// the reference stops print toggles from enabling a switch that now belongs to
				// another item.
				if (hospitalityItem == viewHolder)
					hospitalityItem = null;

				if (mItems.get(position).hasSwitch()) {
					SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
					// For the hospitality row, the checked state comes from the
					// invoice-with-hospitality preference. For every other switch row, it comes
					// from the print flag.
					if (mItems.get(position).getId() == FunctionsHelper.FUNCTION_HOSPITALITY)
					{
						hospitalityItem = viewHolder;
						viewHolder.mSwitch.setChecked(sharedPreferencesManager.loadInvoiceWithHospitality());
						// Enabled only when the print flag is stored as active and the item is
						// available. With the flag off the switch stays disabled, whatever the
						// availability.
						viewHolder.mSwitch.setEnabled(sharedPreferencesManager.loadIsPrintFlagActive() ? mItems.get(position).isAvailable() : false );
					}
					else
					{
						viewHolder.mSwitch.setChecked(sharedPreferencesManager.loadIsPrintFlagActive());
						viewHolder.mSwitch.setEnabled(mItems.get(position).isAvailable());
					}
					viewHolder.mSwitch.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
				}

				// A listener is attached only to visible switches, after setChecked has run.
				// Binding therefore never triggers a save.
				if (viewHolder.mSwitch.getVisibility() == View.VISIBLE) {
					viewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
							// The item is looked up again by the captured position when the switch
							// is toggled, not when the row was bound.
							if (mItems.get(position).getId() == FunctionsHelper.FUNCTION_HOSPITALITY)
								sharedPreferencesManager.saveInvoiceWithHospitality(isChecked);
							else
							{
								// Turning the print flag off disables the hospitality switch at
								// once, and turning it on enables it. This matches the rule
								// applied at bind time, apart from the availability check.
								if(hospitalityItem!=null)
								{
									hospitalityItem.mSwitch.setEnabled(isChecked);
								}
								sharedPreferencesManager.saveIsPrintFlagActive(isChecked);
							}
						}
					});

				}

				break;
		}
		return convertView;

	}

	/**
	 * Returns the snapshot taken at construction, not the current preference.
	 */
	public boolean getPrintFlag() {
		return printFlag;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	class ViewHolder {
		@BindView(R.id.icon)
		ImageView mIcon;
		@BindView(R.id.circle_shape)
		ImageView mCircle;
		@BindView(R.id.label)
		TextView mLabel;
		@BindView(R.id.switchView)
		SwitchCompat mSwitch;
		@BindView(R.id.modifiers)
		TextView mModifiers;
		@BindView(R.id.layout_background)
		RelativeLayout mRelativeLayout;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	class EmptyViewHolder {
		public EmptyViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
