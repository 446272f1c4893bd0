/*
 * Abstract holder for a list screen's views: a RecyclerView, a SwipeRefreshLayout, a message text,
 * a retry button and a LoadingBinding header. It also carries the DefectsViewModel that a concrete
 * binding reads.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.screen.defects.DefectsViewModel;

public abstract class ListScreenBinding2 extends bindingbase.BindingUtils {
    public DefectsViewModel viewModel;
    public final RecyclerView listView;
    public final TextView messageText;
    public final Button retryButton;
    public final ConstraintLayout rootLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final LoadingBinding headerLayout;
    public ListScreenBinding2(Object localObject, View paramView, ConstraintLayout paramConstraintLayout, TextView paramTextView, RecyclerView paramRecyclerView, SwipeRefreshLayout paramSwipeRefreshLayout, Button paramButton, LoadingBinding paramHeaderBinding) {
        super(localObject, paramView, 5);
        // Parameters arrive in a different order from the field declarations, but every one has a
        // distinct type, so each can be stored by type without a positional mix-up.
        this.rootLayout = paramConstraintLayout;
        this.messageText = paramTextView;
        this.listView = paramRecyclerView;
        this.refreshLayout = paramSwipeRefreshLayout;
        this.retryButton = paramButton;
        this.headerLayout = paramHeaderBinding;
    }
}
