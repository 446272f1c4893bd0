package com.melrorio.lib;

/**
 * The layout mapper the binding compiler generates for this library module, which has no layouts
 * of its own: it maps none, as the data-binding adapters' mapper does.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
