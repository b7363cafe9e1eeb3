/*
 * Holds the outcome of a router query: three flags for connection, data retrieval and USB disk
 * mount, plus the system info, SMB root path and free-space figure gathered with them.
 * HelperEspace reads the flags in that order and passes the whole object to body only when all
 * three are true.
 */
package com.syrazo.router.util;

import com.syrazo.router.benas.device.GetSysInfo;

public class ReturnRouterData
{
    private boolean routercon =false;
    private boolean getrouterdata =false;
    private boolean routerusbcon = false;
    private GetSysInfo getsysinfo = null;
    private String smbrootpath ="";
    
    private long smbusbfreesize ;
    
    /**
     * The only constructor sets all six fields, so the field initializers above are always
     * replaced during construction; setters may change any field later.
     */
    public ReturnRouterData(boolean routercon, boolean getrouterdata,
            boolean routerusbcon, GetSysInfo getsysinfo, String smbrootpath, long smbusbfreesize)
    {
        this.routercon = routercon;
        this.getrouterdata = getrouterdata;
        this.routerusbcon = routerusbcon;
        this.getsysinfo = getsysinfo;
        this.smbrootpath= smbrootpath;
        this.smbusbfreesize = smbusbfreesize;
    }
    
    public boolean isRoutercon()
    {
        return routercon;
    }
    public void setRoutercon(boolean routercon)
    {
        this.routercon = routercon;
    }
    public boolean isRouterusbcon()
    {
        return routerusbcon;
    }
    public void setRouterusbcon(boolean routerusbcon)
    {
        this.routerusbcon = routerusbcon;
    }
    
    public boolean isGetrouterdata()
    {
        return getrouterdata;
    }

    public void setGetrouterdata(boolean getrouterdata)
    {
        this.getrouterdata = getrouterdata;
    }

    /**
     * Returns the stored path as given, without checking or normalising it.
     */
    public String getSmbrootpath()
    {
        return smbrootpath;
    }
    public void setSmbrootpath(String smbrootpath)
    {
        this.smbrootpath = smbrootpath;
    }

    public long getSmbusbfreesize()
    {
        return smbusbfreesize;
    }

    public void setSmbusbfreesize(long smbusbfreesize)
    {
        this.smbusbfreesize = smbusbfreesize;
    }

    public GetSysInfo getGetsysinfo()
    {
        return getsysinfo;
    }

    public void setGetsysinfo(GetSysInfo getsysinfo)
    {
        this.getsysinfo = getsysinfo;
    }
    
    

}
