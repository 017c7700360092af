// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library.ILoadingLayout), which no registry
// serves: the labels of the header shown while pulling.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
