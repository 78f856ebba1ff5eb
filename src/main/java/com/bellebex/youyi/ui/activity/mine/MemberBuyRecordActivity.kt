/*
 * Shows member purchase records in a paged list with pull-to-refresh and load-more. pageIndex
 * holds the page last requested and pageCount the total pages the server reported. onRefresh
 * resets to page 1 and replaces the list, while onLoad moves to the next page and appends to it.
 * Each request's onCompleted or onError calls finishLoading to stop both spinners.
 */
package com.bellebex.youyi.ui.activity.mine

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import com.bellebex.youyi.R
import com.bellebex.youyi.common.base.BaseActivity
import com.bellebex.youyi.common.bean.CommonData
import com.bellebex.youyi.common.bean.MemberBuyRecord
import com.bellebex.youyi.common.uitls.ToastUtils
import com.bellebex.youyi.threelib.retrofit.CommDataObserver
import com.bellebex.youyi.threelib.retrofit.NetWorks
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil
import com.bellebex.youyi.ui.adapter.MemberRecordAdapter
import com.bellebex.youyi.ui.view.RefreshLayout
import kotlinx.android.synthetic.main.activity_member_buy_record.*

class MemberBuyRecordActivity : BaseActivity(),SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {

    private var adapter : MemberRecordAdapter? = null
    // 1-based page number sent as pageNo.
    private var pageIndex = 1
    // Total pages from the last successful response; it is 0 until one arrives, so onLoad stops at
    // once before then.
    private var pageCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_buy_record)

        top_view.setOnclick(View.OnClickListener {
            finish()
        })

        refresh.setColorSchemeResources(R.color.title_bg_c)
        refresh.setOnRefreshListener(this@MemberBuyRecordActivity)
        refresh.setOnLoadListener(this@MemberBuyRecordActivity)

        adapter = MemberRecordAdapter(this)
        // The footer is added before the adapter is set and removed right after, so the list
        // starts without it.
        val view: View = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false)
        list.addFooterView(view)
        list.adapter = adapter
        list.removeFooterView(view)

        loadRecords()
    }

    private fun loadRecords() {
        val params = hashMapOf(
                "pageNo" to pageIndex.toString(),
                "pageSize" to "20")
        NetWorks.buyRecordQuery(params,this,object :CommDataObserver<CommonData>(this){
            override fun onSuccess(data: CommonData?) {
                if (data != null && "00" == data.code) {
                    val record = GsonUtil.gsonToObject<MemberBuyRecord>(data, MemberBuyRecord::class.java)
                    // Page 1 replaces the adapter's contents and later pages append to them. When
                    // the adapter call gives a non-null result, the method returns without a
                    // toast; otherwise the server message is shown.
                    record?.let {
                        pageCount = record.pages//总页数
                        val updated = if (pageIndex == 1) {
                            adapter?.setRecords(record.buyRecordList)
                        } else {
                            adapter?.appendRecords(record.buyRecordList)
                        }
                        if (updated != null) {
                            return
                        }
                    }
                    ToastUtils.show(this@MemberBuyRecordActivity, data.message)
                }else{
                    ToastUtils.show(this@MemberBuyRecordActivity, data?.message)
                }
            }

            override fun onError(e: Throwable?) {
                // onError also clears both spinners, so the UI does not stay stuck in a loading
                // state. A failed page is asked for again by the next load.
                if (pageIndex > 1) pageIndex--
                finishLoading()
                ToastUtils.show(this@MemberBuyRecordActivity, e?.message)
            }

            override fun onCompleted() {
                finishLoading()
            }
        })
    }

    private fun finishLoading() {
        refresh.setRefreshing(false)
        if (refresh.isLoading()) {
            refresh.setLoading(false)
        }
    }

    // Example: with pageCount 3 and pageIndex 3, the increment gives 4, 3 >= 4 fails, and only the
    // load spinner is stopped.
    override fun onLoad() {
        pageIndex++
        if (pageCount>=pageIndex){
            loadRecords()
        } else {
            refresh.setLoading(false)
        }
    }

    // Clearing the list and resetting to page 1 means the response goes through setRecords rather
    // than appendRecords.
    override fun onRefresh() {
        pageIndex = 1
        adapter?.clear()
        loadRecords()
    }
}
