/*
 * Shows one fragment of a fixed list inside a container view by hiding all the others. The
 * constructor attaches only the starting fragment; others are added the first time switchTo
 * reaches them. switchTo calls onPause and onResume by hand on the outgoing and incoming
 * fragments.
 */
package velravo.vhs.healthrun.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class TabSwitcher {
  private int containerId;
  private List<Fragment> fragments;
  private FragmentActivity activity;
  private int currentIndex;
  private TabChangeListener tabChangeListener;

  public TabSwitcher(FragmentActivity activity, List<Fragment> fragments,
                     int containerId, int currentIndex) {
    this.fragments = fragments;
    this.activity = activity;
    this.containerId = containerId;
    this.currentIndex = currentIndex;
    // currentIndex must be a valid list index, or get throws before anything is added.
    if (!fragments.get(currentIndex).isAdded()) {
      FragmentManager manager = activity.getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = manager.beginTransaction();
      fragmentTransaction.add(containerId, fragments.get(currentIndex));
      fragmentTransaction.commit();
    }
  }

  /**
   * Commits a separate show or hide transaction for each fragment, then records index as current.
   */
  private void showOnly(int index) {
    for (int i = 0; i < fragments.size(); i++) {
      Fragment fragment = fragments.get(i);
      FragmentTransaction transaction = newTransaction(index);
      if (index == i) {
        transaction.show(fragment);
      } else {
        transaction.hide(fragment);
      }
      transaction.commit();
    }
    currentIndex = index;
  }

  private FragmentTransaction newTransaction(int index) {
    FragmentManager fm = activity.getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (index > currentIndex) {
    }
    return transaction;
  }

  public Fragment getCurrentFragment() {
    return fragments.get(currentIndex);
  }

  public void switchTo(int index) {
    Fragment to = fragments.get(index);
    FragmentTransaction transaction = newTransaction(index);
    // Read before showOnly updates currentIndex, so this is the outgoing fragment.
    getCurrentFragment().onPause(); // 暂停当前tab
    // Fragment的生命周期方法在切换时不会被调用
    if (to.isAdded()) {
      to.onResume(); // 启动目标tab的onResume()
    } else {
      transaction.add(containerId, to);
    }

    // The add for a first-time fragment is built earlier but committed only after showOnly's
    // transactions.
    showOnly(index);
    transaction.commit();
    if (tabChangeListener != null)
      tabChangeListener.onTabChanged(index);
  }

  static class TabChangeListener {
    public void onTabChanged(int currentIndex) {
    }
  }

}
