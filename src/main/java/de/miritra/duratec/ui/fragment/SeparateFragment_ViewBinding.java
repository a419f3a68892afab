/*
 * Connects a SeparateFragment to its inflated layout as a ButterKnife Unbinder. The constructor
 * looks up each required view in the source hierarchy and stores it in the fragment's fields. It
 * also attaches debounced click listeners that forward to the fragment's split, storno and rebook
 * handlers. Each clickable view is kept in a private field of its own so that unbind can detach
 * its listener later. unbind can run only once; afterwards the fragment's view fields are null and
 * all eight listeners are removed.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SeparateFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets this to null, and that is how a second unbind call is
   * detected.
   */
  private SeparateFragment target;

  /**
   * The clickable views are held only so that unbind can clear their listeners. Each of these
   * fields pairs with one button looked up in the constructor.
   */
  private View view7f090092;

  private View view7f090093;

  private View view7f090094;

  private View view7f090096;

  private View view7f090095;

  private View view7f09008f;

  private View view7f090091;

  private View view7f090090;

  public SeparateFragment_ViewBinding(final SeparateFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. The view is found untyped first so the same instance can be
    // cast into the fragment field, remembered for unbind and given its listener.
    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has another type.
    // A layout missing any of these views therefore fails here at bind time.
    target.mSeparateList = Utils.findRequiredViewAsType(source, R.id.separateList, "field 'mSeparateList'", ListView.class);
    target.mTotalPriceOld = Utils.findRequiredViewAsType(source, R.id.total_price_old, "field 'mTotalPriceOld'", TextView.class);
    target.mTotalPriceSplit = Utils.findRequiredViewAsType(source, R.id.total_price_split, "field 'mTotalPriceSplit'", TextView.class);
    target.mTableNo = Utils.findRequiredViewAsType(source, R.id.table_no, "field 'mTableNo'", TextView.class);
    target.mButtonGroupSeparate = Utils.findRequiredViewAsType(source, R.id.separate_button_group, "field 'mButtonGroupSeparate'", LinearLayout.class);
    target.mButtonGroupStorno = Utils.findRequiredViewAsType(source, R.id.storno_button_group, "field 'mButtonGroupStorno'", LinearLayout.class);
    target.mButtonGroupRebook = Utils.findRequiredViewAsType(source, R.id.rebook_button_group, "field 'mButtonGroupRebook'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_split_abort, "field 'mButtonSplitAbort' and method 'splitAbort'");
    target.mButtonSplitAbort = Utils.castView(view, R.id.btn_split_abort, "field 'mButtonSplitAbort'", Button.class);
    view7f090092 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // calls splitAbort only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.splitAbort();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_split_cash, "field 'mButtonSplitCash' and method 'splitCash'");
    target.mButtonSplitCash = Utils.castView(view, R.id.btn_split_cash, "field 'mButtonSplitCash'", Button.class);
    view7f090093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.splitCash();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_split_more, "field 'mButtonSplitMore' and method 'splitMore'");
    target.mButtonSplitMore = Utils.castView(view, R.id.btn_split_more, "field 'mButtonSplitMore'", Button.class);
    view7f090094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.splitMore();
      }
    });
    // The storno buttons follow the same sequence as the split buttons above: find, cast into the
    // fragment, remember for unbind, then listen.
    view = Utils.findRequiredView(source, R.id.btn_storno_abort, "field 'mButtonStornoAbort' and method 'stornoAbort'");
    target.mButtonStornoAbort = Utils.castView(view, R.id.btn_storno_abort, "field 'mButtonStornoAbort'", Button.class);
    view7f090096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stornoAbort();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_storno, "field 'mButtonStorno' and method 'storno'");
    target.mButtonStorno = Utils.castView(view, R.id.btn_storno, "field 'mButtonStorno'", Button.class);
    view7f090095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.storno();
      }
    });
    // The rebook group uses the same sequence. Abort, part and all each call their own fragment
    // method.
    view = Utils.findRequiredView(source, R.id.btn_rebook_abort, "field 'mButtonRebookAbort' and method 'rebookAbort'");
    target.mButtonRebookAbort = Utils.castView(view, R.id.btn_rebook_abort, "field 'mButtonRebookAbort'", Button.class);
    view7f09008f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rebookAbort();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rebook_part, "field 'mButtonRebookPart' and method 'rebookPart'");
    target.mButtonRebookPart = Utils.castView(view, R.id.btn_rebook_part, "field 'mButtonRebookPart'", Button.class);
    view7f090091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rebookPart();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rebook_all, "field 'mButtonRebookAll' and method 'rebookAll'");
    target.mButtonRebookAll = Utils.castView(view, R.id.btn_rebook_all, "field 'mButtonRebookAll'", Button.class);
    view7f090090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rebookAll();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is cleared so the fragment's views can still be
    // nulled below. A null target means unbind already ran, and the call throws.
    SeparateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view references so the fragment no longer holds the old view hierarchy.
    target.mSeparateList = null;
    target.mTotalPriceOld = null;
    target.mTotalPriceSplit = null;
    target.mTableNo = null;
    target.mButtonGroupSeparate = null;
    target.mButtonGroupStorno = null;
    target.mButtonGroupRebook = null;
    target.mButtonSplitAbort = null;
    target.mButtonSplitCash = null;
    target.mButtonSplitMore = null;
    target.mButtonStornoAbort = null;
    target.mButtonStorno = null;
    target.mButtonRebookAbort = null;
    target.mButtonRebookPart = null;
    target.mButtonRebookAll = null;

    // Removing each listener cuts the link from the view back to the fragment, and then the field
    // is nulled. These calls rely on the constructor having set all eight view fields.
    view7f090092.setOnClickListener(null);
    view7f090092 = null;
    view7f090093.setOnClickListener(null);
    view7f090093 = null;
    view7f090094.setOnClickListener(null);
    view7f090094 = null;
    view7f090096.setOnClickListener(null);
    view7f090096 = null;
    view7f090095.setOnClickListener(null);
    view7f090095 = null;
    view7f09008f.setOnClickListener(null);
    view7f09008f = null;
    view7f090091.setOnClickListener(null);
    view7f090091 = null;
    view7f090090.setOnClickListener(null);
    view7f090090 = null;
  }
}
