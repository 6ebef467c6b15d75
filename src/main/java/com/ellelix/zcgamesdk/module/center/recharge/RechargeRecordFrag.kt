/*
 * Hosts two record lists in a ViewPager, with consume records on page 0 and income records on page
 * 1. onCreateView rebuilds the page fragments and inflates the layout, and onViewCreated binds the
 * two tab labels so that a click switches pages and a page change toggles which label is enabled.
 * onActivityCreated sets the host title and attaches a pager adapter that serves the pages
 * straight from fragmentList.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Util

import java.util.ArrayList

/**
 * 充值记录 页面
 */
class RechargeRecordFrag : BaseCenterFrag() {

    /**
     * Pages in display order; cleared before refilling in onCreateView, so a recreated view does
     * not accumulate duplicate pages.
     */
    private val fragmentList = ArrayList<Fragment>()
    private lateinit var zc_recharge_record_consume_text: TextView
    private lateinit var zc_recharge_record_recharge_text: TextView
    private lateinit var zc_recharge_record_viewpager: ViewPager

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentList.clear()
        fragmentList.add(ConsumeRecordFrag.newInstance())
        fragmentList.add(IncomeRecordFrag.newInstance())
        return inflater.inflate(Util.getIdByName("layout", "zc_recharge_record"), container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_recharge_record_consume_text = view.findViewById(Util.getIdByName("id", "zc_recharge_record_consume_text"))
        zc_recharge_record_recharge_text = view.findViewById(Util.getIdByName("id", "zc_recharge_record_recharge_text"))
        zc_recharge_record_viewpager = view.findViewById(Util.getIdByName("id", "zc_recharge_record_viewpager"))

        //点击设置viewpager当前item
        zc_recharge_record_consume_text.setOnClickListener {
            zc_recharge_record_viewpager.currentItem = 0
        }
        zc_recharge_record_recharge_text.setOnClickListener {
            zc_recharge_record_viewpager.currentItem = 1

        }
        zc_recharge_record_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                // The label of the selected page is disabled and the other one enabled; selecting
                // position 1 enables the consume label and disables the income label.
                zc_recharge_record_consume_text.isEnabled = position != 0
                zc_recharge_record_recharge_text.isEnabled = position == 0

            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("充值记录")
        // The adapter is attached here, after onViewCreated has bound the pager, and uses the
        // child fragment manager so the pages are nested inside this fragment.
        zc_recharge_record_viewpager.adapter = RecordAdapter(childFragmentManager)
    }

    /**
     * getItem returns the prebuilt instances from fragmentList rather than creating new ones, and
     * the page count follows that list's size.
     */
    private inner class RecordAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(pos: Int): Fragment {
            return fragmentList.get(pos)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    companion object {
        fun newInstance(): RechargeRecordFrag {
            return RechargeRecordFrag()
        }
    }
}
