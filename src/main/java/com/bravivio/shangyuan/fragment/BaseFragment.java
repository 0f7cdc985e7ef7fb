/*
 * Base fragment that stays registered on the default EventBus from onCreate to onDestroy and loads
 * data lazily. onStart and setUserVisibleHint both call prepareRequestData, so whichever arrives
 * last, with the view started and the hint true, triggers requestData; onDestroyView clears both
 * flags so a rebuilt view loads again.
 */
package com.bravivio.shangyuan.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravivio.android.base.fragment.BravivioBaseFragment;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.shangyuan.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends BravivioBaseFragment {


    public boolean isViewInitiated;

    public boolean isDataLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 要扣除状态栏
        View viewStatusHolder = findViewById(R.id.viewStatusHolder);
        // Only layouts that contain viewStatusHolder are adjusted; others skip this.
        if (viewStatusHolder != null) {
            ViewUtils.setMargins(viewStatusHolder, -1, DensityUtils.getStatusBarHeight(context));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // greenrobot EventBus rejects a subscriber with no @Subscribe method, so each subclass
        // must declare one.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * View销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDataLoaded = false;
        isViewInitiated = false;
        Log.d("STAG", "释放！" + getClass());
    }

    @Override
    public void onStart() {
        super.onStart();
        isViewInitiated = true;
        prepareRequestData();
        Log.d("STAG", "onStart");
    }

    public boolean prepareRequestData() {
        return prepareRequestData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareRequestData();
        if (isVisibleToUser) {
            Log.d("STAG", "setUserVisibleHint");
        }
    }

    /**
     * 预初始化数据
     *
     * @param forceUpdate 是否强制更新
     * @return 是否加载了数据
     */
    public boolean prepareRequestData(boolean forceUpdate) {
        // Example: if the hint is false when onStart runs, nothing loads; a later
        // setUserVisibleHint(true) then loads once, and a further onStart skips because
        // isDataLoaded is true, unless forceUpdate is true.
        if (this.getUserVisibleHint() && isViewInitiated && (!isDataLoaded || forceUpdate)) {
            requestData();
            // The flag is set after requestData returns, so if requestData throws, the next call
            // tries again.
            isDataLoaded = true;
            Log.d("STAG", "重新加载数据！");
            return true;
        }
        return false;
    }


    public abstract void requestData();

}
