/*
 * Shows the about screen as a list bound to AboutViewModel through RecyclerListBinding.
 * ToolbarFragment takes the layout, the toolbar title id and the default saved state from the
 * overridden properties. Once the view exists, the view model's event, state, content and loading
 * streams are each routed to the matching base-class handler.
 */
package com.prirotor.app.screen.about

import about.AboutSavedState
import about.AboutViewModel
import android.os.Bundle
import android.view.View
import com.prirotor.app.R
import app.ui.binding.RecyclerListBinding
import extensions.observeWith
import app.callbacks2.ToolbarFragment
import com.prirotor.app.screen.carDetail.viewModelCreator

class AboutFragment : ToolbarFragment<AboutViewModel, RecyclerListBinding>() {

    @get:JvmName("aboutViewModel") val viewModel: AboutViewModel by viewModelCreator()
    override fun getViewModel() = viewModel

    override val defaultUiState = AboutSavedState()

    override val layoutId: Int = R.layout.about_fragment
    override val titleId = R.id.aboutFragment

    override fun bindView(binding: RecyclerListBinding, viewModel: AboutViewModel) {
        binding.viewModel = viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each stream is tied to viewLifecycleOwner, not to the fragment, so delivery follows the
        // current view's lifetime.
        viewModel.event.observeWith(viewLifecycleOwner, ::onEvent)
        viewModel.state.observeWith(viewLifecycleOwner, ::onSuccess)
        viewModel.content.observeWith(viewLifecycleOwner, ::onContent)
        viewModel.loading.observeWith(viewLifecycleOwner, ::onLoading)
    }
}
