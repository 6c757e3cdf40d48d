package cn.com.mp.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs made of a RadioGroup and a list of fragments: the i-th RadioButton of the group shows the
 * i-th fragment in the container, hiding the one shown before. A tab without a fragment (for
 * example with an empty list) shows nothing.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final RadioGroup rgs;
	private int currentTab = -1;

	/**
	 * Shows the fragment at index (if the list has one) and checks the index-th button, then
	 * follows the group's checked button.
	 */
	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId,
			RadioGroup rgs, int index) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.rgs = rgs;
		RadioButton button = radioButtonAt(index);
		if (button != null && !button.isChecked()) {
			button.setChecked(true);
		}
		showTab(index);
		if (rgs != null) {
			rgs.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int radioIndex = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			if (child.getId() == checkedId) {
				showTab(radioIndex);
				return;
			}
			radioIndex++;
		}
	}

	/** The index-th RadioButton child of the group, or null. */
	private RadioButton radioButtonAt(int index) {
		if (rgs == null || index < 0) {
			return null;
		}
		int radioIndex = 0;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			View child = rgs.getChildAt(i);
			if (child instanceof RadioButton) {
				if (radioIndex == index) {
					return (RadioButton) child;
				}
				radioIndex++;
			}
		}
		return null;
	}

	private void showTab(int index) {
		if (fragments == null || index < 0 || index >= fragments.size() || index == currentTab) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && currentTab < fragments.size()) {
			ft.hide(fragments.get(currentTab));
		}
		Fragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment);
		}
		ft.commit();
		currentTab = index;
	}
}
