package com.renvobex.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.base.BaseResponse;

public class FastJsonUtils {

    /**
     * 解析为对象
     *
     * @param response
     * @param clazz data 的类型
     * @param <E>
     * @return
     */
    public static <E> BaseResponse<E> onResponseWithObject(String response, Class<E> clazz) {
        return JSON.parseObject(response, new TypeReference<BaseResponse<E>>(clazz) { });
    }
}
