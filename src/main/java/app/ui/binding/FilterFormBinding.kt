/*
 * Binds a filter form (a name field, three drop-down fields, a hint text field, cancel and submit
 * buttons and an included loading header) to a view model made of observable fields. Each
 * observable is registered under a local id from 0 to 10, and a change to it sets bit 1 shl id in
 * dirtyFlags. executeBindings later takes and clears those bits, re-reads only the affected fields
 * and writes them into the views that depend on them. Bit 0x1000, set by invalidateAll, forces a
 * full pass and the one-time wiring of listeners. Submit and cancel clicks go through
 * handleCallback, where submit turns the form state into an end date, a user id, text and a
 * numeric code and hands them to a request.
 */
package app.ui.binding

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.binding.ViewBindings
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.callbacks.SpinnerItemListener
import androidx.databinding.ViewDataBinding.IncludedLayouts
import app.car.lambdas.TripSettingLambda
import app.push.PushNotifier
import app.talvevan.TalveVanCallback
import app.talvevan.TalveVanFlagTask
import com.google.android.material.textfield.TextInputLayout
import com.prirotor.app.R
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import java.util.Calendar
import app.ui.adapters.ViewBindingAdapter

/**
 * os holds the views that mapBindings found, in slot order. Slots 0 to 8 feed the superclass
 * fields, and slot 8 is the included loading layout. Slots 9 to 12 come from sViewsWithIds and get
 * no field here.
 */
