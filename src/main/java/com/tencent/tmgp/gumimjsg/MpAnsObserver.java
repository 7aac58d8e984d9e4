/*
 * Observes the HTTP answer of an MP launch: errors and completion are logged, the answer is cast
 * to APMpAns on finish and its result code tested against zero, and stops are ignored.
 */
package com.tencent.tmgp.gumimjsg;

import android.util.Log;

import com.pay.http.APBaseHttpAns;
import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;

class MpAnsObserver implements IAPHttpAnsObserver{

public void onError(APBaseHttpAns ans)
{
    Log.d("###Tencent Pay:", "TENCENT_PAYMODE_LAUNCHMP onError" + ans.getErrorMessage());
}

public void onFinish(APBaseHttpAns ans)
{
    Log.d("###Tencent Pay:", "TENCENT_PAYMODE_LAUNCHMP onFinish");
    APMpAns mpans = (APMpAns)ans;
    if (0 == mpans.getResultCode())
    {
    }
}

public void onStop(APBaseHttpAns ans)
{
}
}
