package com.renvobex.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.base.BaseResponse;

public class FastJsonUtils {

    /**
     * 解析为对象
     *
     * @param response
     * @param <E>
     * @return
     */
    public static <E> BaseResponse<E> onResponseWithObject(String response) {
        BaseResponse<E> res = JSON.parseObject(response, new TypeReference<BaseResponse<E>>() { });
        return res;
    }
}
