/*
 * Base fragment that gives subclasses a progress HUD, shared click listeners that call into the
 * hosting activity, and setup for a common tab bar. Each listener acts only when the host is the
 * expected activity type: MainActivity for the side menus and NewMainActivity for the tabs.
 * Otherwise it does nothing. postCreateView wires the tab buttons to tabAction, then disables the
 * selected button and sets the title, so the root view must contain all of those ids.
 */
package com.teldara.chezhushenghuo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldara.chezhushenghuo.MainActivity;
import com.teldara.chezhushenghuo.NewMainActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

/**
 * fragment基类具备listener，progressHud方法。
 */
public class BaseFragment extends Fragment {

	public static interface OnAddFragmentListener {
		public void onAddFragment(int tag);
	}

	protected ProgressHUD progressHUD;
	protected ImageView badgeImageView;

	/**
	 * Opens the left sliding menu, and does nothing when the host is not a MainActivity.
	 */
	protected View.OnClickListener expandAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();
				activity.showSlidingMenu();
			}
		}
	};
	protected View.OnClickListener expandRightAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();
				activity.showRightSlidingMenu();
			}
		}
	};

	/**
	 * Dispatches on the clicked view's id; ids other than the four handled cases are ignored.
	 */
	protected View.OnClickListener tabAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() instanceof NewMainActivity) {
				NewMainActivity activity = (NewMainActivity) getActivity();
				switch (v.getId()) {
				case R.id.btn_tab_home:
					activity.switchToHome();
					break;
				case R.id.btn_tab_record:
					activity.switchToRecord();
					break;
				case R.id.btn_tab_message:
					activity.switchToMessage();
					break;
				case R.id.btn_expand_new:
					if (getActivity() instanceof NewMainActivity) {
						activity.showSlidingMenu();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void showProgressHUD() {
		showProgressHUD("正在加载...");
	}

	protected void showProgressHUD(String message) {
		// Each call replaces the stored reference, so dismissProgressHUD only closes the most
		// recently shown HUD.
		progressHUD = ProgressHUD.show(getActivity(), message);
	}

	protected void dismissProgressHUD() {
		// Does nothing when no HUD has been shown yet.
		if (progressHUD != null) {
			progressHUD.dismiss();
		}
	}

	// CREATE FRAGMENT POST OPERATION
	protected void postCreateView(View root, int selectedButtonId, String title) {
		// >>> TAB BUTTONS
		View tabHomeButton = root.findViewById(R.id.btn_tab_home);
		tabHomeButton.setOnClickListener(this.tabAction);
		View tabRecordButton = root
				.findViewById(R.id.btn_tab_record);
		tabRecordButton.setOnClickListener(this.tabAction);
		View tabMessgaeButton = root
				.findViewById(R.id.btn_tab_message);
		tabMessgaeButton.setOnClickListener(this.tabAction);
		View expandButton = root.findViewById(R.id.btn_expand_new);
		expandButton.setOnClickListener(this.tabAction);
		// Runs after the tab wiring, so the tab that is disabled here has already been given
		// tabAction.
		setupActionButtons(root, selectedButtonId, title);
	}

	protected void setupActionButtons(View root, int selectedButtonId,
			String title) {
		Button selectedButton = (Button) root.findViewById(selectedButtonId);
		// The disabled button marks the current tab and cannot be clicked to switch to the screen
		// already shown.
		selectedButton.setEnabled(false);

		TextView titleTextView = (TextView) root.findViewById(R.id.title);
		titleTextView.setText(title);

	}

}
