/*
 * Turns each CommonData response into a UI outcome: code "00" reaches the subclass's onSuccess,
 * and two session codes show a notice, open LoginActivity and call finishAll on the activity
 * stack. Any other code shows the server message and still reaches onSuccess. Errors only show
 * their message.
 */
package com.bellebex.youyi.threelib.retrofit;

import android.content.Context;
import android.content.Intent;

import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.ui.activity.start.LoginActivity;

import rx.Subscriber;

public abstract class CommDataObserver<T> extends Subscriber<CommonData> {
    /**
     * Used for every toast and as the source for starting LoginActivity.
     */
    private Context context;

    public CommDataObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.show(context, e.getMessage());
    }

    @Override
    public void onNext(CommonData commenData) {
//      完成后的统一处理
        if (commenData.getCode().equals("00")) {
            onSuccess(commenData);
        }else if(commenData.getCode().equals("03000002")){
            ToastUtils.show(context, "登录信息已失效或已在其他设备登录");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ActivityStack.getInstance().finishAll();

        }else if(commenData.getCode().equals("03000077")){
            // Only this code clears the is_login flag; code 03000002 leaves it unchanged.
            ChanJetApplication.accountStore.putBoolean("is_login",false);
            ToastUtils.show(context, "登录信息已失效,请重新登录");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ActivityStack.getInstance().finishAll();

        } else {
            ToastUtils.show(context, commenData.getMessage());
            // Subclasses therefore also receive non-success codes and must check getCode if they
            // only want successes.
            onSuccess(commenData);

        }
    }

    @Override
    public void onCompleted() {
    }

    public abstract void onSuccess(CommonData commenData);

}
