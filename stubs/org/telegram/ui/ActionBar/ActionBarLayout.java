// Stand-in for the Telegram client framework's ActionBarLayout (the host program); not the real thing.
// The fragment stack: one child per shown fragment (a vertical LinearLayout [actionBar, fragmentView]),
// the top one last and visible, the ones below GONE.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    final Activity parentActivity;

    public ActionBarLayout(Activity activity) {
        super(activity);
        parentActivity = activity;
    }

    public boolean presentFragment(BaseFragment fragment) {
        if (fragment == null || fragmentsStack.contains(fragment)) {
            return false;
        }
        BaseFragment previous = getLastFragment();
        fragment.parentLayout = this;
        if (!fragment.onFragmentCreate()) {
            fragment.parentLayout = null;
            return false;
        }
        fragmentsStack.add(fragment);
        fragment.actionBar = new ActionBar(parentActivity);
        fragment.fragmentView = fragment.createView(parentActivity);
        if (!fragmentsStack.contains(fragment)) {
            return false; // finished inside its own createView
        }
        LinearLayout container = new LinearLayout(parentActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(fragment.actionBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (fragment.fragmentView != null) {
            container.addView(fragment.fragmentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (previous != null && previous.containerView != null) {
            previous.onPause();
            previous.containerView.setVisibility(View.GONE);
        }
        fragment.containerView = container;
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fragment.onResume();
        return true;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /** Back: false with one fragment or none; else the top fragment is asked and closed when it agrees. */
    public boolean onBackPressed() {
        if (fragmentsStack.size() <= 1) {
            return false;
        }
        BaseFragment top = getLastFragment();
        if (top.onBackPressed()) {
            removeFragmentFromStack(top);
        }
        return true;
    }

    /** Closes a fragment; when it was the shown top one, the one below is shown again. */
    public void removeFragmentFromStack(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasShownTop = index == fragmentsStack.size() - 1 && fragment.containerView != null;
        fragmentsStack.remove(index);
        if (fragment.containerView != null) {
            fragment.onPause();
            removeView(fragment.containerView);
            fragment.containerView = null;
        }
        fragment.onFragmentDestroy();
        if (fragmentsStack.isEmpty()) {
            parentActivity.finish();
        } else if (wasShownTop) {
            BaseFragment below = getLastFragment();
            if (below.containerView != null) {
                below.containerView.setVisibility(View.VISIBLE);
                below.onResume();
            }
        }
    }
}
