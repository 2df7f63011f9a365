package com.tds.moment.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * Bridge contract keyed by the string names in the annotations; callers resolve services and
 * methods by those names, so renaming a Java method is harmless but changing an annotation value
 * breaks existing callers.
 */
@BridgeService("TDSMomentService")
public interface TDSMomentService extends IBridgeService {

    /**
     * Results from the moment SDK reach the caller only through the callback registered here, so
     * it should be set before other calls whose outcome matters.
     */
    @BridgeMethod("setMomentCallback")
    void setMomentCallback(BridgeCallback callback);

    /**
     * The activity has no BridgeParam name, so it is not read from the bridge arguments by that
     * key.
     */
    @BridgeMethod("initSDK")
    void initSdk(@BridgeParam("clientId") String clientId, Activity activity);

    /**
     * accessToken is expected to be a JSON string that maps onto the SDK's AccessToken type.
     */
    @BridgeMethod("setLoginToken")
    void setLoginToken(@BridgeParam("accessToken") String accessToken);

    /**
     * Returns nothing directly; any notice data arrives through the callback set by
     * setMomentCallback.
     */
    @BridgeMethod("getNoticeData")
    void getNoticeData();

    /**
     * 打开动态页面
     * @param orientation 页面方向配置
     */
    @BridgeMethod("openTapMoment")
    void openTapMoment(@BridgeParam("config")int orientation);

    /**
     * 发布视频动态，不带截图。
     * @param orientation 页面方向配置
     * @param videoPaths 视频地址
     * @param title Title
     * @param desc Content
     */
    @BridgeMethod("publishVideoMoment")
    void publishVideoMoment(@BridgeParam("config")int orientation,
                            @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths,
                            @BridgeParam("title") String title,
                            @BridgeParam("desc") String desc);

    /**
     * 发布视频动态，带截图。
     * @param orientation 页面方向配置
     * @param videoPaths 视频地址
     * @param imagePaths 图片地址
     * @param title Title
     * @param desc Content
     */
    @BridgeMethod("publishVideoImageMoment")
    void publishVideoMoment(@BridgeParam("config")int orientation,
                            @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths,
                            @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths,
                            @BridgeParam("title") String title,
                            @BridgeParam("desc") String desc);

    /**
     * 发布图片动态
     * @param orientation 页面方向配置
     * @param imagePaths 图片地址
     * @param content Content
     */
    @BridgeMethod("publishMoment")
    void publishMoment(@BridgeParam("config")int orientation,
                       @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths,
                       @BridgeParam("content") String content);

    /**
     * 结束动态接口
     */
    @BridgeMethod("closeMoment")
    void closeMoment();

    /**
     * 结束动态接口，带标题和内容
     * @param title Title
     * @param content Content
     */
    @BridgeMethod("closeMomentWithArgs")
    void closeMoment(@BridgeParam("title") String title,
                     @BridgeParam("content") String content);
}
