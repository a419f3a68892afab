/*
 * Shows one row per original receipt line, split between an old and a split receipt, plus an extra
 * deposit row when a positive deposit is stored. oldReceipts, splitReceipts and priceList are read
 * by the same index, so they must be the same length and in the same order. Tapping a quantity
 * button hands the row's pair to SeparateHelper, then redraws the list and recomputes both totals.
 * The totals are shown in the two TextViews passed in, which updateTotal rewrites through
 * TotalPriceHelper.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.SeparatePrice;
import de.miritra.duratec.util.helper.AdditiveFormatter;
import de.miritra.duratec.util.helper.FrenchMenuFormatter;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeparateListAdapter extends BaseAdapter {

	/**
	 * Never filled in the shown code. For "F" rows it reaches ReceiptAdditiveListAdapter as an
	 * empty addition list.
	 */
	List<ReceiptAddition> receiptAdditions = new ArrayList<>();
	List<ReceiptFmGroup> receiptFmGroupList = new ArrayList<>();
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Receipt> oldReceipts;
	private ArrayList<Receipt> splitReceipts;
	private int separateType;
	private TextView totalOldPrice;
	private TextView totalSplitPrice;
	/**
	 * Loaded once in the constructor. A value above 0 adds a trailing row and is subtracted from
	 * the old total.
	 */
	private double deposit;
	private List<SeparatePrice> priceList;

	/**
	 * updateTotal runs here, so both total views show values as soon as the adapter exists.
	 */
	public SeparateListAdapter(ArrayList<Receipt> oldReceipts, ArrayList<Receipt> splitReceipts, int separateType, Context context,
									 TextView totalOldPrice, TextView totalSplitPrice, List<SeparatePrice> priceList) {
		this.oldReceipts = oldReceipts;
		this.splitReceipts = splitReceipts;
		this.separateType = separateType;
		this.context = context;
		this.totalOldPrice = totalOldPrice;
		this.totalSplitPrice = totalSplitPrice;
		this.priceList = priceList;
		deposit = new SharedPreferencesManager(this.context).loadDeposit();

		mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateTotal();
	}

	@Override
	public int getCount() {
		// For example, with 3 receipt lines and deposit 2.5, the count is 4 and position 3 is the
		// deposit row.
		return oldReceipts.size() + ((deposit > 0 ) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The deposit row has no receipt behind it, so a placeholder object is returned.
		if (deposit > 0 && position == oldReceipts.size())
			return new Object();
		else
			return oldReceipts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Replaces all three parallel lists together. The deposit value and the total views are kept.
	 */
	public void reload(ArrayList<Receipt> oldReceipts, ArrayList<Receipt> splitReceipts, List<SeparatePrice> priceList) {
		this.oldReceipts = oldReceipts;
		this.splitReceipts = splitReceipts;
		this.priceList = priceList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Utilities utilities = new Utilities(context);

		final ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_separate_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The deposit row shows a negative formatted price and zero quantities. Its buttons are
		// made non-clickable, since a recycled view may still carry listeners from a receipt row.
		if (deposit > 0 && position == oldReceipts.size())
		{
			holder.titleTextView.setText(context.getString(R.string.VPOS_DEPOSIT));
			holder.priceTextView.setText("-" + utilities.formatPrice("" + deposit));
			holder.amountNumber.setText("0");
			holder.amountNumber.setClickable(false);
			holder.splitNumber.setText("0");
			holder.splitNumber.setClickable(false);
			holder.additiveLayout.setVisibility(View.GONE);
		}
		else {
			final SeparateHelper separateHelper = new SeparateHelper(context);
			final Receipt oldReceipt = oldReceipts.get(position);
			// The same position indexes the split receipt and the price entry. A shorter list
			// throws IndexOutOfBoundsException here.
			final Receipt splitReceipt = splitReceipts.get(position);
			final SeparatePrice separatePrice = priceList.get(position);

			String title = "";
			Plu plu = null;
			Discount discount = null;
			boolean undefined = false;
			// "D" rows are looked up as discounts by number. Every other type is looked up as a
			// PLU. A missing discount or PLU shows as undefined.
			if (oldReceipt.getType().equals("D")) {
				discount = new DbDiscount(context).getOneByNumber(oldReceipt.getNo());
				if (discount == null)
					undefined = true;
			} else {
				plu = new DbPlu(context).getOne(String.valueOf(oldReceipt.getNo()));
				if (plu == null)
					undefined = true;
			}

			holder.priceTextView.setText(utilities.formatPrice("" + separatePrice.getCalcPrice()));
			holder.splitNumber.setText(splitReceipt.getFactor());
			holder.amountNumber.setText(oldReceipt.getFactor());

			holder.additiveLayout.setVisibility(View.GONE);

			if (plu != null) {
				title = plu.getName();
				if (oldReceipt.getType().equals("P"))
					title = utilities.getNameForReceipt(oldReceipt, plu, null);
				holder.titleTextView.setText(title);

				// Only rows with a found PLU get listeners. setOnClickListener also makes the
				// button clickable again after a recycled row had it turned off. Redraw and total
				// update follow each move.
				holder.amountNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						separateHelper.setOldBooking(oldReceipt, splitReceipt, oldReceipts, splitReceipts, separateType, separatePrice);
						notifyDataSetChanged();
						updateTotal();
					}
				});
				holder.splitNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						separateHelper.setSplitBooking(oldReceipt, splitReceipt, oldReceipts, splitReceipts, separateType, separatePrice);
						notifyDataSetChanged();
						updateTotal();
					}
				});
			}

			// Discount rows and unresolved rows show the name or an undefined label with an old
			// quantity of 0, and both buttons are locked.
			if (discount != null || undefined) {
				title = (undefined) ? context.getString(R.string.UNDEFINED) : discount.getName();
				holder.titleTextView.setText(title);
				holder.amountNumber.setText("0");
				holder.amountNumber.setClickable(false);
				holder.splitNumber.setClickable(false);
			}

			if (oldReceipt.getType().equals("P")) {
				DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
				// The second argument selects the addition group: 0 for regular additions, 1 for
				// steady ones. Both are read for the split receipt's id.
				List<ReceiptAddition> additions = dbReceiptAddition.getAllPlusSubReceiptsView(splitReceipt.getId(), 0);

				List<ReceiptAddition> steadyAdditions = dbReceiptAddition.getAllPlusSubReceiptsView(splitReceipt.getId(), 1);

				if(additions.size() > 0 || steadyAdditions.size() > 0) {
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
					holder.additiveList.setLayoutManager(mLayoutManager);

					// Steady additions are keyed by number, so duplicates collapse to the last one
					// seen before being appended. For example, numbers 5, 5, 7 add two entries.
					// HashMap iteration leaves their order unspecified.
					HashMap<Long, ReceiptAddition> groupedAdditions = new HashMap<>();

					if(steadyAdditions.size()>0) {
						for (ReceiptAddition addition : steadyAdditions) {
							groupedAdditions.put(addition.getNo(), addition);
						}
						for (Map.Entry<Long, ReceiptAddition> addition : groupedAdditions.entrySet()) {
							additions.add(addition.getValue());
						}
					}

					ReceiptAdditiveListAdapter receiptAdditiveListAdapter = new ReceiptAdditiveListAdapter(context, additions, receiptFmGroupList, oldReceipt, false);
					holder.additiveList.setAdapter(receiptAdditiveListAdapter);
				} else {
					holder.additiveList.setAdapter(null);
				}
				AdditiveFormatter additiveFormatter = new AdditiveFormatter(context, oldReceipt, holder.additiveLayout, null, true);
			} else if (oldReceipt.getType().equals("F")) {
				DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
				// This local list hides the field of the same name within the "F" branch.
				final List<ReceiptFmGroup> receiptFmGroupList = dbReceiptFmGroup.getAllFromReceiptId(splitReceipt.getId());

				if (receiptFmGroupList.size() > 0) {
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
					holder.additiveList.setLayoutManager(mLayoutManager);

					ReceiptAdditiveListAdapter receiptAdditiveListAdapter = new ReceiptAdditiveListAdapter(context, receiptAdditions, receiptFmGroupList, oldReceipt, false);
					holder.additiveList.setAdapter(receiptAdditiveListAdapter);
				}
				FrenchMenuFormatter frenchMenuFormatter = new FrenchMenuFormatter(context, oldReceipt, holder.additiveLayout, true);
			}
		}
		return convertView;

	}

	public void updateTotal() {
		Utilities utilities = new Utilities(context);
		TotalPriceHelper totalPriceHelper = new TotalPriceHelper(context);

		// The old total has the deposit taken off. For example, 20.00 with a deposit of 2.50
		// becomes 17.5 before formatting. The split total is shown without any deposit change.
		totalOldPrice.setText(utilities.formatPrice(String.valueOf(totalPriceHelper.calculateOldReceiptPrice() - deposit)));
		totalSplitPrice.setText(utilities.formatPrice(String.valueOf(totalPriceHelper.calculateSplitReceiptPrice())));
	}

	class ViewHolder {
		@BindView(R.id.amountNumberOld)
		Button amountNumber;
		@BindView(R.id.amountNumberSplit)
		Button splitNumber;
		@BindView(R.id.title)
		TextView titleTextView;
		@BindView(R.id.price)
		TextView priceTextView;
		@BindView(R.id.additive_list_sep)
		RecyclerView additiveList;
		@BindView(R.id.additive_layout)
		LinearLayout additiveLayout;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