class FilterFormBinding private constructor(view: View, os: Array<Any?>) : FormBinding(
  null, view, os[0] as ConstraintLayout, os[7] as
  Button, os[3] as AutoCompleteTextView, os[2] as TextInputLayout, os[6] as Button, os[4] as
  AutoCompleteTextView, os[8] as LoadingBinding, os[1] as EditText, os[5] as AutoCompleteTextView
), ClickHandler {
  /**
   * This is the two-way path for the name field: it copies the EditText text into viewModel.title.
   * That write marks local id 2 dirty, and executeBindings skips setText when the text already
   * matches, so the round trip stops there.
   */
  @JvmField
  val androidTextAttrChanged = InverseBindingListener { viewModel?.title?.set(nameEditText.text) }

  /**
   * Holds one bit per local id (0x1 for id 0 up to 0x400 for id 10) plus 0x1000 for a full rebind.
   * Every read and write of it in this class happens inside synchronized(this).
   */
  @JvmField
  var dirtyFlags: Long = -1

  /**
   * Source id 1 sends the submit button to the confirm branch of handleCallback.
   */
  @JvmField
  val confirmClickCallback = ClickListener(this, 1)

  /**
   * Source id 2 sends the cancel button to the close branch of handleCallback.
   */
  @JvmField
  val closeClickCallback = ClickListener(this, 2)

  /**
   * 13 is the number of view slots mapBindings fills, the same size given to sIncludes.
   */
  constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 13, sIncludes, sViewsWithIds))

  /**
   * Clears the tags mapBindings used to find the views, registers the header so it is rebound with
   * this binding, and schedules the first full bind.
   */
  init {
    rootLayout.tag = null
    nameEditText.tag = null
    textField.tag = null
    countryField.tag = null
    regionField.tag = null
    cityField.tag = null
    cancelButton.tag = null
    submitButton.tag = null
    setContainedBinding(headerLayout)
    setRootTag(view)
    invalidateAll()
  }

  /**
   * Dispatches on the ClickListener source id. Ids other than 1 and 2 do nothing, and both
   * branches do nothing while viewModel is null.
   */
  override fun handleCallback(sourceId: Int) {
    if (sourceId != 1) {
      if (sourceId == 2) {
        val viewModel = this.viewModel
        if (viewModel != null) {
          viewModel.navigationEvents.k(false)
          // Posting defers TalveVanFlagTask by 50 ms and runs it on the main looper instead of
          // inside this click.
          Handler(Looper.getMainLooper()).postDelayed(TalveVanFlagTask(viewModel, 0), 50L)
        }
      }
    } else {
      val viewModel = this.viewModel
      if (viewModel != null) {
        val id = viewModel.tripId.get()
        // Nothing is sent, and isBusy is not raised, unless a trip id exists.
        if (id != null) {
          // isBusy is local id 10, so this sets bit 0x400 and the next bind shows the loading
          // state in the header.
          viewModel.isBusy.set(true)
          val periodIndexField = viewModel.vehicleIndex
          val periodIndex = periodIndexField.get()
          // the selected period decides the end day: today, tomorrow or Sunday of this week
          val calendar: Calendar?
          if (periodIndex != 0 && periodIndex != 4) {
            if (periodIndex != 1) {
              if (periodIndex != 2) {
                calendar = null
              } else {
                calendar = Calendar.getInstance()
                // Weeks are counted from Monday whatever the locale, so this is the coming Sunday.
                calendar.firstDayOfWeek = Calendar.MONDAY
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
              }
            } else {
              calendar = Calendar.getInstance()
              // Adding to DAY_OF_WEEK moves the date by one day and rolls over the month and year
              // when needed.
              calendar.add(Calendar.DAY_OF_WEEK, 1)
            }
          } else {
            calendar = Calendar.getInstance()
          }
          // The index is read again here. For example, index 1 on a Tuesday at 10:15 gives
          // Wednesday 23:59:59.999, while index 4 keeps the current instant unchanged.
          val currentPeriodIndex = periodIndexField.get()
          // every period except 4 ends at the last millisecond of its day
          if (currentPeriodIndex != 4 && calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
          }
          val idValue: Long = id
          // endDateIndex holds the selected index into drivers. A null index or a null list sends
          // no user id.
          val driverIndex = viewModel.endDateIndex.get()
          val idUser: String?
          if (driverIndex != null) {
            val drivers = viewModel.extras.get()
            if (drivers != null) {
              // A null element in the list gives a null user id.
              val model = drivers[driverIndex] as DriverModel?
              idUser = model?.idUser
            } else {
              idUser = null
            }
          } else {
            idUser = null
          }
          val text = viewModel.title.get()
          val textValue = text?.toString()
          val codeIndex = viewModel.startDateIndex.get()
          val codeValue: Long?
          if (codeIndex != null) {
            var value: String? = null
            // Position 0 is never mapped to an item and yields null, so index n reads passengers[n
            // - 1]: index 3 takes the value of element 2.
            if (codeIndex > 0) {
              val items = viewModel.passengers.get()
              if (items != null) {
                value = (items[codeIndex - 1] as CodeListItemModel?)?.value
              }
            }
            // A value that isn't a whole number in Long range becomes null instead of throwing.
            codeValue = value?.toLongOrNull()
          } else {
            codeValue = null
          }
          val endDate = calendar?.time
          // Results go to TalveVanCallback with the view model. Nothing in this method clears
          // isBusy.
          val callback = TalveVanCallback(viewModel, 3)
          val repository = viewModel.repository
          // The request uses the repository's authorization provider and gson. The lambda carries
          // the trip id, user id, text, code and end date gathered above.
          PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            null, null,
            TripSettingLambda(repository, idValue, idUser, textValue, codeValue, endDate), callback,
            false
          )
        }
      }
    }
  }

  /**
   * Reports pending work if any local dirty bit is set or the included header still has bindings
   * to run.
   */
  override fun hasPendingBindings(): Boolean {
    synchronized (this) {
      if (dirtyFlags != 0L) {
        return true
      }
    }
    return if (headerLayout.hasPendingBindings()) {
      true
    } else false
  }

  override fun invalidateAll() {
    synchronized (this) {
      // 0x1000 alone marks a full rebind. Every mask tested in executeBindings contains it, so
      // every group is recomputed.
      dirtyFlags = 4096
    }
    headerLayout.invalidateAll()
    requestRebind()
  }

  override fun onFieldChange(
    localFieldId: Int,
    `object`: Any?,
    fieldId: Int
  ): Boolean {
    // Ids as registered in executeBindings: 0 vehicleIndex, 2 title, 3 endDateIndex, 4 startDates,
    // 5 endDates, 6 vehicleOptions, 7 navigationEvents, 8 note, 9 startDateIndex, 10 isBusy. Each
    // id sets bit 1 shl id, so id 7 sets 0x80.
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
      // Local id 10 is isBusy, handled inline with bit 0x400.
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

  /**
   * Every variable id is refused, so a generic setVariable call changes nothing here.
   */
  override fun setVariable(variableId: Int, value: Any?): Boolean = false

  override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    super.setLifecycleOwner(lifecycleOwner)
    // The header gets the same owner so that its LiveData observers follow the same lifecycle.
    headerLayout.setLifecycleOwner(lifecycleOwner)
  }

  /**
   * Each onChange helper below follows the same rule: only fieldId 0, meaning the whole observable
   * changed, sets its bit and asks for a rebind. Other field ids return false.
   */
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

  /**
   * Takes and clears the dirty bits under the lock, so a change arriving during the pass marks a
   * new pass. It then re-reads and re-registers each group whose mask matches, and writes only the
   * views those groups feed.
   */
  override fun executeBindings() {
    var className: Long = 0
    synchronized(this) {
      className = dirtyFlags
      dirtyFlags = 0
    }
    val viewModel = this.viewModel
    val startDatesValue: ArrayList<CharSequence>?
    val titleValue: CharSequence?
    val noteValue: ArrayList<CharSequence>?
    val startDateIndexValue: Int?
    val noteVisible: Boolean
    val loadingValue: Boolean
    val optionObserver: SpinnerItemListener?
    val endDatesValue: Int?
    val noteHintValue: CharSequence?
    val stateObserver: SpinnerItemListener?
    val noteObserver: SpinnerItemListener?
    val navigationValue: Boolean
    val vehicleOptionsValue: ArrayList<CharSequence>?
    val vehicleIndexValue: Int?
    if (className and 0x1FFDL != 0L) {

      if (className and 0x1828L != 0L) {
        stateObserver = viewModel?.stateObserver
        val endDates = viewModel?.endDateIndex
        val startDates = viewModel?.endDates
        // updateRegistration moves the listener for each slot to the current observable, so a
        // replaced field object is tracked from here on.
        updateRegistration(3, endDates)
        updateRegistration(5, startDates)
        endDatesValue = endDates?.get()
        startDatesValue = startDates?.get()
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
        vehicleIndexValue = vehicleIndex?.get()
        vehicleOptionsValue = vehicleOptions?.get()
      } else {
        vehicleIndexValue = null
        vehicleOptionsValue = null
        optionObserver = null
      }

      if (className and 0x1804L != 0L) {
        val title = viewModel?.title
        updateRegistration(2, title)
        titleValue = title?.get()
      } else {
        titleValue = null
      }

      if (className and 0x1A10L != 0L) {
        val note = viewModel?.startDates
        val startDateIndex = viewModel?.startDateIndex
        noteObserver = viewModel?.noteObserver
        updateRegistration(4, note)
        updateRegistration(9, startDateIndex)
        noteValue = note?.get()
        startDateIndexValue = startDateIndex?.get()
        // The hint text field is shown only when startDates has at least one entry. A null list
        // counts as empty.
        noteVisible = className and 0x1810L != 0L && (noteValue?.size ?: 0) > 0
      } else {
        noteObserver = null
        noteValue = null
        startDateIndexValue = null
        noteVisible = false
      }

      if (className and 0x1880L != 0L) {
        val navigationEvents = viewModel?.navigationEvents
        updateLiveDataRegistration(7, navigationEvents)
        // safeUnbox turns a null LiveData value into false.
        navigationValue = ViewDataBinding.safeUnbox(navigationEvents?.value)
      } else {
        navigationValue = false
      }

      if (className and 0x1900L != 0L) {
        val noteHint = viewModel?.note
        updateRegistration(8, noteHint)
        noteHintValue = noteHint?.get()
      } else {
        noteHintValue = null
      }

      if (className and 0x1C00L != 0L) {
        val loading = viewModel?.isBusy
        updateRegistration(10, loading)
        loadingValue = loading?.get() ?: false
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
    // Runs only on a full rebind: it sets the button listeners, expands the header and adds the
    // text watcher that feeds androidTextAttrChanged.
    if (className and 0x1000L != 0L) {
      cancelButton.setOnClickListener(closeClickCallback)
      submitButton.setOnClickListener(confirmClickCallback)
      headerLayout.setExpanded(true)
      nameEditText.doAfterTextChanged { androidTextAttrChanged.onChange() }
    }
    if (className and 0x1A10L != 0L) {
      // regionField is fed from startDates and startDateIndex, the same index handleCallback reads
      // as the code choice.
      ViewBindings.bindSpinnerItems(regionField, noteValue, startDateIndexValue, noteObserver)
    }
    if (className and 0x1900L != 0L) {
      textField.hint = noteHintValue
    }
    if (className and 0x1810L != 0L) {
      ViewBindingAdapter.setVisible(textField, noteVisible)
    }
    if (className and 0x1828L != 0L) {
      // countryField is fed from endDates and endDateIndex, the index handleCallback uses to pick
      // a driver.
      ViewBindings.bindSpinnerItems(countryField, startDatesValue, endDatesValue, stateObserver)
    }
    if (className and 0x1C00L != 0L) {
      headerLayout.setLoading(loadingValue)
    }
    if (className and 0x1804L != 0L) {
      // Unchanged text is not set again, so the cursor stays where the user typed.
      if (nameEditText.text.toString() != (titleValue?.toString() ?: "")) nameEditText.setText(titleValue)
    }
    if (className and 0x1880L != 0L) {
      // navigationEvents sets the selected state of the name field.
      ViewBindingAdapter.setSelected(nameEditText, navigationValue)
    }
    if (className and 0x1841L != 0L) {
      // cityField is fed from vehicleOptions and vehicleIndex, the index handleCallback reads as
      // the period.
      ViewBindings.bindSpinnerItems(cityField, vehicleOptionsValue, vehicleIndexValue, optionObserver)
    }
    // The included header runs its own pending bindings after this binding's views are set.
    executeBindingsOn(headerLayout)
  }

  companion object {
    /**
     * Holds one include at root index 0: the loading layout, bound into slot 8.
     */
    private val sIncludes: IncludedLayouts = IncludedLayouts(13)

    @JvmField
    val sViewsWithIds: SparseIntArray = SparseIntArray()

    init {
      sIncludes.setIncludes(
        0,
        arrayOf("loading"),
        intArrayOf(8),
        intArrayOf(R.layout.loading)
      )
      // These ids get slots 9 to 12 in the mapBindings array but no typed field.
      sViewsWithIds.put(R.id.tv_board_parks, 9)
      sViewsWithIds.put(R.id.tv_black, 10)
      sViewsWithIds.put(R.id.indicator, 11)
      sViewsWithIds.put(R.id.tv_view_notes, 12)
    }
  }
}
