/*
 * Shows the articles (PLUs) of one selection window, the favorites, or a single PLU, chosen from
 * the host activity's intent extras. It also drives the active-modifier indicator and the French
 * menu bar, and it closes the GC from the options menu. Closing runs in a fixed order:
 * prepareCloseGC resets preference values, sets msgClass and shows the progress dialog;
 * startConnection registers this fragment with TCPCommunicator; onTCPConnectionStatusChanged sends
 * the close request; onTCPMessageRecieved parses the reply and finishes the activity. In demo
 * mode, demoModeHandler replaces that TCP round trip. The selected category tab is kept in
 * preferences, and a change makes the activity finish.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.ui.activity.FrenchMenuActivity;
import de.miritra.duratec.ui.activity.PagerActivity;
import de.miritra.duratec.ui.adapter.CategoryDetailListAdapter;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.ui.view.SlidingSelectLayout;
import de.miritra.duratec.ui.view.SlidingTabLayout;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.CategoryTabLayoutHelper;
import de.miritra.duratec.util.helper.FrenchMenuHelper;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers as modifier, receipt and TCP listener so that the indicator, the French menu bar and
 * the close flow can react to outside changes.
 */
public class CategoryDetailFragment extends Fragment implements ModifierHelper.ModifierChangeListener, BookingHelper.ReceiptChangeListener, TCPListener {
	@BindView(R.id.categoryDetailList)
	ListView categoryDetailList;
	private CategoryDetailListAdapter categoryDetailListAdapter;
	private Unbinder unbinder;
	private ArrayList<Plu> plus;
	@BindView(R.id.sliding_tabs)
	SlidingTabLayout slidingTabs;
	@BindView(R.id.fmMenuBar)
	LinearLayout mFmMenuBar;
	/**
	 * Filled by onActivityResult, passed to the adapter once in onResume, then reset to an empty
	 * string.
	 */
	private String identifierForAdapter = "";
	@BindView(R.id.modifier_active)
	TextView modifierActive;
	private ModifierHelper modifierHelper;
	private ProgressDialog progressDialog;
	private TCPCommunicator tcpClient;
	SharedPreferencesManager sharedPreferencesManager;
	private String msgClass;
	public static final int CLOSE_GC_TYPE_NORMAL = 0;
	/**
	 * Set only to CLOSE_GC_TYPE_NORMAL in prepareCloseGC; the connection callback sends the close
	 * request only for that type.
	 */
	private int closeCGType;
    /**
     * Tab stored in preferences when the activity was created; onResume compares it with the
     * stored value to detect a tab switch.
     */
    private int selectedTabPosition;

