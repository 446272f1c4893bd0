package app.ui.binding

import android.text.Editable
import android.text.TextWatcher

/** The cars list's search field, bound both ways: what is typed goes into the view model's search text. */
class SearchTextListener(private val binding: SearchBinding, private val sourceId: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        binding.viewModel?.searchText?.set(s?.toString())
    }
}
