// Stand-in for it.xabaras.android:viewpagerindicator's adapter observer (not served here): redraws
// the indicator whenever the pager's pages change.
package C6;

import androidx.recyclerview.widget.RecyclerView;
import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator2;

public class a_2 extends RecyclerView.AdapterDataObserver {
    private final ViewPagerIndicator2 indicator;

    public a_2(ViewPagerIndicator2 indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        indicator.a();
    }
}
