/*
 * Shows the user's bank cards in a banner under two tabs, myCard and commonCard, each with its own
 * cached list and its own request. Every list request shares one observer builder, which caches
 * the reply and redraws the banner only when that tab is still selected. From a card the user can
 * unbind it after confirming in a dialog. The user can also re-sign it: opening the SMS keypad
 * requests a code, the reply is stored, and a six-character code then submits the re-sign. When
 * opened with is_back, a card chosen here or in BankCardMangerActivity is returned as the result.
 */
package com.bellebex.youyi.ui.activity.mine

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import com.bellebex.youyi.R
import com.bellebex.youyi.common.base.ActivityStack
import com.bellebex.youyi.common.base.BaseActivity
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker
import com.bellebex.youyi.common.bean.CommonData
import com.bellebex.youyi.common.bean.MerchantSignSms
import com.bellebex.youyi.common.bean.UndersignCardPack
import com.bellebex.youyi.common.bean.UndersignCardPackList
import com.bellebex.youyi.common.uitls.AppConfig
import com.bellebex.youyi.common.uitls.StringUtils
import com.bellebex.youyi.threelib.retrofit.CommDataObserver
import com.bellebex.youyi.threelib.retrofit.NetWorks
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil
import com.bellebex.youyi.ui.view.CountDownHelper
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypadListener
import com.pelritra.library.widget.mzbanner.MZBannerView
import com.pelritra.library.widget.mzbanner.a.a_2
import kotlinx.android.synthetic.main.activity_pay_card.*

/**
 * description：支付管理
 */
