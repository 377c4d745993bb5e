/*
 * Wraps a version-server answer as a status flag plus its VerData, the same shape as the top level
 * of the JSON that UpdateTest's server returns.
 */
package com.evlezo.bean;

public class VerResp
{
    private boolean status;
    private VerData data;

    public boolean isStatus()
    {
        return status;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    public VerData getData()
    {
        return data;
    }

    public void setData(VerData data)
    {
        this.data = data;
    }
}
