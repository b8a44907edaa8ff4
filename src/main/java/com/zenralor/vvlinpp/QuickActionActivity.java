/*
 * Shows a vertical list of tappable rows in a PopupWindow. Each addActionItem call builds one
 * white-background row from an ActionItem. show drops the popup below the anchor, and dismiss
 * closes it. Items must be added before show for them to appear at first display.
 */
package com.zenralor.vvlinpp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup shown at an anchor view that lists its action items, each with its icon and title; a
 * tap runs the item's listener.
 */
public class QuickActionActivity {

	private final View mAnchor;
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;

	public QuickActionActivity(View anchor) {
		mAnchor = anchor;
		mTrack = new LinearLayout(anchor.getContext());
		mTrack.setOrientation(LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(Color.WHITE);
		// The last argument makes the popup focusable, so it takes input while it is open.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A touch outside the popup closes it.
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		Context context = mAnchor.getContext();
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(16, 12, 16, 12);
		view.setCompoundDrawablePadding(12);
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// The item's listener receives the row's TextView. Tapping a row does not close the popup
		// unless the listener calls dismiss.
		view.setOnClickListener(item.getOnClickListener());
		mTrack.addView(view);
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