	public CategoryDetailListAdapter getCategoryDetailListAdapter() {
		return categoryDetailListAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the fragment is being recreated, which is recorded for tracking.
		if (savedInstanceState != null) {
			AppTracking.getInstance().trackRestoreFragment(this);
		}
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	public static CategoryDetailFragment newInstance() {
		CategoryDetailFragment fragment = new CategoryDetailFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sharedPreferencesManager = new SharedPreferencesManager(getActivity());

		// PagerActivity hosts the favorites without tabs; every other host is expected to launch
		// this screen with extras containing SelWinNo.
		if (!(getActivity() instanceof PagerActivity)) {

			SlidingTabLayout sTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
            selectedTabPosition = sharedPreferencesManager.loadSelectedTab();

			// getInt returns 0 when SelWinNo is absent.
			final int params = getActivity().getIntent().getExtras().getInt("SelWinNo");
			CategoryTabLayoutHelper helper = new CategoryTabLayoutHelper(getActivity());
			sTabLayout.setDistributeEvenly(true);
			helper.setTabLayoutTabs(sTabLayout);
			sTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
				@Override
				public int getIndicatorColor(int position) {
					return getResources().getColor(R.color.primary);
				}
			});

			sTabLayout.setOnTabSelectedListener(new SlidingTabLayout.TabClickListener() {
				@Override
				public void onClick(View position) {

				}

				// Only the position callback acts. It persists the tab and finishes the activity.
				@Override
				public void onClick(int position) {
					// Remember the chosen tab; the activity is closed so it can be reopened for that tab
					sharedPreferencesManager.saveSelectedTab(position);
					getActivity().finish();
				}
			});

			// Modifier buttons appear when preferences enable them or for selection windows 101 to
			// 199, e.g. 150 shows them and 200 does not.
			if (sharedPreferencesManager.hasButtons() || (params >= 101 && params < 200)) {
				showModifierButtons();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		modifierHelper = new ModifierHelper(getActivity());
		modifierHelper.setOnChangeModifierListener(this);

		View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
		unbinder = ButterKnife.bind(this, view);
		plus = new ArrayList<Plu>();

		// Integer.MAX_VALUE serves as the favorites marker. It stays set when there are no extras,
		// is passed to getAllBySelwinNo, triggers favorites tracking and sets the adapter's
		// boolean flag.
		int selWin = Integer.MAX_VALUE;
		long pluNo = 0;

		// Case: Pager activity favorite category
		if (getActivity().getIntent().getExtras() == null) {
			slidingTabs.setVisibility(View.GONE);

		} else {
			// Case: all others
			selWin = getActivity().getIntent().getExtras().getInt("SelWinNo");
			pluNo = getActivity().getIntent().getExtras().getLong("PluNo");
		}

		new DbSelWin(getActivity());
		DbPlu dbPlu = new DbPlu(getActivity());
		// With SelWinNo 0 or missing and PluNo 42, the single-PLU branch loads PLU 42. If both are
		// 0 the list stays empty.
		if (selWin > 0) {
			plus = (ArrayList<Plu>) dbPlu.getAllBySelwinNo(selWin);
			if (selWin == Integer.MAX_VALUE) {
				AppTracking.getInstance().trackShowFavoritesEvent(plus.size());
			}
		} else if (pluNo > 0) {
			Plu plu = dbPlu.getOne(pluNo);
			if (plu != null) {
				plus.add(plu);
			}
		}

		categoryDetailListAdapter = new CategoryDetailListAdapter(getActivity(), plus, selWin == Integer.MAX_VALUE);
		categoryDetailList.setAdapter(categoryDetailListAdapter);

		// Must run after the adapter is created, because preBookArticle calls into
		// categoryDetailListAdapter.
		preBookArticle(pluNo);
		showFrenchMenuButton();
		showActiveModifier();

		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
		// Receipt changes are only observed while the French menu is active; onDestroyView removes
		// the listener in every case.
		if (sharedPreferencesManager.loadIsFMActive()) {
			BookingHelper.addChangeListener(this);
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SharedPreferencesManager sm = new SharedPreferencesManager(getActivity());

		inflater.inflate(R.menu.menu_category, menu);
		MenuItem closeBillItem = menu.findItem(R.id.close_table);
		// The icon is wrapped before tinting so that the tint can be applied to it.
		Drawable tintedIcon = tintMenuButton(menu.findItem(R.id.close_table).getIcon());
		closeBillItem.setIcon(tintedIcon);
		// The close-table action is hidden while direct sale is active.
		if (sm.loadIsDirectSaleActive()) {
			closeBillItem.setVisible(false);
		}
		menu.findItem(R.id.action_search).setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	private Drawable tintMenuButton(Drawable icon) {
		if (getActivity() != null) {
			icon = DrawableCompat.wrap(icon);
			DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), R.color.font_bright));
		}
		return icon;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.close_table) {
			prepareCloseGC();
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.fmMenuButton)
	public void bookMenu() {
		FrenchMenuHelper helper = new FrenchMenuHelper(getActivity());
		// FrenchMenuActivity is opened only when the French menu booking check passes; otherwise
		// the click does nothing.
		if (helper.checkIfFrenchMenuBookingIsValid()) {
			Intent fmIntent = new Intent(getActivity(), FrenchMenuActivity.class);
			startActivity(fmIntent);
		}
	}

