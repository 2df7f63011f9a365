/*
 * Collects up to three named protocol links from XDCore's configuration, skipping empty ones. It
 * builds the dialog's fixed title and body, plus two tips that list the collected names. linkNames
 * and links stay index-aligned because add appends to both lists or to neither.
 */
package com.xd.sdk.privacy;

import android.text.TextUtils;

import com.xd.xdsdk.XDCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts and links of the privacy dialog, from the protocol pages the app's configuration
 * names.
 */
public class PrivacyData {
    public final List<String> linkNames = new ArrayList<String>();
    public final List<String> links = new ArrayList<String>();

    /** The app's protocols, or null when it names none. */
    public static PrivacyData fromConfig() {
        PrivacyData data = new PrivacyData();
        data.add("《用户协议》", XDCore.getUserProtocol());
        data.add("《游戏协议》", XDCore.getGameProtocol());
        // The privacy link prefers the privacy-protocol value and falls back to the privacy URL
        // only when that value is empty.
        data.add("《隐私政策》", TextUtils.isEmpty(XDCore.getPrivacyProtocol()) ? XDCore.getPrivacyUrl() : XDCore.getPrivacyProtocol());
        return data.links.isEmpty() ? null : data;
    }

    private void add(String name, String url) {
        if (!TextUtils.isEmpty(url)) {
            linkNames.add(name);
            links.add(url);
        }
    }

    public String getTitle() {
        return "用户协议与隐私政策";
    }

    public String getContent() {
        return "感谢你选择本游戏！我们非常重视你的个人信息保护。请在使用前仔细阅读并充分理解以下协议的全部内容，点击“同意”即表示你已阅读并同意全部条款。";
    }

    public String getLinkTip() {
        // Names are joined with no separator, so two names appear back to back after the prefix.
        return "你可以阅读完整版" + TextUtils.join("", linkNames);
    }

    public String getDisagreeTip() {
        // Names are joined with 与 ("and") between each pair, so one name gets no joiner.
        return "你需要同意" + TextUtils.join("与", linkNames) + "才能继续游戏。";
    }
}
