/*
 * Supplies a ViewPager with pages from an internal fragment list, indexed by position, with only
 * the current fragment resumed. addFragment appends fragments and notifies the pager of the
 * change. notifyChanged separately signals the observers registered with this adapter's own
 * ChangeNotifier; SharedViewModel.refreshPager triggers it together with notifyDataSetChanged.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.observe.ChangeNotifier;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SubtitlePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private ChangeNotifier notifier;

    public SubtitlePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Intrinsics.checkNotNullParameter(fm, "fm");
        this.fragments = new ArrayList<>();
        this.notifier = new ChangeNotifier();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); the list throws for anything else, for example
        // position 3 when three fragments are held.
        return this.fragments.get(position);
    }

    public final void addFragment(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // Accepted only while two or fewer are held, so the list tops out at three. Later
        // fragments are dropped, but notifyDataSetChanged() below still runs.
        if (this.fragments.size() <= 2) {
            this.fragments.add(fragment);
        }
        notifyDataSetChanged();
    }

    public final void notifyChanged() {
        this.notifier.notifyObservers();
    }
}
