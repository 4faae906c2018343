package com.qr.shortDrama.qr_short_sdk

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay

/**
 * Answers with the JSON of the drama found, or with an empty string when the feed fails or finds
 * none, so that Dart's call always returns.
 */
class ShortDetailResultListener(val onCallback: (String) -> Unit) : PSSDK.FeedListResultListener {

    override fun onFail(errorInfo: PSSDK.ErrorInfo) {
        LogUtils.d("requestShortDetail onFail: $errorInfo")
        onCallback("")
    }

    override fun onSuccess(result: List<ShortPlay>) {
        onCallback(result.firstOrNull()?.let { GsonUtils.toJson(it) } ?: "")
    }
}
