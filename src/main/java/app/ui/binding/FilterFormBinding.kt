package app.ui.binding

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import app.adapter.TaggedHandler
import app.binding.ViewBindings
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.car.db.IncludedLayouts
import app.car.lambdas.TripSettingLambda
import app.talvevan.TalveVanCallback
import app.talvevan.TalveVanFlagTask
import app.talvevan.TalveVanObserver
import com.google.android.material.textfield.TextInputLayout
import com.prirotor.app.R
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import java.util.Calendar
import databinding.BindingUtils
import listeners.CheckedListener
import requests.RequestRunner
import textbinding.TextBindingAdapter
import viewbinding.ViewBindingAdapter

/**
 * Binds the filter form: 13 mapped views, with the included loading layout at index 8 held as a
 * nested HeaderBinding. Each os index must match a position set in sIncludes or sViewsWithIds.
 */
class FilterFormBinding private constructor(view: View, os: Array<Any?>) : FormBinding(
  null, view, os[0] as ConstraintLayout, os[7] as
  Button, os[3] as AutoCompleteTextView, os[2] as TextInputLayout, os[6] as Button, os[4] as
  AutoCompleteTextView, os[8] as HeaderBinding, os[1] as EditText, os[5] as AutoCompleteTextView
), ClickHandler {
  @JvmField
  val androidTextAttrChanged = TaggedHandler(this, 12)

  /**
   * Starts with every bit set, so nothing is skipped before the first pass. invalidateAll narrows
   * it to 0x1000, which every section mask in executeBindings contains.
   */
  @JvmField
  var dirtyFlags: Long = -1

  /**
   * Source id 1 routes to the confirm branch of onClick. Id 2 below routes to the close branch.
   */
  @JvmField
  val confirmClickCallback = ClickListener(this, 1)

  @JvmField
  val closeClickCallback = ClickListener(this, 2)

  constructor(view: View) : this(view, BindingUtils.mapBindings(view, 13, sIncludes, sViewsWithIds))

  init {
    mboundView1!!.tag = null
    mboundView10!!.tag = null
    mboundView12!!.tag = null
    mboundView2!!.tag = null
    mboundView5!!.tag = null
    mboundView7!!.tag = null
    // The included binding reports its changes through this parent, so hasPendingBindings and
    // executeBindings cover it too.
    mboundView8?.containingBinding = this
    mboundView9!!.tag = null
    periodInput!!.tag = null
    setRootTag(view)
    // Schedules the first full bind. The one-time listener setup in executeBindings only runs
    // under bit 0x1000.
    invalidateAll()
  }

  override fun onClick(sourceId: Int) {
    if (sourceId != 1) {
      if (sourceId == 2) {
        val viewModel = this.viewModel
        if (viewModel != null) {
          viewModel.navigationEvents.k(false)
          // The flag task runs 50 ms later on the main thread, after navigationEvents has already
          // been set to false.
          Handler(Looper.getMainLooper()).postDelayed(TalveVanFlagTask(viewModel, 0), 50L)
        }
      }
    } else {
      val viewModel = this.viewModel
      if (viewModel != null) {
        viewModel.loading.set(true)
        val id = viewModel.itemId.value as Long?
        if (id != null) {
          val periodIndexField = viewModel.vehicleIndex
          val periodIndex = periodIndexField.value as Int?
          // the selected period decides the end day: today, tomorrow or Sunday of this week
          val calendar: Calendar?
          if (periodIndex != 0 && periodIndex != 4) {
            if (periodIndex != 1) {
              if (periodIndex != 2) {
                calendar = null
              } else {
                calendar = Calendar.getInstance()
                // Which Sunday this is depends on the default locale's first day of week.
                // Monday-first weeks give the coming Sunday; Sunday-first weeks give the Sunday
                // that opens the current week.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
              }
            } else {
              calendar = Calendar.getInstance()
              // Adding to DAY_OF_WEEK moves one calendar day and rolls over month and year ends
              // like DAY_OF_MONTH.
              calendar.add(Calendar.DAY_OF_WEEK, 1)
            }
          } else {
            calendar = Calendar.getInstance()
          }
          val currentPeriodIndex = periodIndexField.value as Int?
          // every period except 4 ends at the last millisecond of its day
          if (currentPeriodIndex != 4 && calendar != null) {
            // Example at 14:05: period 0 sends today 23:59:59.999, period 1 tomorrow 23:59:59.999,
            // and period 4 today 14:05.
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
          }
          val idValue: Long = id
          // endDates holds the selected index into drivers. A null index or a null list sends no
          // user id.
          val driverIndex = viewModel.endDates.value as Int?
          val idUser: String?
          if (driverIndex != null) {
            val drivers = viewModel.drivers.value as List<*>?
            if (drivers != null) {
              val model = drivers[driverIndex] as DriverModel?
              idUser = model?.idUser
            } else {
              idUser = null
            }
          } else {
            idUser = null
          }
          val text = viewModel.title.value as CharSequence?
          val textValue = text?.toString()
          val codeIndex = viewModel.startDateIndex.value as Int?
          val codeValue: Long?
          if (codeIndex != null) {
            var value: String? = null
            // Positions are offset by one: position 3 reads codeListItems[2], and position 0 sends
            // no code.
            if (codeIndex > 0) {
              val items = viewModel.codeListItems.value as List<*>?
              if (items != null) {
                value = (items[codeIndex - 1] as CodeListItemModel?)?.value
              }
            }
            // A null value or one that is not a whole number sends no code.
            codeValue = value?.toLongOrNull()
          } else {
            codeValue = null
          }
          val endDate = calendar?.time
          val callback = TalveVanCallback(viewModel, 3)
          val repository = viewModel.repository
          RequestRunner.execute(
            RequestRunner(repository.scope, repository.api), null, null,
            TripSettingLambda(repository, idValue, idUser, textValue, codeValue, endDate), callback,
            false, 19
          )
        }
      }
    }
  }

  /**
   * Own bits are read under the lock. The included binding is asked as well, since it tracks its
   * changes separately.
   */
  override fun hasPendingBindings(): Boolean {
    synchronized (this) {
      if (dirtyFlags != 0L) {
        return true
      }
    }
    return if (mboundView8!!.hasPendingBindings()) {
      true
    } else false
  }

  override fun invalidateAll() {
    synchronized (this) {
      // Replaces any pending bits with the full-rebind bit. The included binding is invalidated
      // alongside, so both rebind in the same pass.
      dirtyFlags = 4096
    }
    mboundView8!!.invalidateAll()
    requestRebind()
  }

  override fun onFieldChange(
    localFieldId: Int,
    fieldId: Int,
    `object`: Any?
  ): Boolean {
    // Slot n marks bit 1 shl n: slot 0 is 0x1, slot 10 is 0x400. Only fieldId 0 marks anything;
    // other ids return false.
    when (localFieldId) {
      0 -> {
        return onChangeSearchText(fieldId)
      }
      1 -> {
        return onChangeDriverList(fieldId)
      }
      2 -> {
        return onChangeStartDate(fieldId)
      }
      3 -> {
        return onChangeEndDate(fieldId)
      }
      4 -> {
        return onChangeCodeList(fieldId)
      }
      5 -> {
        return onChangeSearchHint(fieldId)
      }
      6 -> {
        return onChangeStatusList(fieldId)
      }
      7 -> {
        return onChangeSelectedDriver(fieldId)
      }
      8 -> {
        return onChangeDriverCode(fieldId)
      }
      9 -> {
        return onChangeLoading(fieldId)
      }
      10 -> {
        if (fieldId == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 0x400L
          }
          return true
        }
        return false
      }
      else -> return false
    }
  }

  override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    super.setLifecycleOwner(lifecycleOwner)
    // Passed on so the included layout gets the same owner. navigationEvents is registered as
    // LiveData, which is observed through this owner.
    mboundView8!!.setLifecycleOwner(lifecycleOwner)
  }

  fun onChangeSearchText(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x1L
      }
      return true
    }
    return false
  }

  fun onChangeDriverList(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x2L
      }
      return true
    }
    return false
  }

  fun onChangeStartDate(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x4L
      }
      return true
    }
    return false
  }

  fun onChangeEndDate(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x8L
      }
      return true
    }
    return false
  }

  fun onChangeCodeList(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x10L
      }
      return true
    }
    return false
  }

  fun onChangeSearchHint(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x20L
      }
      return true
    }
    return false
  }

  fun onChangeStatusList(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x40L
      }
      return true
    }
    return false
  }

  fun onChangeSelectedDriver(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x80L
      }
      return true
    }
    return false
  }

  fun onChangeDriverCode(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x100L
      }
      return true
    }
    return false
  }

  fun onChangeLoading(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags = dirtyFlags or 0x200L
      }
      return true
    }
    return false
  }

  override fun executeBindings() {
    var className: Long = 0
    synchronized(this) {
      // Bits are taken and cleared under the lock, so a change arriving mid-pass sets fresh bits
      // that are kept for the next pass.
      className = dirtyFlags
      dirtyFlags = 0
    }
    val viewModel = this.viewModel
    val startDatesValue: ArrayList<*>?
    val titleValue: CharSequence?
    val noteValue: ArrayList<*>?
    val startDateIndexValue: Int?
    val noteVisible: Boolean
    val loadingValue: Boolean
    val optionObserver: TalveVanObserver?
    val endDatesValue: Int?
    val noteHintValue: CharSequence?
    val stateObserver: CheckedListener?
    val noteObserver: TalveVanObserver?
    val navigationValue: Boolean
    val vehicleOptionsValue: ArrayList<*>?
    val vehicleIndexValue: Int?
    if (className and 0x1FFDL != 0L) {

      // Each section rereads its fields only when one of its own bits, 0x800 or 0x1000, is set.
      // Every mask contains 0x1800.
      if (className and 0x1828L != 0L) {
        stateObserver = viewModel?.stateObserver
        val endDates = viewModel?.endDates
        val startDates = viewModel?.startDates
        // Slot numbers here must match the bits onFieldChange sets and the section mask: slot 3 is
        // 0x8 and slot 5 is 0x20, both in 0x1828.
        updateRegistration(3, endDates)
        updateRegistration(5, startDates)
        endDatesValue = endDates?.value as Int?
        startDatesValue = startDates?.value as ArrayList<*>?
      } else {
        stateObserver = null
        endDatesValue = null
        startDatesValue = null
      }

      if (className and 0x1841L != 0L) {
        val vehicleIndex = viewModel?.vehicleIndex
        val vehicleOptions = viewModel?.vehicleOptions
        optionObserver = viewModel?.optionObserver
        updateRegistration(0, vehicleIndex)
        updateRegistration(6, vehicleOptions)
        vehicleIndexValue = vehicleIndex?.value as Int?
        vehicleOptionsValue = vehicleOptions?.value as ArrayList<*>?
      } else {
        vehicleIndexValue = null
        vehicleOptionsValue = null
        optionObserver = null
      }

      if (className and 0x1804L != 0L) {
        val title = viewModel?.title
        updateRegistration(2, title)
        titleValue = title?.value as CharSequence?
      } else {
        titleValue = null
      }

      if (className and 0x1A10L != 0L) {
        val note = viewModel?.note
        val startDateIndex = viewModel?.startDateIndex
        noteObserver = viewModel?.noteObserver
        updateRegistration(4, note)
        updateRegistration(9, startDateIndex)
        noteValue = note?.value as ArrayList<*>?
        startDateIndexValue = startDateIndex?.value as Int?
        noteVisible = className and 0x1810L != 0L && (noteValue?.size ?: 0) > 0
      } else {
        noteObserver = null
        noteValue = null
        startDateIndexValue = null
        noteVisible = false
      }

      if (className and 0x1880L != 0L) {
        val navigationEvents = viewModel?.navigationEvents
        // Slot 7 is LiveData rather than an observable field, so it uses the LiveData
        // registration.
        updateLiveDataRegistration(7, navigationEvents)
        // A null value unboxes to false.
        navigationValue = BindingUtils.safeUnbox(navigationEvents?.d() as Boolean?)
      } else {
        navigationValue = false
      }

      if (className and 0x1900L != 0L) {
        val noteHint = viewModel?.noteHint
        updateRegistration(8, noteHint)
        noteHintValue = noteHint?.value as CharSequence?
      } else {
        noteHintValue = null
      }

      if (className and 0x1C00L != 0L) {
        val loading = viewModel?.loading
        updateRegistration(10, loading)
        loadingValue = loading?.value ?: false
      } else {
        loadingValue = false
      }
    } else {
      noteValue = null
      noteObserver = null
      noteHintValue = null
      startDatesValue = null
      endDatesValue = null
      stateObserver = null
      vehicleOptionsValue = null
      titleValue = null
      startDateIndexValue = null
      vehicleIndexValue = null
      optionObserver = null
      loadingValue = false
      navigationValue = false
      noteVisible = false
    }
    // One-time setup, only on a pass started by invalidateAll: click listeners, overlay mode and
    // the text-change handler.
    if (className and 0x1000L != 0L) {
      mboundView10.setOnClickListener(closeClickCallback)
      mboundView5.setOnClickListener(confirmClickCallback)
      mboundView8.setOverlay(true)
      TextBindingAdapter.setPickerPassengers(mboundView9, androidTextAttrChanged)
    }
    if (className and 0x1A10L != 0L) {
      ViewBindings.setEndDate(mboundView12, noteValue, startDateIndexValue, noteObserver)
    }
    if (className and 0x1900L != 0L) {
      mboundView2.hint = noteHintValue
    }
    if (className and 0x1810L != 0L) {
      ViewBindingAdapter.setVisible(mboundView2, noteVisible)
    }
    if (className and 0x1828L != 0L) {
      ViewBindings.setEndDate(mboundView7, startDatesValue, endDatesValue, stateObserver)
    }
    if (className and 0x1C00L != 0L) {
      mboundView8.setLoading(loadingValue)
    }
    if (className and 0x1804L != 0L) {
      TextBindingAdapter.setText(mboundView9, titleValue)
    }
    if (className and 0x1880L != 0L) {
      ViewBindingAdapter.setSelected(mboundView9, navigationValue)
    }
    if (className and 0x1841L != 0L) {
      ViewBindings.setEndDate(periodInput, vehicleOptionsValue, vehicleIndexValue, optionObserver)
    }
    // Flushes the included binding in the same pass, whether or not any bit here was set.
    mboundView8.executePendingBindings()
  }

  companion object {
    @JvmField
    val sIncludes: IncludedLayouts = IncludedLayouts(13)

    @JvmField
    val sViewsWithIds: SparseIntArray = SparseIntArray()

    /**
     * The loading layout is included in view 0 and mapped to slot 8. Ids fill slots 9 to 12,
     * giving the 13 views mapped in the constructor.
     */
    init {
      sIncludes.setIncludes(
        0,
        arrayOf("loading"),
        intArrayOf(8),
        intArrayOf(R.layout.include_loading)
      )
      sViewsWithIds.put(R.id.tv_board_parks, 9)
      sViewsWithIds.put(R.id.tv_black, 10)
      sViewsWithIds.put(R.id.indicator, 11)
      sViewsWithIds.put(R.id.tv_view_notes, 12)
    }
  }
}
