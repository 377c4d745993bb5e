/*
 * Holds one version record: an integer version code, a display name and the url of the package to
 * download. The test version server sends these three fields as the data object of its JSON
 * answer.
 */
package com.evlezo.bean;

public class VerData
{
    private int ver;
    private String name;
    private String url;

    public int getVer()
    {
        return ver;
    }

    public void setVer(int ver)
    {
        this.ver = ver;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
