/*
 * Lists the cards returned by NetWorks.listQkUserNonSelfBankCard and lets the user unbind one
 * after confirming in a dialog. onResume calls loadCards, which fills the adapter. Each bound item
 * sends its clicks to onItemClick, which opens the dialog, and its OK button calls unbindCard,
 * which reloads the list on success.
 */
package com.bellebex.youyi.ui.activity.mine

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.bellebex.youyi.R
import com.bellebex.youyi.common.base.BaseActivity
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker
import com.bellebex.youyi.common.bean.CommonData
import com.bellebex.youyi.common.bean.UndersignCardPack
import com.bellebex.youyi.common.bean.UndersignCardPackList
import com.bellebex.youyi.databinding.ItemCreditAuthentBinding
import com.bellebex.youyi.threelib.retrofit.CommDataObserver
import com.bellebex.youyi.threelib.retrofit.NetWorks
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil
import com.pelritra.library.listener.CardPackActionListener
import com.pelritra.library.adapter.CommonRecyclerAdapter
import com.pelritra.library.adapter.SimpleCommonRecyclerAdapter
import com.pelritra.library.recycler.RecyclerSetup
import kotlinx.android.synthetic.main.activity_credit_authent.*

class CreditAuthentAct : BaseActivity(), CardPackActionListener<UndersignCardPack> {
    
    // Replaced on each showUnbindDialog call; the dialog's buttons read it back to cancel it.
    private var dialog: Dialog? = null
    private var adapter: SimpleCommonRecyclerAdapter<UndersignCardPack>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_authent)

        top_view.setOnclick(View.OnClickListener {
            finish()
        })

        RecyclerSetup.setupVerticalList(recycler)
        // onBindViewHolder is overridden to cast the holder and forward to onBind, so the per-item
        // setup below runs on every bind.
        adapter = object : SimpleCommonRecyclerAdapter<UndersignCardPack>(R.layout.item_credit_authent,1){
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
                onBind(holder as CommonRecyclerAdapter.ViewHolder, i)
            }
            // Setting the binding's listener to this activity routes item clicks to onItemClick;
            // backgrounds cycle by position, so positions 0, 1, 2, 3 get red, blue, orange, red.
            override fun onBind(holder: CommonRecyclerAdapter.ViewHolder, i: Int) {
                super.onBind(holder, i)
                (holder.binding as ItemCreditAuthentBinding).listener = this@CreditAuthentAct
                (holder.binding as ItemCreditAuthentBinding).cardLayout.setBackgroundResource(cardBackgrounds[i%3])
            }
        }
        recycler.adapter = adapter

        add.setOnClickListener{
            startActivity(Intent(this,AddUndersignCardActivity::class.java)
                    .putExtra("title","银行卡认证¬"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not once in onCreate, means cards added in
        // AddUndersignCardActivity show up on return.
        loadCards()
    }

    fun loadCards(){
        val params = hashMapOf(
                "pageNo" to "1",
                "pageSize" to "100")
        // Only page 1 with up to 100 cards is requested; a code other than "00" leaves the current
        // list untouched.
        NetWorks.listQkUserNonSelfBankCard(params,
                this,object :CommDataObserver<CommonData>(this){
            override fun onSuccess(data: CommonData) {
                if ("00"==data.code){
                    val list = GsonUtil.gsonToObject<UndersignCardPackList>(data, UndersignCardPackList::class.java)
                    adapter?.setData(list.list)
                }
            }
        })
    }

    override fun onItemClick(item: View?, bean: UndersignCardPack) {
        val bankCardUuid = bean.bankCardUuid
        showUnbindDialog(bankCardUuid)
    }
    //背景
    val cardBackgrounds = arrayOf(R.mipmap.bg_credit_red,R.mipmap.bg_credit_blue,R.mipmap.bg_credit_orange)

    // Touching outside does not close the dialog, so the user must press OK or cancel.
    private fun showUnbindDialog(bankCardUuid:String) {
        dialog = Dialog(this, R.style.CustomDialog)
        dialog?.setContentView(createDialogView(bankCardUuid))
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(false)
    }
    private fun createDialogView(b: String): View {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_selcet, null)
        // dialog is non-null here because showUnbindDialog assigns it before building this view;
        // the request starts before the dialog is cancelled.
        view.findViewById<View>(R.id.ok_).setOnClickListener { unbindCard(b); dialog!!.cancel() }
        view.findViewById<View>(R.id.cancel_).setOnClickListener { dialog!!.cancel() }
        return view
    }
    private fun unbindCard(bankCardUuid: String) {
        val params= hashMapOf<String,String>()
        params.put("bankCardUuid",bankCardUuid)
        // On "00" the success is tracked, the list is fetched again so the removed card
        // disappears, and a toast confirms; otherwise only the server message is tracked and
        // nothing is shown.
        NetWorks.MerchantUnSignCard(params,this,object :CommDataObserver<CommonData>(this){
            override fun onSuccess(data: CommonData) {
                if ("00"==data.code){
                    AnalyticsTracker.trackCountEvent("appDeletecardPay","解绑成功")
                    loadCards()
                    showToast("成功解绑银行卡！")
                }else{
                    AnalyticsTracker.trackCountEvent("appDeletecardPay",data.message)
                }
            }
        })
    }
}
