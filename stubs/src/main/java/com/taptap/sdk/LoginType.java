/* Stand-in for the sign-in SDK's account types. */
package com.taptap.sdk;

public enum LoginType {
    TapTap, WeiXin, QQ, Tourist, Apple, Custom
}
