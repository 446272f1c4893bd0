/*
 * Abstract base for a screen with two RecyclerViews and a header image bound to one ListViewModel.
 * ContentListBinding is the concrete subclass, and its setViewModel marks dirty bit 4.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import list.ListViewModel;

public abstract class RecyclerListBinding extends W.p {
   public ListViewModel mViewModel;
   public final RecyclerView listTop;
   public final RecyclerView listBottom;
   public final ImageView header;

   public RecyclerListBinding(Object bindingComponent, View view, RecyclerView listTop, RecyclerView listBottom, ImageView header) {
      super(bindingComponent, view, 2);
      this.listTop = listTop;
      this.listBottom = listBottom;
      this.header = header;
   }

   public abstract void setViewModel(ListViewModel viewModel);
}
