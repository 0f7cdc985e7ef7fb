/*
 * Collects every JSON field a subclass does not declare into an ordered map during fastjson
 * parsing. The map is unwrapped back into the top level when the entity is serialized.
 */
package com.bravivio.android.base.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实体基类
 * <p>
 * fastjson 解析时，子类没有声明的字段都存进 extraFields（processExtra），序列化时再平铺回去，
 * 所以 JSON.toJSONString(entity) 能还原服务端给的全部字段（上传结果交回页面、refreshTargetInfo 重建 VideoEntity）。
 */
public class BaseEntity implements ExtraProcessable, Serializable {

    private Map<String, Object> extraFields = new LinkedHashMap<>();

    @JSONField(unwrapped = true)
    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    @Override
    public void processExtra(String key, Object value) {
        // A repeated key overwrites its value but keeps its first position in the map.
        extraFields.put(key, value);
    }
}
