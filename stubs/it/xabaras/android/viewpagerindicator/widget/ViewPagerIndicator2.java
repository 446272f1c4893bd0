// Stand-in for it.xabaras.android:viewpagerindicator (not served here): the page dots under the
// gallery pager. Keeps the members the app's binding reaches (the pager a, its page callback g,
// setOrientation, a() to redraw, b(e) for the log text); it tracks the page count and the current
// page and draws one dot per page, the current one white, the others grey.
package it.xabaras.android.viewpagerindicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;

public class ViewPagerIndicator2 extends View {
    /** The pager the dots follow. */
    public ViewPager2 a;
    /** Told of every page change of the pager. */
    public final ViewPager2.OnPageChangeCallback g = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            a();
        }
    };
    private int orientation;
    private int count;
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator2(Context context) {
        super(context);
    }

    public ViewPagerIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Reads the page count again and redraws. */
    public void a() {
        count = a != null && a.getAdapter() != null ? a.getAdapter().getItemCount() : 0;
        if (a != null) {
            current = a.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public static String b(Exception e) {
        return String.valueOf(e.getMessage());
    }

    /** As wide (or, vertical, as high) as its dots, so the layout can centre them. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = (int) Math.ceil(getResources().getDisplayMetrics().density * 3 * 4 * count);
        int side = (int) Math.ceil(getResources().getDisplayMetrics().density * 3 * 4);
        setMeasuredDimension(resolveSize(orientation == 0 ? length : side, widthMeasureSpec),
            resolveSize(orientation == 0 ? side : length, heightMeasureSpec));
    }

    /** The current page's dot white, the others grey: both show on the gallery's black. */
    @Override
    protected void onDraw(Canvas canvas) {
        float r = getResources().getDisplayMetrics().density * 3;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            float step = r * 4 * i + r * 2;
            canvas.drawCircle(orientation == 0 ? step : getWidth() / 2f, orientation == 0 ? getHeight() / 2f : step, r, paint);
        }
    }
}
