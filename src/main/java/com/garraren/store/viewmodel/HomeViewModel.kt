/*
 * Holds the home screen's data as read-only StateFlows backed by private mutable ones, loading
 * featured apps, categories and all apps once on creation and reloading all apps when the category
 * changes. The selected category is null for no filter, and the repository is queried with that
 * same value.
 */
package com.garraren.store.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.model.AppInfo
import com.garraren.store.data.model.Category
import com.garraren.store.data.repository.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(AppDatabase.getInstance(application))

    private val _featuredApps = MutableStateFlow<List<AppInfo>>(emptyList())
    val featuredApps: StateFlow<List<AppInfo>> = _featuredApps.asStateFlow()

    private val _allApps = MutableStateFlow<List<AppInfo>>(emptyList())
    val allApps: StateFlow<List<AppInfo>> = _allApps.asStateFlow()

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Null means every category ("All Apps").
    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategory: StateFlow<String?> = _selectedCategory.asStateFlow()

    init {
        viewModelScope.launch {
            // The three fetches run one after another, so isLoading stays true until all three are
            // in.
            _isLoading.value = true
            _featuredApps.value = repository.getFeaturedApps()
            _categories.value = repository.getCategories()
            _allApps.value = repository.getApps()
            _isLoading.value = false
        }
    }

    fun filterByCategory(category: String) {
        // Example: "All Apps" stores null and fetches getApps(null); "Games" stores "Games" and
        // fetches getApps("Games"). The selection is set before the fetch starts, so the chips
        // update at once.
        val selected = if (category == "All Apps") null else category
        _selectedCategory.value = selected
        viewModelScope.launch {
            _isLoading.value = true
            _allApps.value = repository.getApps(selected)
            _isLoading.value = false
        }
    }

    fun iconUrl(id: String) = repository.iconUrl(id)
}
