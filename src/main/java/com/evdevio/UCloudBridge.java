/*
 * Wraps the static UmqaClient calls in instance methods that share one init flag: initUmqa runs
 * UmqaClient.init once and records the debug choice, and every other method except showToast logs
 * "init first!!!!" and returns until that init has succeeded. Setup calls and then startUmqa
 * register the client, and Umq_Unregiste tears it down so a fresh init is possible.
 */
package com.evdevio;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selvalio.library.netanalysis.UmqaClient;
import com.selvalio.library.netanalysis.callback.OnSdkListener;
import com.selvalio.library.netanalysis.exception.UCParamVerifyException;
import com.selvalio.library.netanalysis.module.UCNetworkInfo;
import com.selvalio.library.netanalysis.module.UCSdkStatus;
import com.selvalio.library.netanalysis.module.UserDefinedData;
import com.selvalio.library.netanalysis.utils.UCConfig;

import java.util.ArrayList;

public class UCloudBridge {
    /**
     * True only between a successful UmqaClient.init and Umq_Unregiste.
     */
    private boolean initUmqaed = false;
    /**
     * Set on every initUmqa call, even one that returns early; startUmqa reads it to pick the log
     * level.
     */
    private boolean isUmqaDebugConfig = false;

    public void showToast(Context context, String message) {
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    /**
     * After a successful init this returns true without calling UmqaClient.init again; a failed
     * init leaves the flag false, so the next call retries.
     */
    public boolean initUmqa(Context context, String appKey, String appSecurit, boolean isDebugConfig) {
        isUmqaDebugConfig = isDebugConfig;
        if (initUmqaed) {
            return true;
        }

        initUmqaed = UmqaClient.init(context, appKey, appSecurit);
        return initUmqaed;
    }

    /**
     * Each ';'-separated part becomes one list entry, so two addresses give a two-entry list for
     * UmqaClient.setCustomIps; String.split drops trailing separators.
     */
    public void setUserDefineIps(String ips) {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }
        //"127.0.0.1;0.0.0.1"
        String[] ipsStr = ips.split(";");
        ArrayList<String> ipArr = new ArrayList<String>();
        for (String ip : ipsStr) {
            ipArr.add(ip);
        }
        UmqaClient.setCustomIps(ipArr);
    }

    public void setUserDefineData(String data) {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }
        //"eventtype:type1;eventdesc:aaa
        String[] dataStr = data.split(";");
        UserDefinedData.Builder dataBuilder = new UserDefinedData.Builder();
        for (String datas:dataStr){
            // "eventtype:type1" gives the pair (eventtype, type1); "a:b:c" keeps only b; an entry
            // with no ':' throws ArrayIndexOutOfBoundsException before anything is sent.
            String[] datass= datas.split(":");
            dataBuilder.putParam(new UserDefinedData.UserDefinedParam(datass[0],datass[1]));
        }

        // A rejected parameter set is only printed, and the caller is not told.
        try {
            UmqaClient.setUserDefinedData(dataBuilder.create());
        } catch (UCParamVerifyException e) {
            e.printStackTrace();
        }
    }

    public void startUmqa() {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }

        UCConfig ucConfig;
        if (isUmqaDebugConfig) {
            ucConfig = new UCConfig(UCConfig.LogLevel.DEBUG,true);
        } else {
            ucConfig = new UCConfig(UCConfig.LogLevel.RELEASE,true);
        }

        // The listener only logs; the register result is logged, not returned.
        boolean ret = UmqaClient.register(new OnSdkListener() {
                                              @Override
                                              public void onRegister(UCSdkStatus ucSdkStatus) {
                                                  Log.w("umqa", "onRegister:" + ucSdkStatus.toString());
                                              }

                                              @Override
                                              public void onNetworkStatusChanged(UCNetworkInfo ucNetworkInfo) {
                                                  Log.w("umqa", "onNetworkStatusChanged:" + ucNetworkInfo.toString());
                                              }
                                          }, ucConfig);
        Log.w("umqa", "register:" + ret);
    }


    public void Umqa_SetAnalyseAddr(String addr) {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }
        UmqaClient.setAnalyseAddr(addr);
    }

    public void Umqa_SetTraceRouteOn(boolean isOn) {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }

        UmqaClient.setTraceRouteOn(isOn);
    }

    public void Umqa_Analyse() {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }
        UmqaClient.analyse();
    }

    public void Umq_Unregiste() {
        if (!initUmqaed) {
            Log.e("umqa", "init first!!!!");
            return;
        }

        UmqaClient.unregister();
        UmqaClient.destroy();
        // Cleared last, so the guards block calls until initUmqa runs UmqaClient.init again.
        initUmqaed=false;
    }
}
