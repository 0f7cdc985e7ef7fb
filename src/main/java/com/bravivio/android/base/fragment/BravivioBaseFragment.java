/*
 * Fragment base offering dialogs, toasts and activity launches, all built on the Context saved in
 * onAttach. Only one progress dialog is tracked at a time: showProgress dismisses the previous one
 * first, and hideProgress dismisses it and clears the field.
 */
package com.bravivio.android.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bravivio.android.base.extend.content.BravivioIntent;
import com.bravivio.android.base.utils.DialogUtils;

/**
 * Fragment基类：进度框、提示、跳转。不注册EventBus（由子类自行注册）。
 */
public class BravivioBaseFragment extends Fragment {

    /**
     * 所在的Activity，onAttach时设置
     */
    public Context context;

    /**
     * Handler() with no looper binds to the looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler();

    private Dialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The helpers below use this context, so they need the fragment attached; before onAttach
        // it is null.
        this.context = context;
    }

    /**
     * 在本Fragment的视图中查找
     */
    public View findViewById(int id) {
        // getView() is non-null only between onCreateView and onDestroyView.
        return getView().findViewById(id);
    }

    public <T extends View> T getView(int id) {
        return getView().findViewById(id);
    }

    /**
     * 显示进度框（可按返回键取消），替换已显示的进度框
     */
    public void showProgress(String message) {
        hideProgress();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Touching outside the dialog is ignored. Cancelling with back does not clear the field;
        // hideProgress still dismisses and clears it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void alert(String message) {
        DialogUtils.alert(context, "系统提醒", message);
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转到某Activity
     */
    public BravivioIntent getActivity(Class<? extends Activity> cls) {
        return BravivioIntent.newInstance(context).getActivity(cls);
    }
}
