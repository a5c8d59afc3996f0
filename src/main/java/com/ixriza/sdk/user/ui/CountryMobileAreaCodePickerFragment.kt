/*
 * Shows a searchable list of country mobile area codes and hands the picked entry back through
 * mobileViewModel. setup wires the search field, the list and the view-model observers. Typed text
 * passes through a debounced subject and triggers either a full grouped reload or a search, and
 * countriesLiveData feeds the adapter. goBack is the single exit path: it closes the database, may
 * restore the previous back-stack entry or play a slide-out animation, and then close publishes
 * the selection and finishes.
 */
package com.ixriza.sdk.user.ui

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.getScreenHeight
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.SearchInputView
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class CountryMobileAreaCodePickerFragment : BaseUCFragment() {

    private val disposable = CompositeDisposable()
    /**
     * Guards goBack so the database close and the finish run once per view; onDestroyView resets
     * it so a recreated view can leave again.
     */
    private var hasGoBack = false
    /**
     * Stays null unless a list item was clicked, so leaving via the back button publishes null.
     */
    private var currentSelectedAreaCodeInfo: CountryMobileAreaCodeInfo? = null

    private val _textInput = BehaviorSubject.create<String>()
    /**
     * LATEST keeps only the newest text if the debounced consumer falls behind; the subject
     * replays the last value to new subscribers.
     */
    private val textInput = _textInput.toFlowable(BackpressureStrategy.LATEST)

    private var adapter: CountryPickerAdapter? = null
    private var currentScrollState = 0
    private val scrollChangeListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // currentScrollState still holds the previous state here, so focus is cleared only
            // when a scroll starts from rest, not on every state change.
            if (keyboardVisible && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                clearFocus()
            }
            currentScrollState = newState
        }
    }

    private val fragmentSource by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId(): Int {
        return R.layout.uc_coutry_mobile_area_code_picker
    }

    override fun setup() {
        // Paired with closeDatabase in goBack; the database stays open while the picker is in use.
        countryViewModel.openDatabase()
        if (isLandscape()) {
            hideTitle()
            if (StringFog.decrypt("") == tag) {
                // Parks the content one screen height off its normal position and hides it;
                // onResume animates it back to scrollY 0.
                mRootView?.scrollY = -requireActivity().getScreenHeight()
                mRootView?.alpha = 0f
            }

            val llContent = requireView().findViewById<LinearLayout>(R.id.llContent)
            // Returning true consumes touches on the content, so they never reach the root
            // listener below and do not clear focus.
            llContent?.setOnTouchListener { v, _ ->
                v.performClick()
                true
            }
            val rootView = mRootView as? ViewGroup
            // Touches outside the content dismiss the keyboard on ACTION_DOWN, and every event is
            // consumed.
            rootView?.setOnTouchListener { _, event ->
                if (keyboardVisible && event.action == MotionEvent.ACTION_DOWN) {
                    clearFocus()
                }
                true
            }
        }

        val backView = requireView().findViewById<ImageView>(R.id.ivBack)
        backView?.setOnClickListener {
            goBack()
        }

        val searchView = requireView().findViewById<SearchInputView>(R.id.searchView)
        val editText = searchView?.getEditText()
        editText?.hint = getStringById(R.string.sdk_choose_country_search_placeholder_title)
        searchView?.setEditTextAfterTextChanged(object: BaseInputView.EditTextAfterTextChanged {
            override fun onAfterTextChanged(text: String?) {
                _textInput.onNext(text ?: "")
            }
        })

        searchView?.setImeActionSearch(object: BaseInputView.EditTextImeActionListener {
            override fun onEditorAction() {
                closeInput()
                // Searches at once without waiting for the debounce; filterCountry ignores empty
                // text.
                filterCountry(searchView.getText())
            }
        })

        val rvCountry = requireView().findViewById<RecyclerView>(R.id.rvCountry)
        rvCountry?.apply {
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)
            adapter = CountryPickerAdapter(requireContext(), object : ItemClickListener<CountryMobileAreaCodeInfo> {
                override fun onItemClicked(position: Int, item: CountryMobileAreaCodeInfo) {
                    // The selection is stored before goBack, so close publishes it; the country is
                    // saved as the last selection after goBack has started.
                    currentSelectedAreaCodeInfo = item
                    goBack()
                    CountryManager.getInstance().saveLastSelectCountry(item)
                }
            }).also { this@CountryMobileAreaCodePickerFragment.adapter = it  }

            // Removing first keeps a repeated setup from registering the listener twice.
            this.removeOnScrollListener(scrollChangeListener)
            this.addOnScrollListener(scrollChangeListener)
        }

        countryViewModel.countriesLiveData.observe(this) { countries ->
            adapter?.changeData(countries)
            // The empty hint shows only when the delivered list has no entries, for example after
            // a search with no matches.
            requireView().findViewById<TextView>(R.id.tvEmptyHint)?.visibility = if (countries.isEmpty()) View.VISIBLE else View.GONE
        }
        disposable.add(textInput
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                // Clearing the field restores the grouped hot and all list instead of searching
                // for an empty string.
                if (TextUtils.isEmpty(it)) {
                    initData()
                } else {
                    filterCountry(it)
                }
            })
        initData()
    }

    override fun resetDimension() {
        if (StringFog.decrypt("") == fragmentSource || isLandscape()) {
            // The content becomes a square. For example, in landscape with a screen height of
            // 1080, each side is 1026; in portrait with a width of 1080, each side is 982.
            val contentSize = if (isLandscape()) {
                (requireActivity().getScreenHeight() * 0.95).toInt()
            } else {
                (requireActivity().getScreenWidth() * 0.91).toInt()
            }

            val llContent = requireView().findViewById<LinearLayout>(R.id.llContent)
            llContent?.layoutParams?.height = contentSize
            llContent?.layoutParams?.width = contentSize
            setContentBackground(R.drawable.uc_login_dialog_bg)
            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }

    override fun onResume() {
        super.onResume()
        if (StringFog.decrypt("") == tag) {
            mRootView?.also {
                // Animates back only when the view was parked off screen, so a resume with the
                // view already in place does nothing.
                if(it.scrollY != 0) {
                    ScrollerViewHelper.startScrollByY(it, 0,
                        animators = *arrayOf(ObjectAnimator.ofFloat(it, StringFog.decrypt(""), 1f)))
                }
            }
        }
    }

    private fun initData() {
        val hotTitle = getStringById(R.string.sdk_choose_country_hot_title)
        val allTitle = getStringById(R.string.sdk_choose_country_all_title)
        // The two titles are passed in so the view model can label the hot group and the full
        // group.
        countryViewModel.allCountriesGroup(hotTitle, allTitle)
    }

    private fun filterCountry(text: String?) {
        if(text.isNullOrEmpty()) {
            return
        }
        countryViewModel.searchCountries(text)
    }

    private fun clearFocus() {
        closeInput()
        val searchView = requireView().findViewById<SearchInputView>(R.id.searchView)
        searchView?.getEditText()?.clearFocus()
    }

    private fun goBack() {
        if(hasGoBack) {
            return
        }
        hasGoBack = true
        countryViewModel.closeDatabase()
        clearFocus()
        // Depending on the source, the previous back-stack entry is shown again before this picker
        // closes.
        if (StringFog.decrypt("") == fragmentSource) {
            showPreviousFromBackStack()
        }
        // With the matching tag, the view slides up one screen height while the second animator
        // runs, and it closes only when the animation ends; otherwise it closes at once.
        if (StringFog.decrypt("") == tag && mRootView != null) {
            val fadeOut = ObjectAnimator.ofFloat(mRootView, StringFog.decrypt(""), 0f)
            ScrollerViewHelper.startScrollByY(mRootView!!,
                -requireActivity().getScreenHeight(),
                animatorListener = object :
                    ScrollerViewHelper.ScrollerAnimatorListener {
                    override fun onAnimationStart() {
                    }

                    override fun onAnimationEnd() {
                        close()
                    }
                },
                animators = *arrayOf(fadeOut))
        } else {
            close()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hasGoBack = false
        disposable.clear()
    }

    private fun close(){
        // Set before finish so observers receive the selection, or null, even though this fragment
        // is going away.
        mobileViewModel.pickerCountryLiveData.value = currentSelectedAreaCodeInfo
        finish()
    }
}
