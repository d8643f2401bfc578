/*
 * A sleep track with read-only name and url and a settable play flag, which SleepAdapter shows
 * beside the name; toString leaves the flag out.
 */
package com.peldevo.fm.wxapi;

/**
 * 一首助眠音乐
 */
public class HelpSleep {
    private String name;
    private String url;
    private boolean play;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public String toString() {
        return "HelpSleep{name='" + name + "', url='" + url + "'}";
    }
}
