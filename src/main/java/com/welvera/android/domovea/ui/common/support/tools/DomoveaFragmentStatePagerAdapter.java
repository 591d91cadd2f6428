package com.welvera.android.domovea.ui.common.support.tools;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * FragmentStatePagerAdapter that keeps the fragments it currently holds, by position, so pages can
 * be reached (paused, resumed) from outside, and that tells subclasses when a page's fragment is
 * instantiated.
 */
public abstract class DomoveaFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final FragmentManager fragmentManager;
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public DomoveaFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
	}

	private final List<Fragment> fragmentsView = new PageList();

	/**
	 * The fragments by position: get(position) gives null for a page that has no fragment (the list
	 * is at least getCount() long), while iterating visits only the pages that have one.
	 */
	public List<Fragment> getFragments() {
		ensureSize(getCount());
		return fragmentsView;
	}

	/**
	 * Called each time the fragment of a page is instantiated or restored for display.
	 */
	public void postFragmentIntanciate(Fragment fragment, int position) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		ensureSize(position + 1);
		fragments.set(position, fragment);
		postFragmentIntanciate(fragment, position);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position < fragments.size()) {
			fragments.set(position, null);
		}
		super.destroyItem(container, position, object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
		if (state != null) {
			// FragmentStatePagerAdapter saves each page's fragment under "f" + position.
			Bundle bundle = (Bundle) state;
			for (String key : bundle.keySet()) {
				if (key.startsWith("f")) {
					try {
						int index = Integer.parseInt(key.substring(1));
						Fragment fragment = fragmentManager.getFragment(bundle, key);
						if (fragment != null) {
							ensureSize(index + 1);
							fragments.set(index, fragment);
						}
					} catch (NumberFormatException e) {
						// Not a page key.
					}
				}
			}
		}
	}

	private void ensureSize(int size) {
		while (fragments.size() < size) {
			fragments.add(null);
		}
	}

	/**
	 * Read-only view of the fragments by position whose iterator skips empty pages.
	 */
	private class PageList extends AbstractList<Fragment> {

		@Override
		public Fragment get(int location) {
			return fragments.get(location);
		}

		@Override
		public int size() {
			return fragments.size();
		}

		@Override
		public Iterator<Fragment> iterator() {
			return new Iterator<Fragment>() {
				private int next = advance(0);

				private int advance(int from) {
					while (from < fragments.size() && fragments.get(from) == null) {
						from++;
					}
					return from;
				}

				@Override
				public boolean hasNext() {
					return next < fragments.size();
				}

				@Override
				public Fragment next() {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}
					Fragment fragment = fragments.get(next);
					next = advance(next + 1);
					return fragment;
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
	}
}