	/**
	 * Called on creation, on resume and on each receipt change. The bar is visible only when the
	 * French menu is active and its booking check passes.
	 */
	public void showFrenchMenuButton() {
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
		if (sharedPreferencesManager.loadIsFMActive()) {
			FrenchMenuHelper frenchMenuHelper = new FrenchMenuHelper(getActivity());
			if (frenchMenuHelper.checkIfFrenchMenuBookingIsValid()) {
				mFmMenuBar.setVisibility(View.VISIBLE);
			} else {
				mFmMenuBar.setVisibility(View.GONE);
			}
		} else {
			mFmMenuBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the selected modifiers whose time check passes. For example, three selected with two
	 * passing shows the indicator with 2. A null list or a zero count hides it.
	 */
	private void showActiveModifier() {
		DbModifierSelected dbModifierSelected = new DbModifierSelected(getActivity());
		List<ModifierSelected> selectedModifierList = dbModifierSelected.getAll();
		if (selectedModifierList == null) {
			// modifierActive is null after unbind clears it, and listener callbacks can still
			// arrive then.
			if (modifierActive != null) {
				modifierActive.setVisibility(View.GONE);
			}
			return;
		}
		int count = 0;
		for (ModifierSelected modifierSelected : selectedModifierList) {
			if (modifierHelper.checkForModifierTimes(modifierSelected.getNo())) {
				count++;
			}
		}

		if (modifierActive != null) {
			if (count != 0) {
				modifierActive.setVisibility(View.VISIBLE);
				modifierActive.setText(getString(R.string.MODIFIER_ACTIVE, count));
			} else {
				modifierActive.setVisibility(View.GONE);
			}
		}
	}

	@OnClick(R.id.modifier_active)
	public void onModifierActiveClick() {
		DbModifierSelected dbModifierSelected = new DbModifierSelected(getActivity());
		// Rebuilds the same filtered list as showActiveModifier, so the dialog title count matches
		// the indicator.
		List<ModifierSelected> selectedModifierList = dbModifierSelected.getAll();
		ArrayList<String> modifierNames = new ArrayList<String>();
		if (selectedModifierList != null) {
			for (ModifierSelected modifierSelected : selectedModifierList) {
				if (modifierHelper.checkForModifierTimes(modifierSelected.getNo())) {
					modifierNames.add(modifierSelected.getName());
				}
			}
		}
		final String[] selectedModifiers = modifierNames.toArray(new String[modifierNames.size()]);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.adapter_active_modifier_list, null);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
				.setCancelable(true)
				.setTitle(getString(R.string.MODIFIER_ACTIVE, selectedModifiers.length))
				.setView(view)
				.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();

		ListView listView = (ListView) view.findViewById(R.id.selected_modifier_list);
		listView.setClickable(false);
		// Tapping any name closes the dialog and recounts the active modifiers.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View textView, int position, long id) {
				dialog.dismiss();
				showActiveModifier();
			}
		});
		listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, selectedModifiers));
		dialog.show();
		// Dialog buttons only exist after show, so the button colour is set afterwards.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1000 and 1001 both store the RESULT extra; any other code leaves the
		// previous identifier unchanged.
		if (resultCode == 1001) {
			identifierForAdapter = data.getStringExtra("RESULT");
		} else if (resultCode == 1000) {
			identifierForAdapter = data.getStringExtra("RESULT");
		}
	}

	/**
	 * Pre-books the first list entry whose number matches pluNo; a pluNo of 0 or less does
	 * nothing.
	 */
	public void preBookArticle(long pluNo) {
		if (pluNo > 0) {
			for (int i = 0; i < plus.size(); i++) {
				if (plus.get(i).getNo() == pluNo) {
					categoryDetailListAdapter.preBookArticle(i);
					break;
				}
			}
		}
	}

	/**
	 * Creates a new ModifierHelper and initializes the selector only when the host layout contains
	 * modifier_tabs.
	 */
	public void showModifierButtons() {
		SlidingSelectLayout modifierSelector = (SlidingSelectLayout) getActivity().findViewById(R.id.modifier_tabs);
		modifierHelper = new ModifierHelper(getActivity());
		if (modifierSelector != null) {
			modifierHelper.setPluList(plus);
			modifierHelper.initializeSelector(modifierSelector);
		}
	}

	public void prepareCloseGC() {
		Log.v("CategoryDetailFragment", "prepareCloceGC");

		// The void, separate, cancel, subtotal and move values are reset to 0 before the close
		// request is prepared.
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
		sharedPreferencesManager.saveVoidValue(0);
		sharedPreferencesManager.saveSeparate(0);
		sharedPreferencesManager.saveCancel(0);
		sharedPreferencesManager.saveSubTotalInv(0);
		sharedPreferencesManager.saveMoveGCNo(0);

		closeCGType = CLOSE_GC_TYPE_NORMAL;
		// The TCP and demo callbacks act only while msgClass names the close message.
		msgClass = MCCloseGC.msgClassName;

		final String text = getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE);
		startProgressDialogWithText(text);

		startConnection();
	}

	/**
	 * Creates the dialog on the UI thread and keeps it in progressDialog, which the close and
	 * error paths dismiss. It does nothing when the fragment is detached.
	 */
	public void startProgressDialogWithText(final String text) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
					progressDialog.setMessage(text);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls the bound view fields, so later callbacks must check them.
		unbinder.unbind();
		BookingHelper.removeChangeListener(this);
	}

	@Override
	public void onModifierChange() {
		showActiveModifier();
	}

	@Override
	public void onReceiptChange(Receipt receipt, int changedReceiptItemIndex) {
		showFrenchMenuButton();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (categoryDetailListAdapter != null) {
			// The identifier is consumed once and then cleared.
			categoryDetailListAdapter.onResume(identifierForAdapter);
		}
		identifierForAdapter = "";
		showFrenchMenuButton();

        // A different stored tab means a tab was picked, and the non-pager activity finishes.
        if (new SharedPreferencesManager(getActivity()).loadSelectedTab() != selectedTabPosition) {
            if (!(getActivity() instanceof PagerActivity)) {
                getActivity().finish();
            }
        }

	}

	/**
	 * Replaces the adapter with a new one over the same PLUs, always with the boolean flag set to
	 * true.
	 */
	public void onPauseView() {
		categoryDetailListAdapter = new CategoryDetailListAdapter(getActivity(), plus, true);
		categoryDetailList.setAdapter(categoryDetailListAdapter);
	}

	void startConnection() {
		if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            // The listener is added before init so that this fragment receives the connection
            // status and reply callbacks.
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
			tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
		} else {
			demoModeHandler();
		}
	}

	public void demoModeHandler() {
		DemoHelper demoHelper = new DemoHelper(getActivity());
		// Only the close message is simulated. It saves the close navigation type, lets DemoHelper
		// close, dismisses the dialog and finishes the activity.
		if (msgClass.equals(MCCloseGC.msgClassName)) {
			sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
			demoHelper.closeGC();
			progressDialog.dismiss();
			getActivity().finish();
		}
	}

	@Override
	public void onTCPErrorRecived(final String errText, final int errCode) {
		progressDialog.dismiss();
		handleErrorMessage(errText, errCode);
	}

	@Override
	public void onTCPMessageRecieved(ArrayList<String> messages) {
		// Only the first message is parsed. An error code above 0 shows the error and keeps the
		// activity open; otherwise the close navigation type is saved and the activity finishes. A
		// null or empty list only dismisses the dialog.
		if (messages != null && messages.size() > 0) {
			if (msgClass.equals(MCCloseGC.msgClassName)) {
                final MCCloseGCReply mcCloseGCReply = (new MCCloseGCReply(getActivity())).setJsonString(messages.get(0));
				if (mcCloseGCReply.getErrCode() > 0) {
					handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
					progressDialog.dismiss();
					return;
				}

				progressDialog.dismiss();
				sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onTCPConnectionStatusChanged(boolean isConnected) {
		if (getActivity() != null) {
			// Each status change posts to the UI thread and, while a normal close is pending,
			// sends the close request.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msgClass.equals(MCCloseGC.msgClassName)) {
						if (closeCGType == CLOSE_GC_TYPE_NORMAL) {
							closeGC();
						}
					}
				}
			});
		}
	}

	public void closeGC() {
		// Cancel and subtotal are reset again right before writing. tcpClient is assigned only in
		// startConnection's non-demo branch.
		sharedPreferencesManager.saveCancel(0);
		sharedPreferencesManager.saveSubTotalInv(0);
		MCCloseGC mcCloseGC = new MCCloseGC(getActivity());
		tcpClient.writeToServer(mcCloseGC.getJsonBytes());
	}

	public void handleErrorMessage(final String errorMessage, final int errCode) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
					builder.setMessage(errorMessage);
					// Error code 0 gives the plain error title; any other code is appended after a
					// space, e.g. 5 yields the title text followed by " 5".
					if (errCode == 0) {
						builder.setTitle(R.string.ALERT_ERROR);
					} else {
						builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
					}
					builder.setCancelable(true);
					builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
					Button btn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

					// For error code 127 the message text is centered.
					if (errCode == 127) {
						TextView textView = (TextView) alert.findViewById(android.R.id.message);
						textView.setGravity(Gravity.CENTER);
					}

					btn.setTextColor(getActivity().getResources().getColor(R.color.primary));

				}
			});
		}
	}
}