class PayCardManageAct : BaseActivity() {
    // Read from the is_back extra; only when true does choosing a card return it and close this
    // screen. It is also passed on to BankCardMangerActivity.
    private var backMode = false
    // Cached reply of GetUndersignCardPack for the myCard tab; while null, clicking the tab
    // fetches instead of redrawing.
    var cardList : List<UndersignCardPack>? = null
    // Cached reply of listQkUserNonSelfBankCard for the commonCard tab, with the same null rule.
    var commonCardList : List<UndersignCardPack>? = null
    private var keypad : MsgCodeKeypad? = null
    // Set only by a successful SMS request; submitResign refuses to run while it is null and takes
    // orderNo from it.
    private var merchantSignSms : MerchantSignSms? = null
    // True means the commonCard tab is selected and false means myCard. It decides which reply is
    // drawn and which list refreshCards reloads.
    private var myCardSelected = false
    // Card last acted on from a banner button; the keypad's resend and submitResign read it.
    private var selectedPack : UndersignCardPack? = null
    private var dialog : Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_card)
        backMode = intent.getBooleanExtra("is_back", false)
        top_view.setOnclick { finish() }
        add.setOnClickListener { startActivity(Intent(this, AddUndersignCardActivity::class.java)) }
        // Request code 102 is matched in onActivityResult; isOther carries which tab is selected.
        showMore.setOnClickListener { startActivityForResult(Intent(this, BankCardMangerActivity::class.java).putExtra("isOther", myCardSelected).putExtra("is_back", backMode), 102)  }

        // Must run before any card button is used, since showResignKeypad and submitResign
        // dereference keypad with !!.
        initKeypad()

        myCard.setOnClickListener {
            updateTabColors(false)
            // A cached list is redrawn at once; otherwise page 1 with 8 items is fetched, and the
            // observer both caches and shows it.
            if (cardList != null) {
                showBanner(cardList!!)
            } else {
                val param = mapOf("pageNo" to "1", "pageSize" to "8")
                NetWorks.GetUndersignCardPack(param, this, createCardObserver(false))
            }
        }
        commonCard.setOnClickListener {
            updateTabColors(true)
            if (commonCardList != null) {
                showBanner(commonCardList!!)
            } else {
                val param = mapOf("pageNo" to "1", "pageSize" to "8")
                NetWorks.listQkUserNonSelfBankCard(param, this, createCardObserver(true))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both lists are reloaded, and the current tab's list is requested second. Only the
        // selected tab's reply is shown.
        if (myCardSelected) {
            val param1 = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.GetUndersignCardPack(param1, this, createCardObserver(false))
            val param2 = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.listQkUserNonSelfBankCard(param2, this, createCardObserver(true))
        } else {
            val param1 = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.listQkUserNonSelfBankCard(param1, this, createCardObserver(true))
            val param2 = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.GetUndersignCardPack(param2, this, createCardObserver(false))
        }
    }

    // selected true colours commonCard red and myCard black; false does the reverse.
    private fun updateTabColors(selected : Boolean) {
        myCardSelected = selected
        myCard.setTextColor(ContextCompat.getColor(this, if (selected){ R.color.text_black333 }else{ R.color.red_light }))
        commonCard.setTextColor(ContextCompat.getColor(this, if (!selected){ R.color.text_black333 }else{ R.color.red_light }))
    }

    // With b false, the result goes to cardList; with b true, it goes to commonCardList. It is
    // shown in the banner when its tab is the selected one.
    private fun createCardObserver(b : Boolean) : CommDataObserver<CommonData>{
        return object : CommDataObserver<CommonData>(this){
            override fun onSuccess(t: CommonData) {
                // Any code other than "00" leaves both the cache and the banner as they were.
                if ("00" == t.code) {
                    val pack= GsonUtil.gsonToObject<UndersignCardPackList>(t, UndersignCardPackList::class.java)
                    if (!b) {
                        cardList = pack.list
                    } else {
                        commonCardList = pack.list
                    }
                    if (b == myCardSelected) {
                        showBanner(pack.list)
                    }
                }
            }

            /**
             * Completion and errors do nothing, so a failed load keeps the previous list and
             * banner.
             */
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code is accepted as long as data is present; the picked card is handed to
        // returnSelectedPack.
        if (requestCode == 102 && data != null) {
            returnSelectedPack(data.getSerializableExtra("undersignCardPacks") as UndersignCardPack)
        }
    }

    private fun showBanner(list : List<UndersignCardPack>) {
        banner.setCanLoop(false)
        // A page tap picks the card at that position in the list given to this call.
        banner.setBannerPageClickListener(object : MZBannerView.a_2{
            override fun a(view: View?, position: Int) {
                returnSelectedPack(list[position])
            }
        })
        banner.a(list, object : a_2<PayCardBannerItem> {
            override fun a(): PayCardBannerItem {
                // Each created item records the card in selectedPack before opening either the
                // unbind confirmation or the resign keypad.
                return PayCardBannerItem(object : PayCardBannerListener{
                    override fun onCardSelected(pack: UndersignCardPack) {
                        selectedPack = pack
                        showDialog(pack.bankCardUuid)
                    }

                    override fun onResignRequested(pack: UndersignCardPack) {
                        selectedPack = pack
                        showResignKeypad(pack)
                    }
                })
            }
        }, true)
    }

    private fun returnSelectedPack(it : UndersignCardPack) {
        // Outside backMode a chosen card is ignored.
        if (backMode) {
            val bundle = Bundle()
            bundle.putSerializable("undersignCardPacks", it)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            ActivityStack.getInstance().finishActivity(this)
        }
    }

    private fun createDialogView(s : String): View {
        val mInflater = LayoutInflater.from(this)
        val view = mInflater.inflate(R.layout.dialog_selcet, null)
        // Confirm sends the unbind request and closes the dialog without waiting for the reply.
        // Both buttons cancel whatever dialog the field holds when they are clicked.
        view.findViewById<View>(R.id.ok_).setOnClickListener {
            unbindCard(s)
            dialog!!.cancel()
        }
        view.findViewById<View>(R.id.cancel_).setOnClickListener { dialog!!.cancel() }
        return view
    }

    private fun showDialog(s : String) {
        // Every call makes a new dialog and replaces the field; touching outside the dialog does
        // not close it.
        dialog = Dialog(this, R.style.CustomDialog)
        dialog?.setContentView(createDialogView(s))
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(false)
    }

    private fun unbindCard(s: String) {
        val param = HashMap<String, String>()
        param["bankCardUuid"] = s
        NetWorks.MerchantUnSignCard(param, this, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(t: CommonData) {
                // On "00" the selected tab is reloaded and a toast is shown. Any other code is
                // only tracked with the server message.
                if ("00" == t.code) {
                    AnalyticsTracker.trackCountEvent("appDeletecardPay", "解绑成功")
                    refreshCards()
                    showToast("成功解绑银行卡！")
                } else {
                    AnalyticsTracker.trackCountEvent("appDeletecardPay", t.message)
                }
            }
        })
    }

    // Reloads only the selected tab: true refills commonCardList and false refills cardList. The
    // other cache keeps its old contents until onResume.
    private fun refreshCards() {
        if (myCardSelected) {
            val param = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.listQkUserNonSelfBankCard(param, this, createCardObserver(true))
        } else {
            val param = mapOf("pageNo" to "1", "pageSize" to "8")
            NetWorks.GetUndersignCardPack(param, this, createCardObserver(false))
        }
    }

    // 初始化键盘
    private fun initKeypad() {
        keypad = MsgCodeKeypad()
        keypad?.setListener(object : MsgCodeKeypadListener{
            override fun onSendRequested(mCountDown: CountDownHelper) {
                // A resend uses the card that opened the keypad; with no card recorded it does
                // nothing.
                val mPack = selectedPack
                if (mPack != null) {
                    requestResignSms(mPack)
                }
            }

            override fun onCodeEntered(s: CharSequence) {
                // Characters up to a space are trimmed from both ends, so " 123456 " becomes
                // "123456" and passes, while "12345" only shows a toast.
                val s = s.toString().trim({ it <= ' ' })
                if (StringUtils.isEmpty(s) || s.length != 6) {
                    showToast(getString(R.string.please_input_auth_code))
                    return
                }
                submitResign(s)
            }
        })
    }

    // 发起重签约
    private fun submitResign(s : String) {
        // Submitting needs a stored SMS reply; before one arrives, the user only sees a toast.
        if (merchantSignSms == null) {
            showToast("验证码获取成功后操作")
            return
        }
        showProgress()
        val param = HashMap<String, String>()
        // A missing card falls back to an empty bankCardUuid.
        param["bankCardUuid"] = selectedPack?.bankCardUuid ?: ""
        param["orderNo"] = merchantSignSms!!.orderNo!!
        param["smsCode"] = s
        param["isNeedSms"] = "1"

        // The progress indicator shown above is closed on both error and completion.
        NetWorks.MerchantReSign(param, this, object : CommDataObserver<CommonData>(this) {
            override fun onError(e: Throwable) {
                dismissProgress()
            }

            override fun onCompleted() {
                dismissProgress()
            }

            override fun onSuccess(t: CommonData) {
                // The server message is tracked whatever the code; the keypad closes and the tab
                // reloads only on "00".
                AnalyticsTracker.trackCountEvent("appResignCard", t.message)
                if ("00" == t.code) {
                    showToast("操作成功")
                    if (keypad!!.isAdded && keypad!!.isVisible) {
                        keypad?.dismiss()
                    }
                    refreshCards()
                }
            }
        })
    }

    // 显示重签约键盘
    private fun showResignKeypad(pack: UndersignCardPack) {
        // Nothing happens while the keypad is already added and visible. Otherwise it shows the
        // card's masked mobile and requests a code right away.
        if (!keypad!!.isAdded || !keypad!!.isVisible) {
            keypad?.setMessage(pack.mobileMask)
            keypad?.show(supportFragmentManager, "PasswordKeypad")
            // 获取验证码
            requestResignSms(pack)
        }
    }

    // 获取重签约验证码
    private fun requestResignSms(pack: UndersignCardPack) {
        showProgress()
        val param = HashMap<String, String>()
        // The card must carry a bankCardUuid here; !! throws when it is null.
        param["bankCardUuid"] = pack.bankCardUuid!!
        NetWorks.MerchantReSignSms(param, this, object : CommDataObserver<CommonData>(this) {
            override fun onError(e: Throwable) {
                dismissProgress()
            }

            override fun onCompleted() {
                dismissProgress()
            }

            override fun onSuccess(t: CommonData) {
                // This success check compares against AppConfig.channel, not "00". The
                // countdown starts only on that match.
                if (AppConfig.channel == t.code) {
                    // The stored reply supplies orderNo to submitResign; each later successful
                    // request replaces it.
                    merchantSignSms = GsonUtil.gsonToObject(t, MerchantSignSms::class.java)
                    showToast("验证码已发送，请注意查收！")
                    keypad?.startCountdown()
                }
            }
        })
    }
}
