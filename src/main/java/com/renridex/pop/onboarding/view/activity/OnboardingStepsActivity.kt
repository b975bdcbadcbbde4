/*
 * Shows a four-page onboarding pager, then leaves for the profile screen or home, depending on
 * whether the view model's inviteFound or noInvite event fires. Selecting a tab hides the tab
 * strip on the last page and reports the page position to the view model. goToNextPage moves the
 * pager forward one page at a time and stops at the last page. onCreate sets the view model before
 * setupContent because the observers attach to it.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.ui.OnboardingImageFragment
import com.renridex.pop.onboarding.ui.OnboardingWelcomeFragment
import com.renridex.pop.onboarding.OnboardingViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_onboarding_steps.*

class OnboardingStepsActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    lateinit var viewModel: OnboardingViewModel
    private lateinit var pagerAdapter: OnboardingPagerAdapter

    private fun setupViewPager() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        pagerAdapter = OnboardingPagerAdapter(this).also {
            viewPager.adapter = it
        }
        // The mediator links tabs to pager pages. Its per-tab callback here registers this
        // activity as the tab selection listener.
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->
            tabLayout.addOnTabSelectedListener(this)
        }.attach()

    }
    private fun navigateToHome() {
        Intent(this, HomeActivity::class.java).apply {
            // Clearing the task leaves home as the only activity, so back cannot return to
            // onboarding.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(this)
        }
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        finishAfterTransition()
    }
    private fun navigateToProfile() {
        startActivity(Intent(this, OnboardingProfileActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        finishAfterTransition()
    }
    private fun setupContent() {
        setupViewPager()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.inviteFound.observe(this, Observer { navigateToProfile() })
        viewModel.noInvite.observe(this, Observer { navigateToHome() })
    }

    private inner class OnboardingPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        /**
         * This count must match the positions handled below and the last index, 3, used by
         * onTabSelected and goToNextPage.
         */
        override fun getItemCount() = 4
        override fun createFragment(position: Int): Fragment =
                when (position) {
                    0 -> OnboardingImageFragment.newInstance(R.drawable.onboarding_step_one)
                    1 -> OnboardingImageFragment.newInstance(R.drawable.onboarding_step_two)
                    2 -> OnboardingImageFragment.newInstance(R.drawable.onboarding_step_three)
                    3 -> OnboardingWelcomeFragment()
                    else -> Fragment()
                }
    }
    override fun onTabSelected(tab: TabLayout.Tab) {
        // The tab indicator is hidden on the last page
        if (tab.position == 3) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
        // Runs for every selected position, including the last page.
        viewModel.trackWelcomeStep(tab.position)
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
    fun goToNextPage() {
        // Index 3 is the welcome page, so calls made there do nothing. From page 1, the pager
        // animates to page 2.
        if (viewPager.currentItem < 3) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_steps)
        viewModel = ViewModelProvider(this).get(OnboardingViewModel::class.java)
        viewModel.trackWelcome()
        setupContent()
    }
}
