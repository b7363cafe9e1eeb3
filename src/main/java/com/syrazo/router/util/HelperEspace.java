/*
 * Asks the router, through a WifiAdmin task started with execute(), whether it is connected,
 * returned its data and has a USB disk mounted, and passes the result to the subclass's body only
 * when all three checks pass.
 */
package com.syrazo.router.util;

import android.content.Context;
import android.util.Log;

import com.syrazo.router.engine.WifiAdmin;
import com.syrazo.router.ui.file.utils.ViewEffect;

public abstract class HelperEspace
{
    
    private Context ctx;
    
    public HelperEspace(Context ctx)
    {
        this.ctx = ctx;
    }
    
    public void getUsbStatus()
    {
        Log.i("tag", "getUsbStatus===>");
        new WifiAdmin(ctx) .new GetCloundUSBTask(new WifiAdmin.GetCloundUSBCallBack()
        {
            @Override
            public void getCloundUSBInfo(ReturnRouterData returnRouterData)
            {
                // The checks run in this order and stop at the first failure, so a disconnected
                // router shows only the connection toast even if the other flags are also false.
                if (!returnRouterData.isRoutercon())
                {
                    ViewEffect.showToast(ctx, "示例路由未连接！请连接！");
                }else if (!returnRouterData.isGetrouterdata()){
                    ViewEffect.showToast(ctx, "获取服务器参数失败！");
                
                }else if (!returnRouterData.isRouterusbcon())
                {
                    ViewEffect.showToast(ctx, "磁盘未挂载！");
                }else{
                    body(returnRouterData);
                }
            }
        }).execute();
    }
    
    /**
     * Called from the task's callback with the filled result; subclasses put the disk work here.
     */
    public abstract void body(ReturnRouterData data);
}
