package z6;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import b7.ScoreListFragment;

import java.util.ArrayList;

/**
 * The four high-score pages (total, hangman, word search, spelling bee); the tabs show icons, so
 * the pages have no titles.
 */
public class ScorePagerAdapter extends FragmentPagerAdapter {

    public ArrayList<ScoreListFragment> fragments = new ArrayList<>();

    public ScorePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(ScoreListFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
