/*
 * Fragment that offers two NFC entry points, ordinary shops through ApplyNfcInfoActivity and chain
 * shops through NfcInChainActivity, and reuses one inflated view when its view is recreated.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.uitls.ClickUtils;

/**
 * 碰一碰片
 */
public class NfcTypeInFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // The view is inflated and wired only once. Later calls return the cached view, which must
        // first leave its old parent because an Android view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_nfc_type_info, container,
                    false);
            initProgressDialog();
        }
        ViewGroup mParent = (ViewGroup) rootView.getParent();
        if (null != mParent) {
            mParent.removeView(rootView);
        }

        return rootView;
    }

    private void initProgressDialog() {
        rootView.findViewById(R.id.nfc_normal).setOnClickListener(this);
        rootView.findViewById(R.id.nfc_chain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast for this view id are ignored, so one tap opens
        // one screen.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.nfc_normal:
                startActivity(new Intent(getActivity(), ApplyNfcInfoActivity.class));
                break;
            case R.id.nfc_chain:
                startActivity(new Intent(getActivity(), NfcInChainActivity.class));
                break;
        }
    }
}
