/*
 * Callback contract delivering an integer event code with string content.
 */
package com.tds.common.event;

public interface GlobalEventProvider {

    public void onReceiver(int event, String content);
}
