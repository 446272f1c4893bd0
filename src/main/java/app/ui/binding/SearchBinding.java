/*
 * Abstract holder for a search screen: the constructor stores a search EditText, a results
 * RecyclerView, a nested LoadingBinding, a FrameLayout and a SwipeRefreshLayout in final fields.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cars.CarsViewModel;

/**
 * Search screen holder. viewModel is typed as CarsViewModel and has no setter here.
 */
public abstract class SearchBinding extends ViewDataBinding {
   public CarsViewModel viewModel;
   public final EditText searchInput;
   public final RecyclerView resultList;
   public final LoadingBinding toolbar;
   public final FrameLayout contentFrame;
   public final SwipeRefreshLayout refreshLayout;

   public SearchBinding(Object bindingComponent, View view, EditText searchInputView, RecyclerView resultListView, LoadingBinding toolbarView, FrameLayout contentFrameView, SwipeRefreshLayout refreshLayoutView) {
      // ViewDataBinding's third argument is the local field count, so this layout reserves 9
      // observed-field slots for a subclass.
      super(bindingComponent, view, 9);
      this.searchInput = searchInputView;
      this.resultList = resultListView;
      this.toolbar = toolbarView;
      this.contentFrame = contentFrameView;
      this.refreshLayout = refreshLayoutView;
   }
}
