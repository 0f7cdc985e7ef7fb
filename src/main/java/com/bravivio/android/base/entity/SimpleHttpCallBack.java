package com.bravivio.android.base.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * 网络请求回调（主线程）
 * <p>
 * onCallBack 收到服务端的 success、message 和 data（fastjson 解析出的 JSONObject / JSONArray / 基本值），
 * 默认把 data 转成匿名子类声明的泛型 T（如 List&lt;VideoEntity&gt;、Integer、Map&lt;String, Object&gt;），
 * 再交给 onCallBackEntity；没有写泛型时按 Object 原样交出。
 * <p>
 * 匿名子类里会直接调用外部界面的 hideProgress、toast、alert、setTitle、finish 等方法，所以本类不能声明同名成员。
 *
 * @param <T> 数据实体类型
 */
public class SimpleHttpCallBack<T> {

    private Call call;

    /**
     * OKHttpUtils 发出请求时交入，供 cancelRequest 取消
     */
    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * 取消请求，取消后不再回调
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    public void onCallBack(boolean success, String message, Object data) {
        Type type = getEntityType();
        if (data == null || type == Object.class) {
            onCallBackEntity(success, message, (T) data);
            return;
        }
        T entity;
        // 经字符串重新解析（而不是 JSONObject.toJavaObject），BaseEntity 才能收到未声明的字段
        try {
            entity = JSON.parseObject(JSON.toJSONString(data), type);
        } catch (JSONException e) {
            onCallBackEntity(false, "数据解析失败！", null);
            return;
        }
        onCallBackEntity(success, message, entity);
    }

    public void onCallBackEntity(boolean success, String message, T data) {
    }

    /**
     * 子类（都直接继承本类）所写的泛型参数，没有写时为 Object
     */
    private Type getEntityType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
